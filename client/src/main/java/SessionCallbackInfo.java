/**
 * The listeners of one attached playback session, found by the callback ID its adaptor reports.
 */
class SessionCallbackInfo {

	int m_centralID;
	long m_sessionHandle;
	long m_callbackID;
	VideoListenerPb m_videoListener;
	AudioListenerPb m_audioListener;

	SessionCallbackInfo(int centralID, long sessionHandle, long callbackID,
			VideoListenerPb videoListener, AudioListenerPb audioListener)
	{
		m_centralID = centralID;
		m_sessionHandle = sessionHandle;
		m_callbackID = callbackID;
		m_videoListener = videoListener;
		m_audioListener = audioListener;
	}
}
