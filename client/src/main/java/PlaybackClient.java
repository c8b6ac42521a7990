/*
 * Wraps a ServerManager connection and one shared PlaybackPlayer behind an int-returning,
 * handle-style API for recorded video playback, log queries, export and backup. Create_Handle
 * connects and loads the camera list into m_deviceGroup. CreatePlayer then creates the player,
 * AttachSession binds cameras to it, and the open, seek and play methods drive it. Cameras are
 * addressed by central ID when connected in MAINCONSOLE_PLAYBACK mode and by position in the
 * device list otherwise, and every camera lookup switches on m_serverType. Private *_Java helpers
 * leave their results in public scratch fields that the public methods read right after each call,
 * and video and audio frames come back through VideoCallback and AudioCallback, routed by callback
 * ID to the listeners registered at attach.
 */
import com.ralleto.sdk.NpBackupHandle;
import com.ralleto.sdk.NpBackupItem;
import com.ralleto.sdk.NpBackupWorkerInfo;
import com.ralleto.sdk.NpDateTime;
import com.ralleto.sdk.NpDefine.NpPixelFormat;
import com.ralleto.sdk.NpDevice;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpEventLog;
import com.ralleto.sdk.NpExportContent;
import com.ralleto.sdk.NpExportEventHandle;
import com.ralleto.sdk.NpExportFormat;
import com.ralleto.sdk.NpExportOSDHandle;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpMetadataLog;
import com.ralleto.sdk.NpMetadataSource;
import com.ralleto.sdk.NpPlayerState;
import com.ralleto.sdk.NpRecordLog;
import com.ralleto.sdk.NpScheduleLog;
import com.ralleto.sdk.NpSequencedRecord;
import com.ralleto.sdk.NpServerInfo;
import com.ralleto.sdk.PlaybackBackupWorker;
import com.ralleto.sdk.PlaybackPlayer;
import com.ralleto.sdk.ServerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements SDKCallback so that frames delivered for a session can reach the listeners passed to
 * AttachSession.
 */
public class PlaybackClient implements SDKCallback {

	/**
	 * Connection handle seen by callers: 1 after a successful Create_Handle, 0 before that and
	 * after Destroy_Handle. CreatePlayer, GetCamName and the backup-worker methods check it.
	 */
	public long m_handle;
	SessionCallbackMgr m_sessionCallbackMgr;
	PlayerInfoMgr m_playerInfoMgr; 
	RemoteCameraPbMgr m_remoteCamPbMgr;
	
	private PlaybackPlayer m_pbPlayer;
	private ServerManager m_serverMgr;
	/**
	 * _handle, _player, _stSession, _callbackID and _speed are written by the private *_Java
	 * helpers and read back by the public methods right after each call, so each holds only the
	 * latest call's result.
	 */
	public long _handle;
	public long _player;
	public int _callbackID;
	public long _stSession;
	public float _speed;
	public int _playerState;
	
	private ServerManager.NpServerType m_serverType;
	private NpDeviceGroup m_deviceGroup;
	/**
	 * Keeps each live session's adaptor referenced. Entries are removed on detach by callback ID,
	 * dropped when an attach fails, and cleared when the player is destroyed.
	 */
	private List<SDKCameraAdaptor> SDKCameraAdaptors;
	private PlaybackBackupWorker m_pbBackupWorker;
	List<NpBackupItem> m_backuplist;
	/**
	 * Indexed by camera position; GetIsSelectedCamera treats a null or short array as not
	 * selected.
	 */
	public boolean[] m_availableBackupCamera;
	/**
	 * Set from the range of the last successful OpenRecord or OpenSequencedRecord.
	 */
	public Date m_backupStartTime;
	public Date m_backupEndTime;

	public PlaybackClient() {
		m_serverMgr = new ServerManager();
		m_deviceGroup = new NpDeviceGroup();
		SDKCameraAdaptors = new ArrayList<SDKCameraAdaptor>();
		_handle = 0;
		_speed = 1;
		m_handle = 0;
		m_sessionCallbackMgr = new SessionCallbackMgr();
		m_playerInfoMgr = new PlayerInfoMgr();
		m_remoteCamPbMgr = new RemoteCameraPbMgr();
		m_backuplist = null;
		m_availableBackupCamera = null;
	}
	
	/**
	 * Connects as a main-console playback client, then registers each camera with m_remoteCamPbMgr
	 * so GetCamName can answer by the ID used in the info string. Returns the connect result, and
	 * cameras are registered only on success.
	 */
	public int Create_Handle(String userName, String passwd, String ipAddress, long port) {

		int ret = Create_Handle_Java(LVApplet.MainConsolePlayback, userName, passwd, ipAddress, port);
		if (ret == 0) {
			// Takes the 1 that Create_Handle_Java left in _handle after connecting.
			m_handle = _handle;
			CameraInfoClass camInfo = new CameraInfoClass();
			GetCameraInfo(camInfo);
			// The info string ends with ';'. String.split drops the trailing empty entry, so three
			// cameras give three parts. With no cameras, "" splits into one empty part, which the
			// loop skips.
			String[] camLocalIDs = camInfo.cameraInfo.split(";");
			for (int i = 0; i < camInfo.cameraCount; i++){
				// Remote camera entries are keyed by the ID before the comma in the info string, the
				// central ID in MAINCONSOLE_PLAYBACK mode and the position otherwise.
				int camID = Integer.parseInt(camLocalIDs[i].split(",")[0]);
				String camName = GetCameraName(camID);
				m_remoteCamPbMgr.AddRemoteCam(camID, camName);
			}
		}
		return ret;
	}

	public int Destroy_Handle() {
		int ret = Destroy_Handle_Java(m_handle);
		if (ret == 0) {
			// _handle is 0 after a successful disconnect, so this resets m_handle, and later calls
			// that need a connection fail.
			m_handle = _handle;
		}
		return ret;
	}

	/**
	 * Only one SDK player exists per client. The handle value written back is 1 and also keys the
	 * start and end times kept in m_playerInfoMgr.
	 */
	public int CreatePlayer(SDKHandle playerHandle) {
		playerHandle.handleValue = 0;
		int ret = PlayBack_CreatePlayer_Java(m_handle);
		if (ret == 0) {
			playerHandle.handleValue = _player;
			m_playerInfoMgr.AddPlayerInfo(new PlayerInfo(playerHandle));
		}
		return ret;
	}

	public int DestroyPlaye(SDKHandle playerHandle) {
		int ret = PlayBack_DestroyPlayer_Java(playerHandle.handleValue);
		if (ret == 0) {
			m_playerInfoMgr.RemovePlayerInfo(playerHandle);
			// On success the player's stored times are forgotten, the caller's handle is zeroed
			// and the remote camera list is emptied.
			playerHandle.handleValue = 0;			
			m_remoteCamPbMgr.ClearAllRemoteCam();
		}
		return ret;
	}

	/**
	 * channelIndex is a central ID in MAINCONSOLE_PLAYBACK mode and a device position otherwise.
	 * On success the listeners are registered under the callback ID just used, and the caller
	 * receives _stSession as its session handle; for example, camera 5 gives session 6.
	 */
	public int AttachSession(SDKHandle playerHandle, int channelIndex,
			SDKHandle sessionHandle, VideoListenerPb videolistener,
			AudioListenerPb audiolistener) {
		sessionHandle.handleValue = 0;
		int ret = PlayBack_AttachSession_Java(playerHandle.handleValue,
				channelIndex);

		if (ret == 0) {
			m_sessionCallbackMgr.AddSessionCallback(channelIndex, _stSession,
					_callbackID, videolistener, audiolistener);
			sessionHandle.handleValue = _stSession;
		}

		return ret;
	}

	/**
	 * The session handle must be the one AttachSession returned, because the helper subtracts one
	 * from it to find the camera.
	 */
	public int DetachSession(SDKHandle playerHandle, SDKHandle sessionHandle) {
		int ret = PlayBack_DetachSession_Java(playerHandle.handleValue,
				sessionHandle.handleValue);
		if (ret == 0) {
			SessionCallbackInfo info = m_sessionCallbackMgr.RemoveSessionCallback(sessionHandle.handleValue);
			// The session's adaptor goes with its listeners; both carry its callback ID.
			if (info != null) {
				SDKCameraAdaptor.RemoveAdaptor(SDKCameraAdaptors, info.m_callbackID);
			}
			sessionHandle.handleValue = 0;
		}

		return ret;
	}

	/**
	 * Copies the SDK server info into the caller's object field by field; on failure the caller's
	 * object is left as it was.
	 */
	public int GetServerInfo(Np_ServerInfo serverInfo) {
		NpServerInfo info = new NpServerInfo();
		int ret = m_serverMgr.GetServerInfo(info);
		if (ret == 0) {
			serverInfo.serverType = info.serverType;
			serverInfo.serverVersion = info.serverVersion;
			serverInfo.modelType = info.modelType;
			serverInfo.oemName = info.oemName;
			serverInfo.sessionNumber = info.sessionNumber;
			serverInfo.maximumChannel = info.maximumChannel;
			serverInfo.allowSmartGuard = info.allowSmartGuard;
			serverInfo.allowPOS = info.allowPOS;
			serverInfo.allowCounting = info.allowCounting;
			serverInfo.allowEMap = info.allowEMap;
			serverInfo.dbType = info.dbType;
		}
		return ret;
	}

	public int GetMetadataSourceList(List<NpMetadataSource> list) {
		return m_serverMgr.GetMetadataSourceList(list);		
	}
	
	/**
	 * Returns an empty string when not connected, without asking m_remoteCamPbMgr.
	 */
	public String GetCamName(int channelIndex) {
		if (m_handle == 0) {
			return ("");
		} else {
			return m_remoteCamPbMgr.GetCamName(channelIndex);
		}
	}

	/**
	 * Seek and the playback controls below act on the single m_pbPlayer. The playerHandle argument
	 * is not read, and each call needs CreatePlayer to have succeeded first.
	 */
	public int Seek(SDKHandle playerHandle, Date time) {
		NpDateTime dateTime = ConvertNpDateTime(time);
		return m_pbPlayer.seek(dateTime);
	}
	
	/**
	 * Opens the given records over start..end. On success the range is stored for GetStartTime,
	 * GetEndTime and GetTotalTime and is also taken as the backup range.
	 */
	public int OpenSequencedRecord(SDKHandle player_handle, Date start, Date end, NpSequencedRecord[] record){
		NpDateTime np_start = ConvertNpDateTime(start);
		NpDateTime np_end = ConvertNpDateTime(end);
		int ret = m_pbPlayer.openSequencedRecord(np_start, np_end, record);
		if(ret == 0){
			m_playerInfoMgr.SetStartTime(player_handle, start);
			m_playerInfoMgr.SetEndTime(player_handle, end);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(start);
			// Calendar.getTime returns a new Date, so the backup range does not share the caller's
			// Date objects.
			m_backupStartTime = calendar.getTime();
			calendar.setTime(end);
			m_backupEndTime = calendar.getTime();
		}
		return ret;
	}

	/**
	 * Same bookkeeping as OpenSequencedRecord, for a plain record range over the attached cameras.
	 */
	public int OpenRecord(SDKHandle playerHandle, Date startTime, Date endTime) {
		NpDateTime start = ConvertNpDateTime(startTime);
		NpDateTime end = ConvertNpDateTime(endTime);
		int ret = m_pbPlayer.openRecord(start, end);
		if (ret == 0) {
			m_playerInfoMgr.SetStartTime(playerHandle, startTime);
			m_playerInfoMgr.SetEndTime(playerHandle, endTime);		
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startTime);
			m_backupStartTime = calendar.getTime();
			calendar.setTime(endTime);
			m_backupEndTime = calendar.getTime();
		}
		return ret;
	}

	public int Play(SDKHandle playerHandle) {
		return m_pbPlayer.play();
	}

	public int Pause(SDKHandle playerHandle) {
		return m_pbPlayer.pause();
	}

	public int StepForward(SDKHandle playerHandle) {
		return m_pbPlayer.stepForward();
	}

	public int StepBackward(SDKHandle playerHandle) {
		return m_pbPlayer.stepBackward();
	}

	public int Next(SDKHandle playerHandle) {
		return m_pbPlayer.next();
	}

	public int Previous(SDKHandle playerHandle) {
		return m_pbPlayer.previous();
	}

	/**
	 * Returns 0 when the speed query fails. Every speed on the SetPlaySpeed ladder is above zero,
	 * so 0 cannot be mistaken for a real speed.
	 */
	public float GetPlaySpeed(SDKHandle playerHandle) {
		int ret = PlayBack_GetSpeed_Java(playerHandle.handleValue);
		if (ret == 0) {
			return _speed;
		}
		return 0;
	}

	/**
	 * Steps one rung along 1/16, 1/8, 1/4, 1/2, 1, 2, 4, 8, 16 and holds at either end. For
	 * example, 2 with speedUp gives 4, 0.5 without it gives 0.25, and 16 with speedUp stays 16. A
	 * current speed that is not on the ladder resets to 1. Exact float comparison matches here
	 * because every rung is a power of two.
	 */
	public int SetPlaySpeed(SDKHandle playerHandle, boolean speedUp) {
		int ret = PlayBack_GetSpeed_Java(playerHandle.handleValue);
		if (ret == 0) {
			float preSpeed = _speed;
			float speed = 1;
			if( preSpeed == 1 ){
				speed = ( speedUp ) ? 2 : 0.5f;
			}else if( preSpeed == 2 ){
				speed = speedUp ?  4 : 1 ;
			}else if( preSpeed == 4 ){
				speed = speedUp ?  8 : 2 ;
			}else if( preSpeed == 8 ){
				speed = speedUp ?  16 : 4 ;
			}else if( preSpeed == 16 ){
				speed = speedUp ?  16 : 8 ;
			}else if( preSpeed == 0.5f ){
				speed = speedUp ?  1 : 0.25f ;
			}else if( preSpeed == 0.25f ){
				speed = speedUp ?  0.5f : 0.125f ;
			}else if( preSpeed == 0.125f ){
				speed = speedUp ?  0.25f : 0.0625f ;
			}else if( preSpeed == 0.0625f ){
				speed = speedUp ?  0.125f : 0.0625f ;
			}
			// The new speed is set only if reading the current one succeeded; otherwise the read's
			// error code is returned.
			ret = m_pbPlayer.setSpeed(speed);
		}
		return ret;
	}

	public Date GetStartTime(SDKHandle playerHandle) {
		return m_playerInfoMgr.GetStartTime(playerHandle);
	}
	
	public Date GetEndTime(SDKHandle playerHandle) {
		return m_playerInfoMgr.GetEndTime(playerHandle);
	}
	
	/**
	 * Reads the player's current position and converts it back to a Date in the default time zone.
	 */
	public Date GetCurrentTime(SDKHandle playerHandle){	
		NpDateTime time = new NpDateTime();
		m_pbPlayer.getTime(time);
		return ConvertDate(time);
	}

	/**
	 * Length in milliseconds of the range stored by the last successful open; for example,
	 * 10:00:00 to 10:30:00 gives 1,800,000. Returns 0 if no range is stored or if end is not after
	 * start.
	 */
	public long GetTotalTime(SDKHandle playerHandle) {
		Date startDate = GetStartTime(playerHandle);
		Date endDate = GetEndTime(playerHandle);
		if (startDate == null || endDate == null) {
			return 0;
		} else {
			if (endDate.after(startDate)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(startDate);
				long startMilliSecond = calendar.getTimeInMillis();
				calendar.setTime(endDate);
				long endMilliSecond = calendar.getTimeInMillis();
				return (endMilliSecond - startMilliSecond);
			} else {
				return 0;
			}
		}
	}

	/**
	 * Fails early without a player. On success the state code is kept in _playerState and copied
	 * to the caller.
	 */
	public int GetPlayerState(SDKHandle playerHnadle, Np_PlayerState playerState) {

		if (m_pbPlayer == null) {
			return NpDefine.Np_Result_FAILED;
		}

		NpPlayerState state = new NpPlayerState();
		int ret = m_pbPlayer.getState(state);
		if (ret == 0) {
			_playerState = state.getType().GetCode();
			playerState.state = _playerState;
		}
		return ret;
	}

	public int GetMaxDuratuonTime( AtomicReference<Integer> durationDay ){
		return m_serverMgr.getMaxDurationDay(durationDay);
	}
	
	public int getExportFormatList( Vector<NpExportFormat> formats ){
		if (m_pbPlayer == null) {
			return NpDefine.Np_Result_FAILED;
		}
		return m_pbPlayer.getExportFormatList(formats);
	}
	
	/**
	 * camID is resolved as in AttachSession: by central ID in MAINCONSOLE_PLAYBACK mode and by
	 * position otherwise. An unresolved camera, a null time or a null file name returns
	 * Np_Result_FAILED without calling the SDK.
	 */
	public int exportVideo(int camID, Date start, Date end, boolean excludeAudio, String fileName, int format, int profile, NpExportEventHandle eventHandle, NpExportOSDHandle osdHandle ){
		if (m_pbPlayer == null) {
			return NpDefine.Np_Result_FAILED;
		}
		
		int ret = NpDefine.Np_Result_FAILED;
		NpDevice device = null;
		
		if (m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK ){

			for(int i=0; i<m_deviceGroup.camera.size(); i++){
				NpDevice cam = m_deviceGroup.camera.get(i);
				if(cam.id.centralID == camID){
					device = cam;			
					break;
				}
			}
		}else if (camID < m_deviceGroup.camera.size())
			device = m_deviceGroup.camera.get(camID);
			
		
		if (device == null || start == null || end == null || fileName == null)
			return ret;
		
		NpExportContent content = new NpExportContent();
		// The export content gets a new NpID built from the device's ID, plus the range converted
		// to NpDateTime.
		content.id = new NpID(device.id);	
		content.start = ConvertNpDateTime(start);
		content.end = ConvertNpDateTime(end);
		content.excludeAudio = excludeAudio;
		
		
		ret = m_pbPlayer.exportVideo(content, fileName, format, profile, eventHandle, osdHandle);

		return ret;
	}
	
	public int stopExport(){
		if (m_pbPlayer == null) {
			return NpDefine.Np_Result_FAILED;
		}
	
		return m_pbPlayer.stopExportVideo();
	}
	
	public int RefreshRecordLogs(){
		return m_serverMgr.refreahRecordLogs();
	}
	public int GetRecordDateList(List<Date> recordDateList){
		return m_serverMgr.getRecordDateList(recordDateList);
	}
	
	/**
	 * On success the caller's list is cleared and refilled with one wrapper per SDK log, each
	 * tagged with the server type. On failure the list is left unchanged.
	 */
	public int GetScheduleLogs(Date dateTime, List<Np_ScheduleLogItem> schLogList) {
		List<NpScheduleLog> logs = new ArrayList<NpScheduleLog>();
		int ret = m_serverMgr.getScheduleLogs(ConvertNpDateTime(dateTime),
				logs);
		if (ret == 0) {
			schLogList.clear();
			for (int i = 0; i < logs.size(); i++) {
				schLogList.add(new Np_ScheduleLogItem(m_serverType, logs.get(i)));
			}
		} else {
			return ret;
		}
		return ret;
	}
	
	/**
	 * Same pattern as GetScheduleLogs, for record logs.
	 */
	public int GetRecordLogs(Date dateTime, List<Np_RecordLogItem> recLogList) {
		List<NpRecordLog> logs = new ArrayList<NpRecordLog>();
		int ret = m_serverMgr.getRecordLogs(ConvertNpDateTime(dateTime), logs);
		if (ret == 0) {
			recLogList.clear();
			for (int i = 0; i < logs.size(); i++) {
				recLogList.add(new Np_RecordLogItem(m_serverType, logs.get(i)));
			}
		} else {
			return ret;
		}
		return ret;
	}
	
	
	/**
	 * In MAINCONSOLE_PLAYBACK mode the channel index is the central ID itself, returned only if
	 * some camera has it. Otherwise it is the position of the device whose central and local IDs
	 * both match; for example, with devices (1,0) and (1,1), the ID (1,1) gives 1. Returns null
	 * when nothing matches.
	 */
	public Integer NpIdToChannelIndex(NpID id){
		Integer camera_id = null;
		
		if (m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK ){	
			for(NpDevice camera : m_deviceGroup.camera){
				if(camera.id.centralID == id.centralID){
					camera_id = new Integer(id.centralID);
					break;
				}
			}
		}else{
			int i = 0;
			for(i=0; i<m_deviceGroup.camera.size(); i++){
				NpID device_id = m_deviceGroup.camera.get(i).id;
				if(device_id.centralID==id.centralID && device_id.localID==id.localID){
					camera_id = new Integer(i);
					break;
				}
			}
		}
		
		return camera_id;
	}
	
	
	/**
	 * Camera IDs that match no device are skipped, so the array sent to the server can be shorter
	 * than camera_id; its order follows camera_id. The caller's list is replaced only on success.
	 */
	public int GetSequencedRecord(Date start, Date end, int[] camera_id,List<NpSequencedRecord> list){

		if (m_pbPlayer == null) {
			return NpDefine.Np_Result_FAILED;
		}
		
		//Get the desired camera ids
		List<NpID> id_vector = new ArrayList<NpID>();
		if (m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK ){	
			for(int i=0; i<camera_id.length; i++){
				for(NpDevice camera : m_deviceGroup.camera){
					if(camera.id.centralID == camera_id[i]){
						id_vector.add(new NpID(camera.id) );
						break;
					}
				}
			}
		}else{
			for(int i=0; i<camera_id.length; i++){
				if(camera_id[i]<0 || camera_id[i]>=m_deviceGroup.camera.size())
					continue;
				NpDevice camera = m_deviceGroup.camera.get(camera_id[i]);
				id_vector.add( new NpID(camera.id) );
			}
		}
		NpID[] id = new NpID[id_vector.size()];
		id_vector.toArray(id);

		List<NpSequencedRecord> log = new ArrayList<NpSequencedRecord>();
		int ret = m_serverMgr.getSequencedRecord(ConvertNpDateTime(start), ConvertNpDateTime(end), id, log);
 		if (ret == 0){
			list.clear();
			list.addAll(log);
 		}
		return ret;
	}
	
	public int GetEventLogs(Date dateTime, List<Np_EventLogItem> evtLogList) {

		// 86,400,000 ms is 24 × 60 × 60 × 1000, so the query covers 24 hours from dateTime; a date
		// at 00:00 covers that whole day.
		final long ONE_DAY = 86400000L;
		NpDateTime start = ConvertNpDateTime(dateTime);
		NpDateTime end = ConvertNpDateTime(new Date(dateTime.getTime()
				+ ONE_DAY));

		List<NpEventLog> logs = new ArrayList<NpEventLog>();
		int ret = m_serverMgr.getEventLogs(start, end, logs);

		if (ret == 0) {
			evtLogList.clear();
			for (int i = 0; i < logs.size(); i++) {
				evtLogList.add(new Np_EventLogItem(m_serverType, logs.get(i)));
			}
		} else {
			return ret;
		}
		return ret;
	}



	/**
	 * The caller's map is replaced only when the server returns at least one log. With none, the
	 * map keeps its previous contents and the server's code is returned unchanged.
	 * isMetadataLogExceedMaxLimit is filled by the server call.
	 */
	public int GetMetadataLogList(Date startTime, Date endTime, NpID[] metadataDeviceID,
						String keyWord, boolean usingRe, Map<Integer, ArrayList<NpMetadataLog>> metadataListMap, AtomicReference<Boolean> isMetadataLogExceedMaxLimit) {

		List<NpMetadataLog > metadata = new ArrayList<NpMetadataLog>();
		int ret = m_serverMgr.getMetadataLog( ConvertNpDateTime(startTime), ConvertNpDateTime(endTime),
											  metadataDeviceID, keyWord, usingRe, metadata, isMetadataLogExceedMaxLimit);

		if ( metadata.size() != 0 ) {
			// group the logs by the camera's central ID
			metadataListMap.clear();
			// Each log is stored as a new NpMetadataLog built from the server's entry. Logs from
			// central IDs 3, 5, 3 give {3: [first, third], 5: [second]}, with order kept inside
			// each group.
			Integer index = new Integer(0);
			for (int i=0; i<metadata.size(); i++){
				index = metadata.get(i).m_camera_id.centralID;
				if (metadataListMap.containsKey(index) ) {
					metadataListMap.get(index).add(new NpMetadataLog(metadata.get(i)));
				}
				else{
					metadataListMap.put(index, new ArrayList<NpMetadataLog>());
					metadataListMap.get(index).add(new NpMetadataLog(metadata.get(i)));
				}
			}
		} else {
			return ret;
		}
		return ret;
	}

	/**
	 * Same query as the map form, but flattened into one list in server order. This list is
	 * likewise left untouched when nothing comes back.
	 */
	public int GetMetadataLogList(Date startTime, Date endTime, NpID[] metadataDeviceID,
						String keyWord, boolean usingRe, ArrayList<NpMetadataLog> metadataLogList, AtomicReference<Boolean> isMetadataLogExceedMaxLimit) {

		List<NpMetadataLog > metadata = new ArrayList<NpMetadataLog>();
		int ret = m_serverMgr.getMetadataLog( ConvertNpDateTime(startTime), ConvertNpDateTime(endTime),
											  metadataDeviceID, keyWord, usingRe, metadata, isMetadataLogExceedMaxLimit);

		if ( metadata.size() != 0 ){

			metadataLogList.clear();
			for (int i=0; i<metadata.size(); i++){
				NpMetadataLog newItem = new NpMetadataLog(metadata.get(i));
				metadataLogList.add(newItem);
			}
		} else {
			return ret;
		}
		return ret;
	}

	public int SaveSnapShotImage(String filename, byte[] buffer, int len, int width, int height){
		return m_serverMgr.SaveSnapShotImage(filename, buffer, len, width, height);
	}

	public int AddImageWaterMark(String filename, Date time, String cameraname) {
		NpDateTime npdateTime = ConvertNpDateTime(time);
		return m_serverMgr.AddImageWaterMark(filename, npdateTime, cameraname);
	}

	/**
	 * Looks up the session registered under callbackID, which is the value AttachSession also gave
	 * that session's adaptor, and forwards the frame with the session's central ID. Frames for
	 * unknown or detached IDs are dropped.
	 */
	@Override
	public void VideoCallback(byte[] buffer, int length, int width, int height,
			long callbackID) {

		SessionCallbackInfo info = m_sessionCallbackMgr.GetInfo(callbackID);
		if (info != null) {
			info.m_videoListener.onImageArrival(buffer, length, width, height,
					info.m_centralID);
		}
	}

	/**
	 * Routes audio by callback ID in the same way as VideoCallback.
	 */
	@Override
	public void AudioCallback(byte[] buffer, int length, int bitsPerSample,
			int samplesPerSec, int channels, long callbackID) {

		SessionCallbackInfo info = m_sessionCallbackMgr.GetInfo(callbackID);
		if (info != null) {
			info.m_audioListener.onSoundArrival(buffer, length, bitsPerSample,
					samplesPerSec, channels, info.m_centralID);
		}
	}

	/**
	 * Errors and events are accepted and ignored.
	 */
	@Override
	public void ErrorCallback(int error, long index) {

	}

	@Override
	public void EventCallback(Np_EventLogItem logItem) {

	}

	
	
	
	/**
	 * Maps the applet's server-type constant to the SDK enum; an unknown constant returns
	 * Np_Result_FAILED without connecting. A successful connect reloads the camera list into a
	 * fresh device group, sets _handle to 1 and records the server type that later camera lookups
	 * switch on.
	 */
	private int Create_Handle_Java(int serverType, String userName,
			String passwd, String ipAddress, long port) {

		int ret = NpDefine.Np_Result_FAILED;
		ServerManager.NpServerType type = null;
		switch (serverType) {
		case LVApplet.MainConsoleLiveview:
			type = ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER;
			break;
		case LVApplet.MainConsolePlayback:
			type = ServerManager.NpServerType.MAINCONSOLE_PLAYBACK;
			break;
		case LVApplet.Titan:
			type = ServerManager.NpServerType.TITAN;
			break;
		default:
			break;
		}

		if (type != null) {
			// Reset first, so a failed connect leaves _handle at 0.
			_handle = 0;
			ret = m_serverMgr.ConnectServer(type, ipAddress, port, userName,
					passwd);
			if (ret == 0) {
				m_deviceGroup = new NpDeviceGroup();
				m_serverMgr.GetCameraDeviceList(m_deviceGroup);

				_handle = 1;
				m_serverType = type;
			}
		}

		return ret;
	}

	/**
	 * Builds one "id,CameraDisConnect;" entry per non-null device, using the central ID in
	 * MAINCONSOLE_PLAYBACK mode and the position otherwise. For central IDs 4 and 9 the string is
	 * "4,CameraDisConnect;9,CameraDisConnect;" and the count is 2.
	 */
	public void GetCameraInfo(CameraInfoClass info){
		info.cameraInfo = "";
		info.cameraCount = 0;
		
		if (m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK ){
			for(int i=0; i<m_deviceGroup.camera.size(); i++){
				NpDevice device = m_deviceGroup.camera.get(i);
				if(device != null){
					++info.cameraCount;
					info.cameraInfo += Integer.toString(device.id.centralID) + ",CameraDisConnect;";
				}
			}
		}
		else{
			for(int i=0; i<m_deviceGroup.camera.size(); i++){
				if(m_deviceGroup.camera.get(i) != null){
					++info.cameraCount;
					info.cameraInfo += Integer.toString(i) + ",CameraDisConnect;";
				}
			}
		}
	}	
	
	/**
	 * Resolves the camera in the same two ways as exportVideo and returns its name, or an empty
	 * string when no device matches.
	 */
	public String GetCameraName(long cameraID) {
		NpDevice device = null;
		String camName = new String("");
		
		if (m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK ){
			for(int i=0; i<m_deviceGroup.camera.size(); i++){
				NpDevice cam = m_deviceGroup.camera.get(i);
				if((int)cameraID == cam.id.centralID){					
					device = cam;			
					break;
				}
			}
		}else if ((int)cameraID < m_deviceGroup.camera.size())
			device = m_deviceGroup.camera.get((int)cameraID);
			
		
		if(device != null){
			camName += new String(device.name);
		}
		
		return camName;	
	}	
	
	/**
	 * The handle argument is not read, because the ServerManager holds the one connection. Success
	 * clears the server type and _handle.
	 */
	private int Destroy_Handle_Java(long handle) {
		int ret = m_serverMgr.DisconnectServer();
		if (ret == 0) {
			m_serverType = null;
			_handle = 0;
		}
		return ret;
	}

	/**
	 * Needs a nonzero connection handle. Calling it again replaces m_pbPlayer with the newly
	 * created player.
	 */
	private int PlayBack_CreatePlayer_Java(long handle) {
		int ret = NpDefine.Np_Result_FAILED;
		if (handle == 0) {
			return ret;
		}

		_player = 0;
		m_pbPlayer = m_serverMgr.CreatePlaybackPlayer();
		if (m_pbPlayer != null) {
			ret = 0;
			_player = 1;
		}
		return ret;
	}

	/**
	 * Destroying the player also drops every session adaptor held in SDKCameraAdaptors.
	 */
	private int PlayBack_DestroyPlayer_Java(long player) {
		int ret = NpDefine.Np_Result_FAILED;
		if (player == 0 || m_pbPlayer == null) {
			return ret;
		}

		m_serverMgr.DestroyPlaybackPlayer(m_pbPlayer);
		m_pbPlayer = null;
		SDKCameraAdaptors.clear();
		ret = 0;
		_player = 0;
		return ret;
	}

	/**
	 * _callbackID is incremented before any check, so each attempt, even a failed one, uses a new
	 * ID. AttachSession registers the listeners under the value left here.
	 */
	private int PlayBack_AttachSession_Java(long player, int cameraID) {
		_callbackID ++;
		int ret = NpDefine.Np_Result_FAILED;
		if (player == 0 || m_pbPlayer ==null) {
			return ret;
		}
		
		NpDevice device = null;
		if( m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK )
		{
			for(int i=0; i<m_deviceGroup.camera.size(); i++){
				NpDevice cam = m_deviceGroup.camera.get(i);
				if(cam.id.centralID == cameraID){
					device = cam;			
					break;
				}
			}
		}
		else if( cameraID >= 0 && cameraID < m_deviceGroup.camera.size() )
			device = m_deviceGroup.camera.get(cameraID);
		
		if( device != null ){
			// the session handle is the camera ID plus one, so 0 means no session
			_stSession = cameraID+1;
			// The adaptor is listed before attaching and removed if the attach fails, so only
			// adaptors of live sessions stay referenced.
			SDKCameraAdaptor camAdpator = new SDKCameraAdaptor(_callbackID, this);
			SDKCameraAdaptors.add(camAdpator);
			ret = m_pbPlayer.attachCameraSession(device.id, NpPixelFormat.RGB24, null, camAdpator);
			if (ret != 0) {
				SDKCameraAdaptors.remove(camAdpator);
			}
		}
		
		return ret;
	}

	/**
	 * Reverses the +1 encoding from attach; for example, session 8 maps back to camera 7, which is
	 * looked up by central ID or by position depending on the mode. A zero session, or a camera
	 * with no device, returns Np_Result_FAILED.
	 */
	private int PlayBack_DetachSession_Java(long player, long session) {
		int ret = NpDefine.Np_Result_FAILED;
		
		if (player == 0 || m_pbPlayer ==null || session == 0) {
			return ret;
		}
		
		int camID = (int)session - 1;
		NpDevice device = null;
		if (camID >= 0) {
			if( m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK )
			{
				for(int i=0; i<m_deviceGroup.camera.size(); i++){
					NpDevice cam = m_deviceGroup.camera.get(i);
					if(cam.id.centralID == camID){
						device = cam;			
						break;
					}
				}
			}
			else if( camID < m_deviceGroup.camera.size() )
				device = m_deviceGroup.camera.get(camID);
		}
		else
			return ret;
		
		if( device != null ){
			_stSession = 0;
			ret = m_pbPlayer.detachCameraSession(device.id);
		}
		
		return ret;
	}

	/**
	 * The player argument is not read. The speed comes from m_pbPlayer and is left in _speed only
	 * on success.
	 */
	private int PlayBack_GetSpeed_Java(long player) {

		AtomicReference<Float> speed = new AtomicReference<Float>();
		int ret = m_pbPlayer.getSpeed(speed);
		if (ret == 0) {
			_speed = speed.get();
		}
		return ret;
	}

	/**
	 * Copies the fields from a Calendar in the default time zone. The month stays zero-based as
	 * Calendar gives it (March is 2), and ConvertDate hands it back to Calendar.set unchanged, so
	 * converting one way and back gives the same date.
	 */
	private NpDateTime ConvertNpDateTime(Date dateTime) {
		NpDateTime npDateTime = new NpDateTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		npDateTime.m_year = (calendar.get(Calendar.YEAR));
		npDateTime.m_month = (calendar.get(Calendar.MONTH));
		npDateTime.m_day = (calendar.get(Calendar.DATE));
		npDateTime.m_hour = (calendar.get(Calendar.HOUR_OF_DAY));
		npDateTime.m_minute = (calendar.get(Calendar.MINUTE));
		npDateTime.m_second = (calendar.get(Calendar.SECOND));
		npDateTime.m_milliSecond = (calendar.get(Calendar.MILLISECOND));
		return npDateTime;
	}

	private Date ConvertDate(NpDateTime dateTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(dateTime.m_year, dateTime.m_month, dateTime.m_day,
				dateTime.m_hour, dateTime.m_minute, dateTime.m_second);
		// Calendar.set with six fields leaves the millisecond taken from the current time, so it
		// is set separately to match the source.
		calendar.set(Calendar.MILLISECOND, dateTime.m_milliSecond);
		return calendar.getTime();
	}	
	
	public int GetBackupCalculateSize(NpBackupWorkerInfo info){
		return m_serverMgr.GetBackupCalculateSize(info);
	}
	
	/**
	 * Needs a connection. The new worker's destination directory is set at once from
	 * info.m_strBKPath, and 0 is returned as soon as the worker exists.
	 */
	public int CreateBackupWorker(NpBackupWorkerInfo info, NpBackupHandle backupHandler){
		int ret = NpDefine.Np_Result_FAILED;
        if(m_handle == 0)
                return ret;    
        m_pbBackupWorker = m_serverMgr.CreatePlaybackBackupWorker(info, backupHandler);
        if(m_pbBackupWorker != null){
                SetBackupDir(info.m_strBKPath);
                ret = 0;
        }
        return ret;
	}
	
	/**
	 * Releases the current worker and clears the field; after that, BackupStart, BackupPause and
	 * the other control methods return Np_Result_FAILED.
	 */
	public int DestroyBackupWorker(NpBackupWorkerInfo info){
		int ret = NpDefine.Np_Result_FAILED;
        if(m_handle == 0)
                return ret;
        
        m_serverMgr.DestroyPlaybackBackupWorker(m_pbBackupWorker);
        m_pbBackupWorker = null;
        ret = 0;
        
        return ret;
	}
	
	/**
	 * Start, resume, pause and abort each pass straight to the worker and return Np_Result_FAILED
	 * when none has been created.
	 */
	public int BackupStart(){
		int ret = NpDefine.Np_Result_FAILED;
        if(m_pbBackupWorker != null){
                ret = m_pbBackupWorker.start();
        }
        
        return ret;		
	}
	
	public int BackupResume() {
		int ret = NpDefine.Np_Result_FAILED;
	    if(m_pbBackupWorker != null){
	            ret = m_pbBackupWorker.resume();
	    }
	    return ret;
	}
	
	public int BackupPause() {
		int ret = NpDefine.Np_Result_FAILED;
	    if(m_pbBackupWorker != null){
	            ret = m_pbBackupWorker.pause();
	    }
	    return ret;
	}
	
	public int BackupAbort() {
		int ret = NpDefine.Np_Result_FAILED;
	    if(m_pbBackupWorker != null){
	            ret = m_pbBackupWorker.abort();
	    }
	    return ret;
	}
	
	public int SetBackupDir(String dirname){
		int ret = NpDefine.Np_Result_FAILED;
	    if(m_pbBackupWorker != null){
	            ret = m_pbBackupWorker.setDestinationDir(dirname);
	    }
	    return ret;
	}
	
	/**
	 * Fetches a fresh item list into m_backuplist. On success, info receives a new file-name list
	 * holding each item's name in the same order.
	 */
	public int GetBackupItemList(NpBackupWorkerInfo info){
		int ret = NpDefine.Np_Result_FAILED;
        if(m_pbBackupWorker != null){
                m_backuplist =  new ArrayList<NpBackupItem>();
                ret = m_pbBackupWorker.getBackupItemList(m_backuplist);
                if(ret == 0){
                        info.m_vFileList=new Vector<String>();
                        for(int i=0;i<m_backuplist.size();i++){
                                info.m_vFileList.add(m_backuplist.get(i).name);
                        }
                        
                }
                
        }
        return ret;
	}
	
	 /**
	  * Treats each value as a position in the device list, whatever the server mode, and returns
	  * those cameras' IDs in the order given.
	  */
	 public List<NpID> GetCameraListByIndex(int[] camera_index){
		 List<NpID> id_vector = new ArrayList<NpID>();	
		 
		 for(int i=0;i<camera_index.length;i++){
			 NpDevice camera=m_deviceGroup.camera.get(camera_index[i]);
			 id_vector.add(new NpID(camera.id));			 
		 }
		 
		return id_vector;
	 }
	 
	/**
	 * False when no selection array is set, when it is empty, or when index lies past its end;
	 * otherwise returns the stored flag.
	 */
	public boolean GetIsSelectedCamera(int index){
		if(m_availableBackupCamera==null || m_availableBackupCamera.length==0 || index>=m_availableBackupCamera.length)
			return false;
		else
			return m_availableBackupCamera[index];
	}

}
