/*
 * Adapts the backup interface to the playback client. Camera selection, time range, destination
 * folder and log options are gathered into one worker info object. That object goes to the client
 * for size estimation, item listing, worker creation and teardown. Start and end times are also
 * stored on the client's own fields, which the constructor reads back as the initial range. Server
 * database type and camera count are read once at construction. Progress callbacks come back
 * through onBackupUpdateState and are turned into file-list indexes for the registered listener.
 */
import com.ralleto.sdk.NpBackupHandle;
import com.ralleto.sdk.NpBackupWorkerInfo;
import com.ralleto.sdk.NpDateTime;
import com.ralleto.sdk.NpID;
import com.dalvatia.backup.IBackupManager;
import com.dalvatia.util.FunctionSwitchHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

public class BackupManager implements IBackupManager, NpBackupHandle {

	private PlaybackClient m_playbackClient = null;
	private NpBackupWorkerInfo 	m_backupInfo;
	private IBackupInterfaceListener	m_bil;
	
	private int m_dbType;
	private int m_maxChannel;
	private boolean m_isMetadataSupported;
	
	public static long KB_TO_BYTE_UNIT = 1024;
	/**
	 * 1024 × 1024 = 1,048,576 bytes.
	 */
	public static long MB_TO_BYTE_UNIT = KB_TO_BYTE_UNIT * KB_TO_BYTE_UNIT;
	
	public enum EBackupStatus
	{
		eBACKUP_STATUS_UNINIT,
		eBACKUP_STATUS_OK,
		eBACKUP_STATUS_PAUSE,
		eBACKUP_STATUS_DONE,
		eBACKUP_STATUS_CONN_FAIL,
		eBACKUP_STATUS_WAIT_FOR_UI;		
	}
	
	public BackupManager(PlaybackClient playbackClient)
	{
		m_playbackClient = playbackClient;
		
		m_backupInfo = new NpBackupWorkerInfo();
		m_backupInfo.start = ConvertNpDateTime(m_playbackClient.m_backupStartTime);
		m_backupInfo.end = ConvertNpDateTime(m_playbackClient.m_backupEndTime);
		m_bil = null;
		
		m_dbType = 0;
		// m_dbType stays 0 if the server-info query returns nonzero; the camera count is taken
		// whatever that call returns.
		retrieveServerInfo();
		
		m_isMetadataSupported = FunctionSwitchHandler.getSwitchValueAsBool("backupMetadataSupported");
	}

	private void retrieveServerInfo()
	{
		Np_ServerInfo serverInfo = new Np_ServerInfo();
		int rval = m_playbackClient.GetServerInfo(serverInfo);
		if (rval == 0)
		{
			m_dbType = serverInfo.dbType;
		}
		
		CameraInfoClass info = new CameraInfoClass();
		m_playbackClient.GetCameraInfo(info);
		m_maxChannel = (int)info.cameraCount;
	}
	
	// Implement IBackupManager
	@Override
	public int GetMaxDurationDay(AtomicReference<Integer> durationDay)
	{
		return m_playbackClient.GetMaxDuratuonTime(durationDay);
	}
	
	@Override
	public boolean isMetadataSupported()
	{
		return m_isMetadataSupported;
	}
	
	@Override
	public boolean GetEnableSelectedCamera(int index)
	{
		return m_playbackClient.GetIsSelectedCamera(index);
	}
	
	@Override
	public int GetSelectedCameraSize()
	{
		return m_backupInfo.m_id.length;
	}
	
	@Override
	public void SetSelectedCamera(int[] camera_index)
	{
		List<NpID> id_vector = m_playbackClient.GetCameraListByIndex(camera_index);
		
		// The array is sized to the list before toArray fills it, so the ID count equals the
		// number of resolved cameras.
		m_backupInfo.m_id = new NpID[id_vector.size()];
		id_vector.toArray(m_backupInfo.m_id);
	}
	
	@Override
	public void SetStartTime(Date dttime) 
	{
		m_backupInfo.start = ConvertNpDateTime(dttime); 
		// The date is also kept on the client, so GetStartTime reads it back from there.
		m_playbackClient.m_backupStartTime = dttime;
	}
	
	@Override
	public void SetEndTime(Date dttime) 
	{
		m_backupInfo.end = ConvertNpDateTime(dttime);
		m_playbackClient.m_backupEndTime = dttime;
	}
	
	@Override
	public Date GetStartTime()
	{
		return m_playbackClient.m_backupStartTime;
	}

	@Override
	public Date GetEndTime()
	{
		return m_playbackClient.m_backupEndTime;
	}
	
	@Override
	public int GetServerType()
	{
		return m_dbType;
	}
	
	@Override
	public int GetMaxChannelNum()
	{
		return m_maxChannel;
	}
	
	@Override
	public void SetBackupInfoDirname(String dirname) 

	{
		m_backupInfo.m_strHDPath = new String(dirname);
		// The backup path is the target folder plus a backslash-separated subfolder, so "D:\data"
		// gives "D:\data\backup".
		m_backupInfo.m_strBKPath = new String(dirname + "\\backup");
	}
	
	@Override
	public void SetBackupOption(boolean eventlog, boolean syslog, boolean counterlog, boolean posrec, boolean includeplayer) 

	{
		m_backupInfo.bEventLog = eventlog;
		m_backupInfo.bSystemLog = syslog;
		m_backupInfo.bCounterLog = counterlog;
		m_backupInfo.bPosRecord = posrec;
		m_backupInfo.bIncludePlayback = includeplayer;
	}
	
	/**
	 * Returns -1 if the client's size calculation fails. Otherwise fixed log estimates are added
	 * to the calculated total: with event and system logs on, that is 1,048,576 plus 524,288
	 * bytes.
	 */
	@Override
	public long GetCalTotalSize()
	{
		long uSize = -1;
		int ret = m_playbackClient.GetBackupCalculateSize(m_backupInfo);		
		if (ret == 0) {
			if (m_backupInfo.bEventLog == true)
				m_backupInfo.m_uTotalSize += MB_TO_BYTE_UNIT; //Estimated size of Event Log is 1 Mbyte
			if (m_backupInfo.bSystemLog)
				m_backupInfo.m_uTotalSize += 512 * KB_TO_BYTE_UNIT; //Estimated size of log files is 512 Kbyte
			if (m_backupInfo.bCounterLog == true)
				m_backupInfo.m_uTotalSize += MB_TO_BYTE_UNIT; //Estimated size of Counter Log is 1 Mbyte
			if (m_backupInfo.bPosRecord == true)
				m_backupInfo.m_uTotalSize += MB_TO_BYTE_UNIT; //Estimated size of Pos Log is 1 Mbyte
			
			uSize = m_backupInfo.m_uTotalSize;
		}
		return uSize;
	}
	
	@Override
	public int CreateBackupWorker() 
	{
		// Passes this object as the callback handle, so worker progress arrives in
		// onBackupUpdateState.
		return m_playbackClient.CreateBackupWorker(m_backupInfo, this);
	}
	
	@Override
	public int DestoryBackupWorker() 
	{
		return m_playbackClient.DestroyBackupWorker(m_backupInfo);
	}
	
	@Override
	public Vector<String> GetAllBackupItems()
	{
		int ret = m_playbackClient.GetBackupItemList(m_backupInfo);
		if (ret == 0)
		{
			// Returns the worker info's own list, the same one onBackupUpdateState searches for
			// file indexes.
			return m_backupInfo.m_vFileList;
		}
		
		return null;
	}
	
	@Override
	public int BackupStart()
	{
		return m_playbackClient.BackupStart();
	}
	
	@Override
	public int BackupPause()
	{
		return m_playbackClient.BackupPause();
	}
	
	@Override
	public int BackupResume()
	{
		return m_playbackClient.BackupResume();
	}
	
	@Override
	public int BackupAbort()
	{
		return m_playbackClient.BackupAbort();
	}
	
	@Override
	public void RegisterBackupListener(IBackupInterfaceListener bil)
	{
		m_bil = bil;
	}
	
	private Date ConvertDate(NpDateTime dateTime)
	{
		Calendar calendar = Calendar.getInstance();
		// The month is passed straight to Calendar, which counts from 0, matching how
		// ConvertNpDateTime stores it.
		calendar.set(dateTime.m_year, dateTime.m_month, dateTime.m_day, dateTime.m_hour, dateTime.m_minute, dateTime.m_second);
		calendar.set(Calendar.MILLISECOND, dateTime.m_milliSecond);
        return calendar.getTime();
	}

	private NpDateTime ConvertNpDateTime(Date dateTime)
	{
		NpDateTime npDateTime = new NpDateTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		
		npDateTime.m_year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March is stored as 2.
		npDateTime.m_month = calendar.get(Calendar.MONTH);
		npDateTime.m_day = calendar.get(Calendar.DATE);
		npDateTime.m_hour = calendar.get(Calendar.HOUR_OF_DAY);
		npDateTime.m_minute = calendar.get(Calendar.MINUTE);
		npDateTime.m_second = calendar.get(Calendar.SECOND);
		npDateTime.m_milliSecond = calendar.get(Calendar.MILLISECOND);
		
		return npDateTime;
	}
	
	public void onBackupUpdateState(int state, String filename, int updateSize)
	{
		if( m_bil != null )
		{
			// indexOf gives -1 when the file name is not in the current item list, and the
			// listener gets that -1 as is.
			int index = m_backupInfo.m_vFileList.indexOf(filename);				
			m_bil.updateBackupState(state, index, updateSize);
		}
	}	
}
