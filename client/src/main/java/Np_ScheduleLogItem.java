/*
 * Holds one schedule span for a camera with its schedule type, built directly or from an SDK
 * NpScheduleLog.
 */
import com.ralleto.sdk.NpScheduleLog;
import com.ralleto.sdk.ServerManager;

import java.util.Date;

public class Np_ScheduleLogItem {

	int m_camID;
	Date m_startTime;
	Date m_endTime;
	int m_scheduleType;
	
	public Np_ScheduleLogItem(int camID, Date startTime, Date endTime, int scheduleType){
		m_camID =camID;
		m_startTime = startTime;
		m_endTime = endTime;
		m_scheduleType = scheduleType;
	}
	
	public Np_ScheduleLogItem(ServerManager.NpServerType type, NpScheduleLog log) {
		// Main console playback logs use the central ID and all other server types use the local
		// ID.
		if (ServerManager.NpServerType.MAINCONSOLE_PLAYBACK == type){
			m_camID = log.getDeviceID().centralID;
		} else {
			m_camID = log.getDeviceID().localID;
		}
		
		m_startTime = log.getStartTime();
		m_endTime = log.getEndTime();
		// The schedule type is stored as its integer code rather than as the SDK type.
		m_scheduleType = log.getScheduleType().GetCode();
	}

}
