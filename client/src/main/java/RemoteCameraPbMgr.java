import java.util.Hashtable;
import java.util.Map;

/**
 * The names of the recorder's cameras for playback, keyed by channel index.
 */
class RemoteCameraPbMgr {
	Map<Integer, String> m_camNameMap = new Hashtable<Integer, String>();

	public void AddRemoteCam(int chIndex, String camName)
	{
		m_camNameMap.put(chIndex, camName);
	}

	public void ClearAllRemoteCam()
	{
		m_camNameMap.clear();
	}

	/**
	 * An unknown channel gives an empty name.
	 */
	public String GetCamName(int chIndex)
	{
		String camName = m_camNameMap.get(chIndex);
		return (camName != null) ? camName : "";
	}
}
