/**
 * Holds a channel index (-1 when built without arguments) and its own session handle, copying only
 * handleValue from the one given.
 */
class ChannelInfo {
	public SDKHandle m_session_handle = new SDKHandle();
	public int m_channel_index = -1;
	
	public ChannelInfo()
	{
		
	}
	
	public ChannelInfo(SDKHandle session_handle, int channel_index)
	{
		m_session_handle.handleValue = session_handle.handleValue;
		m_channel_index = channel_index;
	}
}
