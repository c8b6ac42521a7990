/*
 * Holds one recorded time span for a camera, built directly or from an SDK NpRecordLog.
 */
import com.ralleto.sdk.NpRecordLog;
import com.ralleto.sdk.ServerManager;

import java.util.Date;

public class Np_RecordLogItem {

	public int m_camID;
	public Date m_startTime;
	public Date m_endTime;
	
	public Np_RecordLogItem(int camID, Date startTime, Date endTime){
		m_camID = camID;
		m_startTime = startTime;
		m_endTime = endTime;
	}
	
	/**
	 * Main console playback logs use the central ID and all other server types use the local one.
	 */
	public Np_RecordLogItem(ServerManager.NpServerType type, NpRecordLog log) {
		if (ServerManager.NpServerType.MAINCONSOLE_PLAYBACK == type){
			m_camID = log.getDeviceID().centralID;
		} else {
			m_camID = log.getDeviceID().localID;
		}
		m_startTime = log.getStartTime();
		m_endTime = log.getEndTime();
	}
	
}
