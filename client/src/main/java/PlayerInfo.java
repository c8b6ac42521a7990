import java.util.Date;

/**
 * The period opened on one playback player; the times stay null until a record is opened.
 */
class PlayerInfo {

	long m_playerHandle;
	Date m_startTime = null;
	Date m_endTime = null;

	PlayerInfo(SDKHandle playerHandle)
	{
		m_playerHandle = playerHandle.handleValue;
	}
}
