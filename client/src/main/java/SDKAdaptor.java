/*
 * Wraps a ServerManager connection in a handle-style API that returns 0 on success and
 * NpDefine.Np_Result_FAILED (or the SDK's own code) otherwise. Create_Handle_Java must succeed
 * first: it connects, loads the camera list into m_deviceGroup and sets _handle to 1.
 * LiveView_CreatePlayer_Java then sets _lvplayer to 1, and sessions can be attached. Each attached
 * session gets an SDKCameraAdaptor that forwards its frames, sound and errors to the registered
 * SDKCallback under the camera index. Callers refer to sessions as camera index plus one, so 0
 * means no session, and PTZ calls drive each camera's first PTZ sub-device.
 */
import com.ralleto.sdk.LiveViewPlayer;
import com.ralleto.sdk.NpDateTime;
import com.ralleto.sdk.NpDevice;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpPTZCapability;
import com.ralleto.sdk.NpSubDevice;
import com.ralleto.sdk.ServerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SDKAdaptor 
{
	/**
	 * Owns the server connection; PTZ, capability, profile, snapshot and watermark calls go
	 * through it.
	 */
	private ServerManager m_serverMgr;
	private LiveViewPlayer m_lvPlayer;
	/**
	 * Camera list from the last successful connect; camera IDs and sessions are indexes into its
	 * camera list.
	 */
	private NpDeviceGroup m_deviceGroup;
	/**
	 * Server type of the live connection, or null when not connected; chooses how cameras are
	 * numbered in GetCameraInfo and GetCameraName.
	 */
	private ServerManager.NpServerType m_serverType;
	
	/**
	 * Set to 1 while connected and 0 otherwise; callers pass it back as the handle argument.
	 */
	public long _handle;
	/**
	 * Set to 1 while m_lvPlayer exists and 0 otherwise.
	 */
	public long _lvplayer;
	public long _player;
	
	/**
	 * Last session value handed out by an attach, i.e. camera index plus one, e.g. camera 2 gives
	 * 3.
	 */
	public long _stSession;
	public float _speed;
	public int _callbackID;
	public int _playerState;

	private SDKCallback m_callbackHandle;
	/**
	 * Adaptors for sessions currently attached, searched by camera index on detach.
	 */
	private List<SDKCameraAdaptor> SDKCameraAdaptors;

	public SDKAdaptor()
	{
		m_serverMgr = new ServerManager();
		m_lvPlayer = null;
		m_deviceGroup = new NpDeviceGroup();
		m_serverType = null;
		
		_handle = 0;
		_lvplayer = 0;
		_player = 0;
		_stSession = 0;
		_speed = 1.0f;
		_callbackID = 0;
		_playerState = 0;
		
		m_callbackHandle = null;
		SDKCameraAdaptors = new ArrayList<SDKCameraAdaptor>();
	}
	
	/**
	 * Each adaptor keeps the handler that was registered when its session was attached, so
	 * registering later does not reach sessions already attached.
	 */
	public void RegistryCallbackInterface(SDKCallback callbackHandle)
	{
		m_callbackHandle = callbackHandle;
	}
	
	/**
	 * Maps the LVApplet constant to an SDK server type; any other value returns failure without
	 * connecting.
	 */
	public int Create_Handle_Java(int serverType, String userName, String passwd, String ipAddress, long port)
	{
		int ret = NpDefine.Np_Result_FAILED;		
		ServerManager.NpServerType type = null;
		
		switch (serverType)
		{
		case LVApplet.MainConsoleLiveview:
			type = ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER;
			break;
			
		case LVApplet.MainConsolePlayback:
			type = ServerManager.NpServerType.MAINCONSOLE_PLAYBACK;
			break;
			
		case LVApplet.Titan:
			type = ServerManager.NpServerType.TITAN;
			break;
		}
		
		if (type != null)
		{
			// Cleared before connecting so that a failed connect leaves no handle set.
			_handle = 0;
			ret = m_serverMgr.ConnectServer(type, ipAddress, port, userName, passwd);
			if (ret == 0)
			{
				// A fresh group replaces the one from any earlier connection before the list is
				// fetched.
				m_deviceGroup = new NpDeviceGroup();
				m_serverMgr.GetCameraDeviceList(m_deviceGroup);
				_handle = 1;
				m_serverType = type;
			}
		}
		
		return ret;
	}
	
	/**
	 * The handle argument is not read; only a successful disconnect clears the server type and
	 * handle.
	 */
	public int Destroy_Handle_Java(long handle)
	{
		int ret = m_serverMgr.DisconnectServer();
		if (ret == 0)
		{
			m_serverType = null;
			_handle = 0;
		}
		
		return ret;
	}
	
	/**
	 * handle must be nonzero, i.e. the _handle of a connected adaptor.
	 */
	public int LiveView_CreatePlayer_Java(long handle)
	{
		int ret = NpDefine.Np_Result_FAILED;
		if (handle != 0)
		{
			_lvplayer = 0;
			m_lvPlayer = m_serverMgr.CreateLiveViewPlayer();
			if (m_lvPlayer != null)
			{
				ret = 0;
				_lvplayer = 1;
			}
		}
		
		return ret;
	}
	
	public int LiveView_DestroyPlayer_Java(long lvPlayer)
	{
		int ret = NpDefine.Np_Result_FAILED;
		if (lvPlayer != 0 && m_lvPlayer != null)
		{
			m_serverMgr.DestroyLiveViewPlayer(m_lvPlayer);
			m_lvPlayer = null;
			// Destroying the player ends every session, so all adaptors are dropped.
			SDKCameraAdaptors.clear();
			ret = 0;
			_lvplayer = 0;
		}
		
		return ret;
	}
	
	/**
	 * Attaches the first sensor of camera cameraID and asks for BGR24 frames.
	 */
	public int LiveView_AttachSession_Java(long lvPlayer, long cameraID, com.ralleto.sdk.NpDefine.NpStreamProfile profile)
	{
		int ret = NpDefine.Np_Result_FAILED;
		if (lvPlayer != 0 && m_lvPlayer != null && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null)
			{
				_stSession = cameraID + 1;
				
				// The adaptor is listed before attaching and removed again if attach returns
				// nonzero, so the list only keeps adaptors whose attach succeeded.
				SDKCameraAdaptor camAdpator = new SDKCameraAdaptor(cameraID, m_callbackHandle);
				SDKCameraAdaptors.add(camAdpator);
				
				ret = m_lvPlayer.AttachCameraSession(device.sensorList.get(0).id, profile, com.ralleto.sdk.NpDefine.NpPixelFormat.BGR24, null, camAdpator);
				if (ret != 0)
				{
					SDKCameraAdaptors.remove(camAdpator);
				}
			}
		}
		
		return ret;
	}
	
	public int LiveView_DetachSession_Java(long lvPlayer, long session)
	{
		int ret = NpDefine.Np_Result_FAILED;		
		if (lvPlayer != 0 && m_lvPlayer != null  && session != 0)
		{
			// Session values are camera index plus one, e.g. session 3 is camera 2.
			int camID = (int)session - 1;
			if (camID < m_deviceGroup.camera.size())
			{			
				NpDevice device = m_deviceGroup.camera.get(camID);
				if (device != null)
				{
					_stSession = 0;
					ret = m_lvPlayer.DetachCameraSession(device.sensorList.get(0).id);
					if (ret == 0)
					{
						// The adaptor is dropped only once the SDK confirms the detach.
						SDKCameraAdaptor.RemoveAdaptor(SDKCameraAdaptors, camID);
					}
				}
			}
		}
		
		return ret;
	}
	
	public void PTZLeft(long handle, long cameraID, boolean enable)
	{
		if ((int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				// Only the camera's first PTZ sub-device is driven; enable is passed on as given.
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZLeft(subDevice.id, enable);
			}
		}
	}
	
	public void PTZRight(long handle, long cameraID, boolean enable)
	{
		if ((int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZRight(subDevice.id, enable);
			}
		}
	}
	
	public void PTZUp(long handle, long cameraID, boolean enable)
	{
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZUp(subDevice.id, enable);
			}
		}
	}
	
	public void PTZDown(long handle, long cameraID, boolean enable)
	{
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZDown(subDevice.id, enable);
			}
		}
	}
	
	public void PTZDownLeft(long handle, long cameraID, boolean enable)
	{
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZDownLeft(subDevice.id, enable);
			}
		}
	}
	
	public void PTZDownRight(long handle, long cameraID, boolean enable)
	{
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZDownRight(subDevice.id, enable);
			}
		}
	}
	
	public void PTZUpLeft(long handle, long cameraID, boolean enable)
	{
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZUpLeft(subDevice.id, enable);
			}
		}
	}
	
	public void PTZUpRight(long handle, long cameraID, boolean enable)
	{
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZUpRight(subDevice.id, enable);
			}
		}
	}
	
	/**
	 * Only an enable of true sends the home command, so the release call does nothing.
	 */
	public void PTZHome(long handle, long cameraID, boolean enable)
	{
		if (enable == true && handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZHome(subDevice.id);
			}
		}
	}
	
	public void PTZZoomTele(long handle, long cameraID, boolean enable)
	{
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZZoomTele(subDevice.id, enable);
			}
		}
	}
	
	public void PTZZoomWide(long handle, long cameraID, boolean enable)
	{
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZZoomWide(subDevice.id, enable);
			}
		}
	}
		
	public void PTZFocusNear(long handle, long cameraID, boolean enable)
	{
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZFocusNear(subDevice.id, enable);
			}
		}
	}
	
	public void PTZFocusFar(long handle, long cameraID, boolean enable)
	{
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && device.ptzList.size() != 0)
			{
				NpSubDevice subDevice = device.ptzList.get(0);
				m_serverMgr.PTZFocusFar(subDevice.id, enable);
			}
		}
	}
	
	/**
	 * Turns on audio for the first sensor of the session's camera (session minus one).
	 */
	public int LiveView_SetAudioOn_Java(long lvPlayer, long session)
	{
		int ret = NpDefine.Np_Result_FAILED;
		
		if (lvPlayer != 0 && m_lvPlayer != null  && session != 0)
		{
			int camID = (int)session - 1;
			if (camID < m_deviceGroup.camera.size())
			{			
				NpDevice device = m_deviceGroup.camera.get(camID);
				if (device != null)
				{
					_stSession = 0;
					ret = m_lvPlayer.SetAudioOn(device.sensorList.get(0).id);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Needs no session: audio is switched off on the whole player.
	 */
	public int LiveView_SetAudioOff_Java(long lvPlayer)
	{
		int ret = NpDefine.Np_Result_FAILED;
		
		if (lvPlayer != 0 && m_lvPlayer != null)
		{
			ret = m_lvPlayer.SetAudioOff();
		}
		
		return ret;
	}
	
	/**
	 * Returns 0 rather than a failure code when the player, session or camera is missing.
	 */
	public double GetSessionBitrate_Java(long lvPlayer, long session)
	{
		double ret = 0;
		
		if (lvPlayer != 0 && m_lvPlayer != null  && session != 0)
		{
			int camID = (int)session - 1;
			if (camID < m_deviceGroup.camera.size())
			{			
				NpDevice device = m_deviceGroup.camera.get(camID);
				if (device != null)
				{
					_stSession = 0;
					ret = m_lvPlayer.GetCamreaSessionBitrate(device.sensorList.get(0).id);
				}
			}
		}
		
		return ret;
	}
	
	public int GetPTZCapability(long handle, long cameraID, PTZCapability ptzCab)
	{
		int ret = NpDefine.Np_Result_FAILED;
		// Reset first, so on any failure the caller sees the default values.
		ptzCab.ResetToDefault();
		
		if (handle != 0 && (int)cameraID < m_deviceGroup.camera.size())
		{			
			NpDevice device = m_deviceGroup.camera.get((int)cameraID);
			if (device != null && !device.ptzList.isEmpty())
			{
				NpPTZCapability npCab = new NpPTZCapability();				
				ret = m_serverMgr.GetPTZCapability(device.ptzList.get(0).id, npCab);
				if (ret == 0)
				{
					// capability indices: pan, tilt, zoom, focus, preset, home
					ptzCab.bPan = npCab.IsSupported(NpPTZCapability.PTZ_Capability_Pane);
					ptzCab.bTilt = npCab.IsSupported(NpPTZCapability.PTZ_Capability_Tilt);
					ptzCab.bZoom = npCab.IsSupported(NpPTZCapability.PTZ_Capability_Zoom);
					ptzCab.bFocus = npCab.IsSupported(NpPTZCapability.PTZ_Capability_Focus);
					ptzCab.bPreset = npCab.IsSupported(NpPTZCapability.PTZ_Capability_Preset);
					ptzCab.bHome = npCab.IsSupported(NpPTZCapability.PTZ_Capability_Home);
				}
			}
		}
		
		return ret;
	}
	
	public int SaveSnapShotImage_Java(
			String filename,
			byte[] buffer,
			int len,
			int width,
			int height)
	{
		return m_serverMgr.SaveSnapShotImage(filename, buffer, len, width, height);
	}
	
	/**
	 * The time is turned into the SDK's date form in the local time zone before the watermark is
	 * written.
	 */
	public int AddImageWaterMark_Java(String filename, Date time, String cameraname)
	{
		NpDateTime npdateTime = ConvertNpDateTime(time);
		return m_serverMgr.AddImageWaterMark(filename, npdateTime, cameraname);
	}
	
	/**
	 * Builds a string of "id,CameraDisConnect;" entries, one per camera in the list. In playback
	 * mode the id is the camera's centralID, otherwise its list index, e.g. two cameras in live
	 * view give "0,CameraDisConnect;1,CameraDisConnect;" and a count of 2.
	 */
	public void GetCameraInfo(CameraInfoClass info)
	{
		info.cameraInfo = "";
		info.cameraCount = 0;
		
		if (m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK)
		{
			for (int i = 0; i < m_deviceGroup.camera.size(); i++)
			{
				NpDevice device = m_deviceGroup.camera.get(i);
				if (device != null)
				{
					info.cameraCount += 1;
					info.cameraInfo = info.cameraInfo + Integer.toString(device.id.centralID) + ",CameraDisConnect;";
				}
			}
		}
		else
		{
			for (int i = 0; i < m_deviceGroup.camera.size(); i++)
			{
				NpDevice device = m_deviceGroup.camera.get(i);
				if (device != null)
				{
					info.cameraCount += 1;
					info.cameraInfo = info.cameraInfo + Integer.toString(i) + ",CameraDisConnect;";
				}
			}
		}
	}
	
	/**
	 * In playback mode cameraID is matched against each camera's centralID; otherwise it is a list
	 * index. Returns an empty string when no camera matches.
	 */
	public String GetCameraName(long cameraID)
	{
		NpDevice device = null;
		
		String camName = new String("");
		
		if (m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK)
		{
			for (int i = 0; i < m_deviceGroup.camera.size(); i++)
			{
				NpDevice cam = m_deviceGroup.camera.get(i);
				if ((int)cameraID == cam.id.centralID)
				{
					device = cam;
					break;
				}
			}
		}
		else
		{
			if ((int)cameraID < m_deviceGroup.camera.size())
			{			
				device = m_deviceGroup.camera.get((int)cameraID);
			}	
		}
		
		if (device != null)
		{
			camName = camName + new String(device.name);
		}
		
		return camName;
	}
	
	/**
	 * Fills profiles with the stream profiles of the session's camera (first sensor), as read
	 * through the server manager; it still requires a live-view player to exist.
	 */
	public int GetProfiles(List<com.ralleto.sdk.NpDefine.NpStreamProfile> profiles, long session)
	{
		int ret = NpDefine.Np_Result_FAILED;		
		
		if (m_lvPlayer != null && session != 0)
		{
			int camID = (int)session - 1;
			if (camID < m_deviceGroup.camera.size())
			{			
				NpDevice device = m_deviceGroup.camera.get(camID);
				if (device != null)
				{
					_stSession = 0;
					NpID device_session_id = device.sensorList.get(0).id;
					ret = m_serverMgr.GetProfiles(profiles, device_session_id);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Uses the default time zone; m_month gets Calendar's zero-based month, e.g. March is stored
	 * as 2.
	 */
	private NpDateTime ConvertNpDateTime(Date dateTime)
	{
		NpDateTime npDateTime = new NpDateTime();
		 
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
	 
		npDateTime.m_year = calendar.get(Calendar.YEAR);
		npDateTime.m_month = calendar.get(Calendar.MONTH);
		npDateTime.m_day = calendar.get(Calendar.DAY_OF_MONTH);
		npDateTime.m_hour = calendar.get(Calendar.HOUR_OF_DAY);
		npDateTime.m_minute = calendar.get(Calendar.MINUTE);
		npDateTime.m_second = calendar.get(Calendar.SECOND);
		npDateTime.m_milliSecond = calendar.get(Calendar.MILLISECOND);
		 
		return npDateTime;
	}
	
	/**
	 * Inverse of ConvertNpDateTime: m_month is passed to Calendar as a zero-based month, so a
	 * round trip keeps the same date.
	 */
	private Date ConvertDate(NpDateTime dateTime)
	{ 
		Calendar calendar = Calendar.getInstance();
		calendar.set(
				dateTime.m_year,
				dateTime.m_month,
				dateTime.m_day,
				dateTime.m_hour,
				dateTime.m_minute,
				dateTime.m_second);
		calendar.set(Calendar.MILLISECOND, dateTime.m_milliSecond);
		return calendar.getTime();
	}
	
}
