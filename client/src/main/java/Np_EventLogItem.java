/*
 * Holds one event log row: the camera ID, the time, the event ID, an auxiliary code and a
 * description, built directly or from an SDK NpEventLog.
 */
import com.ralleto.sdk.NpEventLog;
import com.ralleto.sdk.ServerManager;

import java.util.Date;

public class Np_EventLogItem {

	int m_camID;
	Date m_logTime;
	int m_eventType;
	String m_auxiliaryCode;
	String m_eventDescription;
	
	public Np_EventLogItem(int camID, Date logTime, int eventType, String auxiliaryCode, String eventDescription){
		m_camID = camID;
		m_logTime = logTime;
		m_eventType = eventType;
		m_auxiliaryCode = auxiliaryCode;
		m_eventDescription = eventDescription;
	}
	
	/**
	 * Main console playback logs use the central ID and all other server types use the local one.
	 * This constructor leaves m_auxiliaryCode null.
	 */
	public Np_EventLogItem(ServerManager.NpServerType type, NpEventLog log) {
		if (ServerManager.NpServerType.MAINCONSOLE_PLAYBACK == type){
			m_camID = log.getSourceID().centralID;
		} else {
			m_camID = log.getSourceID().localID;
		}
		m_logTime = log.getOccurTime();
		m_eventType = log.getEventID();
		m_eventDescription = log.getDescription();
	}
}
