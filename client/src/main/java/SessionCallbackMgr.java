import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of the attached playback sessions. Sessions are added and removed on the
 * caller's thread while the frames look them up on the player's, hence the lock.
 */
class SessionCallbackMgr {
	List<SessionCallbackInfo> m_infoList = new ArrayList<SessionCallbackInfo>();

	public void AddSessionCallback(int centralID, long sessionHandle, long callbackID,
			VideoListenerPb videoListener, AudioListenerPb audioListener)
	{
		synchronized (m_infoList) {
			m_infoList.add(new SessionCallbackInfo(centralID, sessionHandle, callbackID, videoListener, audioListener));
		}
	}

	/**
	 * Removes only the first entry of this session handle and returns it, or null if there is none.
	 */
	public SessionCallbackInfo RemoveSessionCallback(long sessionHandle)
	{
		synchronized (m_infoList) {
			for (int i = 0; i < m_infoList.size(); i++) {
				if (m_infoList.get(i).m_sessionHandle == sessionHandle) {
					return m_infoList.remove(i);
				}
			}
		}
		return null;
	}

	public SessionCallbackInfo GetInfo(long callbackID)
	{
		synchronized (m_infoList) {
			for (int i = 0; i < m_infoList.size(); i++) {
				if (m_infoList.get(i).m_callbackID == callbackID) {
					return m_infoList.get(i);
				}
			}
		}
		return null;
	}
}
