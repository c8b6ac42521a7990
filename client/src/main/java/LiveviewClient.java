/*
 * Connects to a video server through one ServerManager, loads its device list, and plays live
 * camera streams into display channels that a VideoListener hands out. Login picks a server type,
 * subscribes to events and metadata with this object as handler, and creates one live-view player;
 * cameras are then attached to that player one session each and tracked in a RemoteCameraMgr by
 * camera ID and channel index. A session value is the camera's device-list index plus one, so 0
 * means "no session" and most per-channel methods get the device back as session minus one.
 * Frames, audio, errors, server events and metadata arrive through the callback methods and are
 * routed to channel indices, the camera manager and the EventListener. Listeners should be
 * registered before login and camera connects, and logout or reconnect tears down cameras, player
 * and connection in that order.
 */
import com.ralleto.sdk.EventHandle;
import com.ralleto.sdk.LiveViewPlayer;
import com.ralleto.sdk.MetadataHandle;
import com.ralleto.sdk.NpDIOStatus;
import com.ralleto.sdk.NpDateTime;
import com.ralleto.sdk.NpDevice;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpEvent;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpPTZCapability;
import com.ralleto.sdk.NpPTZPatrol;
import com.ralleto.sdk.NpPTZPreset;
import com.ralleto.sdk.NpPTZPresetList;
import com.ralleto.sdk.NpPTZPresetType;
import com.ralleto.sdk.NpServerInfo;
import com.ralleto.sdk.NpSubDevice;
import com.ralleto.sdk.ServerManager;
import com.dalvatia.util.FunctionSwitchHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One object serves as the public client API and also as the SDK callback target for stream data,
 * events and metadata.
 */
public class LiveviewClient  implements SDKCallback,EventHandle,MetadataHandle
{
	/**
	 * Holds every connected camera with its camera ID, channel index, session,
	 * connect/play/audio/recording state and PTZ capability; callbacks and per-channel methods
	 * read it.
	 */
	RemoteCameraMgr			m_remoteCamMgr		= new RemoteCameraMgr();
	/**
	 * Nonzero only while logged in; it is copied from _handle, which the connect helper sets to 1
	 * on success and 0 otherwise.
	 */
	public long				m_handle			= 0;
	/**
	 * 1 while the live-view player exists, 0 otherwise, copied from _lvplayer after the player
	 * helpers run.
	 */
	public long				m_lvplayer			= 0;
	VideoListener			m_videoListener		= null;
	EventListener			m_eventListener		= null;
	/**
	 * Audio state given to each newly connected camera, read once from a feature switch in the
	 * constructor.
	 */
	camAudioState			defaultAudioState;

    private long   			m_eventSession	= 0;
	/**
	 * Camera IDs saved by ReconnectServer; non-null means a reconnect is still pending, so a later
	 * call skips the snapshot and logout and retries the login.
	 */
	private long[]			m_alCamToReconnect	= null;
	/**
	 * The single server connection; every server, PTZ, preset, I/O and snapshot request goes
	 * through it.
	 */
	private ServerManager	m_serverMgr			= new ServerManager();
	/**
	 * The player object itself; m_lvplayer only mirrors whether it exists.
	 */
	private LiveViewPlayer	m_lvPlayer;  
	/**
	 * Device list loaded at connect time; outside playback mode a camera's index in its camera
	 * list is used as its camera ID.
	 */
	private NpDeviceGroup 	m_deviceGroup		= new NpDeviceGroup();
	/**
	 * Server type of the current connection, null when disconnected; it decides whether cameras
	 * are identified by list index or by centralID.
	 */
	private ServerManager.NpServerType	m_serverType;
	/**
	 * Digital inputs and outputs flattened from the device group, IO boxes first, then cameras;
	 * the DI/DO index arguments of the status and control methods index these lists.
	 */
	private Vector<NpSubDevice>	m_diDeviceList;
	private Vector<NpSubDevice>	m_doDeviceList;
	/**
	 * Output slots: the private *_Java helpers write these and callers copy them right after a
	 * call returns.
	 */
	public long _handle;
	public long _lvplayer;
	public long _player;
	public long _stSession;
	
	/**
	 * Database type codes compared with NpServerInfo.dbType in EventCallback.
	 */
	public static int DB_TYPE_UNKNOWN			= -1;
	public static int DB_TYPE_MAINCONSOLE		= 0;
	public static int DB_TYPE_NAS				= 1;
	public static int	DB_TYPE_MAINCONSOLE_Old 	= 2;
	/**
	 * Holds every adaptor that AttachCameraSession took, so each one stays referenced from this
	 * client while the player lives.
	 */
	private List<SDKCameraAdaptor> SDKCameraAdaptors = new ArrayList<SDKCameraAdaptor>();
	/**
	 * Only the I/O caches and the default audio state are set up here; there is no connection
	 * until a login or Create_Handle call.
	 */
	public LiveviewClient()
	{
		super();
		m_diDeviceList = new Vector<NpSubDevice>();
		m_doDeviceList = new Vector<NpSubDevice>();
		// When the switch is on, new cameras start with audio On, otherwise Off.
		defaultAudioState = FunctionSwitchHandler.getSwitchValueAsBool("defaultAudioOn") ? 
				camAudioState.camAudio_On : camAudioState.camAudio_Off;
		
	}
	
	  /**
	   * Connects and loads devices but, unlike UserLoginServer, neither subscribes to events nor
	   * creates a player; m_handle is set only when the result is 0.
	   */
	  public int Create_Handle(int serverType,String userName,String passwd,String ipAddress,long port)
	  {
	     int ret = Create_Handle_Java(serverType, userName, passwd, ipAddress, port);
	     if (ret == 0)
	     {
	        m_handle = _handle;
	     }
	     return ret;
	  }
	  /**
	   * On success the helper zeroes _handle, so m_handle becomes 0; on failure m_handle keeps its
	   * old value.
	   */
	  public int Destroy_Handle()
	  {
	     int ret = Destroy_Handle_Java(m_handle);
	     if (ret == 0)
	     {
	        m_handle = _handle;
	     }
	     return ret;
	  }
	  
	  /**
	   * Fails unless a handle exists; on success m_lvplayer becomes 1.
	   */
	  public int LiveView_CreatePlayer_Java()
	  {
	     int ret = LiveView_CreatePlayer_Java(m_handle);
	     if (ret == 0)
	     {
	        m_lvplayer = _lvplayer;
	     }
	     return ret;
	  }
	  /**
	   * On success _lvplayer is 0, so m_lvplayer is cleared; the player's adaptor list is emptied
	   * too.
	   */
	  public int LiveView_DestroyPlayer()
	  {
	     int ret = LiveView_DestroyPlayer_Java(m_lvplayer);
	     if (ret == 0)
	     {
	    	 m_lvplayer = _lvplayer;
	     }
	     return ret;
	  }
	  /**
	   * Goes through CameraConnect with the ORIGINAL profile, so it needs a registered video
	   * listener and a free channel, and reuses the existing channel for a camera already known.
	   */
	  public int LiveView_AttachSession_Java(long CamID)
	  {
	     return CameraConnect(CamID,com.ralleto.sdk.NpDefine.NpStreamProfile.ORIGINAL);
	  }
	  /**
	   * Detaches one channel's session and, on success, drops its camera from the manager.
	   */
	  public int LiveView_DetachSession_Java(int chIndex)
	  {
	     int ret = 0;

	     long camSession = 0;
	     // The int overload of FindCamera is used here, with the channel index.
	     RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
	     if (cam != null)
	     {
	        camSession = cam.m_session;
	     }
	     // With no camera found the session stays 0, and the private detach then does nothing and
	     // returns Np_Result_FAILED.
	     ret = LiveView_DetachSession_Java(m_lvplayer, camSession);
	     if (ret == 0)
	     {
	        m_remoteCamMgr.RemoveCamera(cam.m_camID);
	     }
	     return ret;
	  }
	  
	/**
	 * Releases the player and the server connection, but unlike UserLogoutServer it leaves
	 * m_handle, m_lvplayer, the subscriptions and the camera manager as they are.
	 */
	public void DisconnectServer()
	
	 {
	     if (m_handle != 0)
	     {
	        if (m_lvplayer != 0)
	        {
	           LiveView_DestroyPlayer_Java(m_lvplayer);
	        }
	        Destroy_Handle_Java(m_handle);
	     }
	 }

    /**
     * This client is passed as the event handler, so server events come back to onEventArrival
     * here.
     */
    private int Event_Subscribe()
    {
       return m_serverMgr.SubscribeEvent(this);
    }
    private int Event_Unsubscribe()
    {
       return m_serverMgr.UnsubscribeEvent();
    }
    /**
     * This client is passed as the metadata handler; arriving metadata is stored in the camera
     * manager by onMetadataArrival.
     */
    public int Metadata_Subscribe()
    {
       return m_serverMgr.SubscribeMetadata(this);
    }
    public int Metadata_Unsubscribe()
    {
       return m_serverMgr.UnsubscribeMetadata();
    }

    /**
     * Logs in, subscribes and creates the player as one step, undoing the connection when a later
     * step fails; returns 0 only when all of it succeeded.
     */
    public int UserLoginServer(String userName, String passwd, String ipAddress, long port)
    {
        // A second login while one is active is refused; log out or reconnect first.
        if (m_handle != 0)
        {
           return NpDefine.Np_Result_FAILED;
        }
        int ret = 0;
       
        // The Titan server type is tried first; only if that connection fails is the main-console
        // live-view type tried with the same credentials.
        ret = Create_Handle_Java(LVApplet.Titan, userName, passwd, ipAddress, port);
        if (ret != 0)
        {
           ret = Create_Handle_Java(LVApplet.MainConsoleLiveview, userName, passwd, ipAddress, port);
        }
        if (ret == 0)
        {
           m_handle = _handle;
           ret = Event_Subscribe();
           // The metadata subscription result is not checked, so a login can succeed without
           // metadata; only the event subscription decides.
           Metadata_Subscribe();
           if (ret == 0)
           {
              // The player needs m_handle, which is why m_handle is set before this call.
              ret = this.LiveView_CreatePlayer_Java(m_handle);
              if (ret != 0)
              {
                 // Undo in reverse order of setup so the server is not left with subscriptions for
                 // a closed connection.
                 Event_Unsubscribe();
                 Metadata_Unsubscribe();
                 Destroy_Handle_Java(m_handle);
                 m_handle = 0;
              }
              else
              {
                 m_lvplayer = _lvplayer;
              }
           }
           else
           {
              Destroy_Handle_Java(m_handle);
              m_handle = 0;
           }
        }
        return ret;
    }
    /**
     * Tears down cameras, channels, player, subscriptions and connection; m_handle is zeroed even
     * when the disconnect reports failure.
     */
    public int UserLogoutServer()
    {
        if (0 == m_handle)
        {
           return NpDefine.Np_Result_FAILED;
        }
        int ret = 0;
        if (m_lvplayer != 0)
        {
           // The session list is used only for its length: each pass removes whichever camera is
           // first in the manager's list. For 3 sessions the head camera is removed three times.
           long[] alSessionList = m_remoteCamMgr.GetSessionList();
           // ret does not change inside this loop, so the ret == 0 test only matters for the value
           // it has on entry, which is 0.
           for (int i = 0; alSessionList != null && i < alSessionList.length && ret == 0; i++)
           {
              m_remoteCamMgr.RemoveCamera(m_remoteCamMgr.m_camList.get(0).m_camID);
           }
           if (m_videoListener != null)
           {
              m_videoListener.ClearAllChannels();
           }
           // The player's destroy result is replaced by the disconnect result below, so the return
           // value reflects only the disconnect.
           ret = LiveView_DestroyPlayer_Java(m_lvplayer);
        }
        m_lvplayer = 0;
        Metadata_Unsubscribe();
        Event_Unsubscribe();
        // Metadata and events are unsubscribed before this, while the connection is still open.
        ret = Destroy_Handle_Java(m_handle);
        m_handle = 0;
        return ret;
    }
    /**
     * Logs out and back in, then reconnects every camera that was connected before.
     */
    public int ReconnectServer(String userName, String passwd, String ipAddress, long port)
    {
        int ret = NpDefine.Np_Result_FAILED;
        // The camera IDs must be saved before the logout, because the logout empties the camera
        // manager.
        if (m_alCamToReconnect == null)
        {
           int nCamCount = m_remoteCamMgr.GetCameraCount();
           m_alCamToReconnect = new long[nCamCount];
           for (int i = 0; i < nCamCount; i++)
           {
              RemoteCamera cam = m_remoteCamMgr.m_camList.get(i);
              m_alCamToReconnect[i] = cam.m_camID;
           }
           // ret is the logout result; it is replaced below whenever a login is attempted.
           ret = UserLogoutServer();
        }
        // Also covers a handle that was already gone before the call.
        if (0 == m_handle)
        {
           ret = UserLoginServer(userName, passwd, ipAddress, port);
           if (ret != 0)
           {
              // Returning here keeps m_alCamToReconnect, so the next call goes straight to the
              // login and retries the saved cameras.
              return ret;
           }
        }
        // Each camera is reconnected with the ORIGINAL profile whatever profile it used before,
        // and individual failures are not reported.
        for (int i = 0; i < m_alCamToReconnect.length; i++)
        {
           CameraConnect(m_alCamToReconnect[i], com.ralleto.sdk.NpDefine.NpStreamProfile.ORIGINAL);
        }
        // Clearing the list marks the reconnect as finished, so the next reconnect takes a new
        // snapshot.
        m_alCamToReconnect = null;
        return ret;

    }
    
	/**
	 * Only the first listener registered is kept; later calls are ignored, and there is no way to
	 * replace or remove it here.
	 */
	public void RegistryEventListener(EventListener eventListener) {
		if (this.m_eventListener == null) {
			this.m_eventListener = eventListener;
		}
	}

	public void RegistryVideoListener(VideoListener videoListener) {
		if (this.m_videoListener == null) {
			this.m_videoListener = videoListener;
		}
	}

    /**
     * Shows a camera in a channel: a camera already known is just replayed in its channel,
     * otherwise a free channel is allocated and a new session attached; returns 0 on success.
     */
    public int CameraConnect(long camId,com.ralleto.sdk.NpDefine.NpStreamProfile profile)
    {
       int ret = NpDefine.Np_Result_FAILED;
       // Without a video listener there is no channel to allocate, so nothing is attempted.
       if (m_videoListener == null)
       {
          return ret;
       }
       // The long overload of FindCamera is used here, with the camera ID.
       RemoteCamera cam = m_remoteCamMgr.FindCamera(camId);
       if (cam != null)
       {
          CameraPlay(cam.m_chIndex,profile);
          return 0;
       }
       // Checked before the CONNECTING event and the allocation, so a full layout fails without
       // side effects.
       if (!m_videoListener.HasEmptyChannel())
       {
          return ret;
       }
       if (m_eventListener != null)
       {
          m_eventListener.onEventArrival(NpDefine.Np_EVENT_CAMERA_CONNECTING, camId, "", "");
       }
       // The channel is taken before the attach; the attach result decides whether the camera
       // stays registered.
       int chIndex = m_videoListener.AllocAvailableChannel();
       PTZCapability camPTZCap = new PTZCapability();
       // The capability is read once here and cached on the camera; GetPTZCapability(int) returns
       // that cached copy and does not ask the server again.
       this.GetPTZCapability(camId, camPTZCap);
       // The camera is registered with session 0 and state Connected. The session is filled from
       // _stSession after a successful attach, and the first frame in VideoCallback moves the
       // camera to Running. A camera whose attach fails is removed again and the failure returned.
       RemoteCamera newCam = new RemoteCamera(camId, 0, chIndex, camConnectState.camState_Connected, defaultAudioState, camPTZCap);
       m_remoteCamMgr.AddCamera(newCam);
       ret = LiveView_AttachSession_Java(m_lvplayer, camId,profile);
       if (ret != 0)
       {
          m_remoteCamMgr.RemoveCamera(camId);
          return ret;
       }
       // _stSession was set by the attach helper to camera ID + 1, for example 5 for camera 4.
       newCam.m_session = _stSession;
       return 0;
    }
    /**
     * Detaches a channel's session after a drop, marks the camera stopped and reports a DROPPED
     * event.
     */
    public void CameraDrop(int chIndex)
    {
       int ret = 0;
       RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
       if (cam != null)
       {
          if (cam.m_session != 0)
          {
             // On success the camera is removed from the manager, yet the state assignments below
             // still run on the object, and the event is still sent with its ID.
             ret = this.LiveView_DetachSession_Java(m_lvplayer, cam.m_session);
             if (ret == 0)
             {
                m_remoteCamMgr.RemoveCamera(cam.m_camID);
             }
             cam.m_session = 0;
          }
          cam.m_connectState = camConnectState.camState_Stopped;
          cam.m_playState = camPlayState.camPlay_Drop;
          m_eventListener.onEventArrival(NpDefine.Np_EVENT_CAMERA_DROPPED, cam.m_camID, "", "");
       }
    }
    /**
     * Unlike CameraDrop, the camera stays in the manager with session 0 and state Connecting, so
     * CameraPlay can attach it again on the same channel.
     */
    public int CameraStop(int chIndex)
    {
       int ret = 0;
       RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
       if (cam != null && cam.m_session != 0)
       {
          ret = this.LiveView_DetachSession_Java(m_lvplayer, cam.m_session);
          if (ret == 0)
          {
             cam.m_session = 0;
             // The manager and the event listener both see Connecting, matching the state a
             // reattach starts from.
             cam.m_connectState = camConnectState.camState_Connecting;
             cam.m_playState = camPlayState.camPlay_Stop;
             m_eventListener.onEventArrival(NpDefine.Np_EVENT_CAMERA_CONNECTING, cam.m_camID, "", "");
          }
       }
       return ret;
    }
    /**
     * Reattaches a stopped camera on its channel with the given profile; it acts only when the
     * camera has no session.
     */
    public void CameraPlay(int chIndex,com.ralleto.sdk.NpDefine.NpStreamProfile profile)
    {
       RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
       // A camera that still has a session is left alone, so repeated play calls do not attach
       // twice.
       if (cam != null && cam.m_session == 0)
       {
          m_eventListener.onEventArrival(NpDefine.Np_EVENT_CAMERA_CONNECTING, cam.m_camID, "", "");
          if (this.LiveView_AttachSession_Java(m_lvplayer, cam.m_camID, profile) == 0)
          {
             cam.m_session = _stSession;
             cam.m_playState = camPlayState.camPlay_Play;
          }
       }
    }
	/**
	 * Frame path from the player: index is looked up as a camera ID in the manager, and the frame
	 * goes to that camera's channel.
	 */
	@Override
	public void VideoCallback(byte[] buffer, int length, int width, int height,
			long index)
	{
		// The first frame after connecting moves the camera from Connected to Running and sends
		// one RUNNING event; later frames skip this branch.
		if (m_remoteCamMgr.GetCameraConnectState(index) == camConnectState.camState_Connected)
		{
			m_remoteCamMgr.SetCameraConnectState(index,camConnectState.camState_Running);
			if (m_eventListener != null) {
				m_eventListener.onEventArrival(NpDefine.Np_EVENT_CAMERA_RUNNING,index,"","");
			}
		}
		// GetCameraChIndex gives -1 for an unknown camera, and such frames are dropped.
		int chIndex = m_remoteCamMgr.GetCameraChIndex(index);
		if(chIndex!=-1)
		{
			m_videoListener.onImageArrival(buffer, length, width, height, chIndex);
		}
	}
	
	
	/**
	 * Same routing as VideoCallback, without any state change.
	 */
	@Override
	public void AudioCallback(byte[] buffer, int length, int bitsPerSample,
			int samplesPerSec, int channels, long index)
	{
		int chIndex = m_remoteCamMgr.GetCameraChIndex(index);
		if(chIndex!=-1)
		{
			m_videoListener.onSoundArrival(buffer, length, bitsPerSample, samplesPerSec, channels, chIndex);
		}
	}

	/**
	 * Updates the camera's connect state for three error codes, clears its channel display for
	 * them, and forwards every code to the event listener.
	 */
	@Override
	public void ErrorCallback(int error, long index) 
	{
		// Session lost and server connection lost both set the camera back to Connecting.
		if(error==NpDefine.Np_ERROR_SESSION_LOST)
		{
			if (m_videoListener != null) {
				int chIndex = m_remoteCamMgr.GetCameraChIndex(index);
				m_videoListener.onVideoDisconnect(chIndex);
			}
			// Connecting is not Connected, so VideoCallback will not raise RUNNING again until a
			// CONNECT_SUCCESS sets Connected.
			m_remoteCamMgr.SetCameraConnectState(index,camConnectState.camState_Connecting);
		}
		else if(error==NpDefine.Np_EVENT_SERVER_CONNECTION_LOST)
		{
			if (m_videoListener != null) {
				int chIndex = m_remoteCamMgr.GetCameraChIndex(index);
				m_videoListener.onVideoDisconnect(chIndex);
			}
			m_remoteCamMgr.SetCameraConnectState(index,camConnectState.camState_Connecting);
		}
		else if(error==NpDefine.Np_ERROR_CONNECT_SUCCESS)
		{
			// The channel is cleared here as well, and the camera then reaches Running again on
			// its next frame through VideoCallback.
			if (m_videoListener != null) {
				int chIndex = m_remoteCamMgr.GetCameraChIndex(index);
				m_videoListener.onVideoDisconnect(chIndex);
			}
			m_remoteCamMgr.SetCameraConnectState(index,camConnectState.camState_Connected);
		}
		
		// All codes are forwarded, handled ones included, with the camera index as the source.
		if (m_eventListener != null) {
			m_eventListener.onEventArrival(error,index,"","");
		}
	}
	
	/**
	 * Translates a server event item into a camera recording state or a listener event, depending
	 * on its type.
	 */
	@Override
	public void EventCallback(Np_EventLogItem logItem) 
	{
	   if (logItem.m_eventType == NpDefine.Np_EVENT_RECORD_STATUS_UPDATE) 
	   {
		   NpDefine.CameraRecordingState camRecordingState = NpDefine.CameraRecordingState.camRecord_NoRecord;
           // The first matching word wins, in the order Always, Event, Motion, Boost, Manual; for
           // example "Motion Event" gives Event, not Motion. With no match the state stays
           // NoRecord.
           if (logItem.m_eventDescription.contains("Always"))
           {
        	   camRecordingState = NpDefine.CameraRecordingState.camRecord_Recording;
           }
           else if (logItem.m_eventDescription.contains("Event"))
           {
        	   camRecordingState = NpDefine.CameraRecordingState.camRecord_Event;
           }
           else if (logItem.m_eventDescription.contains("Motion"))
           {
        	   camRecordingState = NpDefine.CameraRecordingState.camRecord_Motion;
           }
           else if (logItem.m_eventDescription.contains("Boost"))
           {
        	   camRecordingState = NpDefine.CameraRecordingState.camRecord_Boost;
           }
           else if (logItem.m_eventDescription.contains("Manual"))
           {
        	   // A "Manual" description is shown as the Emergency recording state.
        	   camRecordingState = NpDefine.CameraRecordingState.camRecord_Emergency;
           }
           // Recording status only updates the camera manager; the listener is not told.
           m_remoteCamMgr.UpdateCameraRecordingState(logItem.m_camID,camRecordingState);
	   }
	   else if (logItem.m_eventType == NpDefine.Np_EVENT_SMART_GUARD_ON_SCREEN_DISPLAY_START || logItem.m_eventType == NpDefine.Np_EVENT_SMART_GUARD_ON_SCREEN_DISPLAY_STOP)
	   {
           m_eventListener.onEventArrival(logItem.m_eventType,logItem.m_camID,logItem.m_eventDescription,logItem.m_auxiliaryCode);
	   }
	   else if (logItem.m_eventType == NpDefine.Np_EVENT_INPUT_OPENED)
	   {
		   // Digital input opened is shown as on-screen display start only when the server reports
		   // the NAS database type; otherwise it is dropped.
		   NpServerInfo info = new NpServerInfo();
	       int ret = m_serverMgr.GetServerInfo(info);
		   if (ret == 0)
		   {
		              if (info.dbType == DB_TYPE_NAS)
		              {
		                  m_eventListener.onEventArrival(NpDefine.Np_EVENT_SMART_GUARD_ON_SCREEN_DISPLAY_START,logItem.m_camID,logItem.m_eventDescription,logItem.m_auxiliaryCode);
		              }
		    }
	   }
	   else if (logItem.m_eventType == NpDefine.Np_EVENT_INPUT_CLOSED)
	   {
		   NpServerInfo info = new NpServerInfo();
	       int ret = m_serverMgr.GetServerInfo(info);
		   if (ret == 0)
		   {
		              if (info.dbType == DB_TYPE_NAS)
		              {
		                  // The stop event carries empty description and auxiliary code, unlike
		                  // the start event.
		                  m_eventListener.onEventArrival(NpDefine.Np_EVENT_SMART_GUARD_ON_SCREEN_DISPLAY_STOP, logItem.m_camID,"","");
		              }
		    }
	   }
	   else if (logItem.m_eventType == NpDefine.Np_EVENT_MOTION_START ||
				  logItem.m_eventType == NpDefine.Np_EVENT_MOTION_END) {
			m_eventListener.onEventArrival(
					logItem.m_eventType, logItem.m_camID, 
					logItem.m_eventDescription,logItem.m_auxiliaryCode);
	   }
	   else {
			// Any other event type reaches the listener with camera -1 and empty strings, so only
			// its type code is kept.
			m_eventListener.onEventArrival(logItem.m_eventType, -1l, "","");
	   }
	}

	
	/**
	 * PTZ moves use the camera ID directly as the device-list index, not session minus one, and
	 * drive the first PTZ sub-device; a camera with no PTZ sub-device or out of range is ignored
	 * without a result.
	 */
	public void PTZLeft(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
            // For example camera ID 2 with three devices uses device 2; camera ID 3 is out of
            // range and does nothing.
            if ((int)cam.m_camID < m_deviceGroup.camera.size())
            {
            	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                if (device != null && device.ptzList.size() !=0 )
       			{	
       			    // Only the first PTZ sub-device of a device is driven.
       			    NpSubDevice subDevice = device.ptzList.get(0);
    				m_serverMgr.PTZLeft(subDevice.id, enable);
    			}   
       		}
    	}
	}
	
	public void PTZRight(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		{	
        			NpSubDevice subDevice = device.ptzList.get(0);
    				m_serverMgr.PTZRight(subDevice.id, enable);
    			}   
        	}
    	}
	}

	public void PTZUp(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null && 0!=m_handle)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		{	
        			NpSubDevice subDevice = device.ptzList.get(0);
    				m_serverMgr.PTZUp(subDevice.id, enable);
    			}   
        	}
    	}
	}
	
	public void PTZDown(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null && 0!=m_handle)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		{	
        			NpSubDevice subDevice = device.ptzList.get(0);
    				m_serverMgr.PTZDown(subDevice.id, enable); 
    			}   
        	}
    	}
	}

	public void PTZDownLeft(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null && 0!=m_handle)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		{	
        			NpSubDevice subDevice = device.ptzList.get(0);
    				m_serverMgr.PTZDownLeft(subDevice.id, enable);
    			}   
        	}
    	}
	}

	public void PTZDownRight(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null && 0!=m_handle)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		{	
        			NpSubDevice subDevice = device.ptzList.get(0);
    				m_serverMgr.PTZDownRight(subDevice.id, enable);
    			}   
        	}
    	}
	}

	public void PTZUpLeft(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null && 0!=m_handle)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		 {	
                	 NpSubDevice subDevice = device.ptzList.get(0);
    				 m_serverMgr.PTZUpLeft(subDevice.id, enable);
    			 }   
        	}
    	}
	}

	public void PTZUpRight(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null && 0!=m_handle)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		 {	
                	 NpSubDevice subDevice = device.ptzList.get(0);
    				 m_serverMgr.PTZUpRight(subDevice.id, enable);
    			 }   
        	}
		}
	}

	/**
	 * Home is sent only when enable is true, so a release call with false does nothing.
	 */
	public void PTZHome(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null)
		{
          	 // The home command takes no enable flag, unlike the move, zoom and focus commands.
          	 if (enable && 0!=m_handle && (int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		 {	
                	 NpSubDevice subDevice = device.ptzList.get(0);
    				 m_serverMgr.PTZHome(subDevice.id);
    			 }   
        	}
        }
	}

	public void PTZZoomTele(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null && 0!=m_handle)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		 {	
                	 NpSubDevice subDevice = device.ptzList.get(0);
    				 m_serverMgr.PTZZoomTele(subDevice.id, enable);
    			 }   
        	}
    	}
	}

	public void PTZZoomWide(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null && 0!=m_handle)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		 {	
                	 NpSubDevice subDevice = device.ptzList.get(0);
    				 m_serverMgr.PTZZoomWide(subDevice.id, enable);
    			 }   
        	}
    	}
	}

	public void PTZFocusNear(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null && 0 != m_handle)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		 {	
                	 NpSubDevice subDevice = device.ptzList.get(0);
    				 m_serverMgr.PTZFocusNear(subDevice.id, enable);
    			 }   
        	}
    	}
	}

	public void PTZFocusFar(int chIndex, boolean enable) 
	{
    	if(0==m_handle)
        {
            return;
        }
		RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
		if(cam != null && 0 != m_handle)
		{
          	 if ((int)cam.m_camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get((int)cam.m_camID);
                 if (device != null && device.ptzList.size() !=0 )
        		 {	
                	 NpSubDevice subDevice = device.ptzList.get(0);
    				 m_serverMgr.PTZFocusFar(subDevice.id, enable);
    			 }   
        	}
    	}
	}


    /**
     * Turns audio on for a channel; returns 0 when it was already on and Np_Result_FAILED for an
     * unknown channel.
     */
    public int LiveView_SetAudioOn_Java(int chIndex)
    {
       RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
       if (cam != null)
       {
          if (cam.m_audioState == camAudioState.camAudio_Off)
          {
             // The state becomes On before the player call, so it stays On even when the call
             // below fails or cannot be made.
             cam.m_audioState = camAudioState.camAudio_On;
             int ret = NpDefine.Np_Result_FAILED;
             if (m_lvPlayer != null && cam.m_session != 0)
             {
                // The device index is the session minus one; session 3 means device 2.
                int camID = (int)cam.m_session - 1;
                if (camID < m_deviceGroup.camera.size())
                {
                   NpDevice device = m_deviceGroup.camera.get(camID);
                   if (device != null)
                   {
                      // Audio is selected by the device's first sensor ID.
                      ret = m_lvPlayer.SetAudioOn(device.sensorList.get(0).id);
                   }
                }
             }
             return ret;
          }
          else if (cam.m_audioState == camAudioState.camAudio_On)
          {
             // Already on needs no player call.
             return 0;
          }
       }
       return NpDefine.Np_Result_FAILED;
    }
    
    /**
     * Turns audio off for a channel; returns 0 when it was already off.
     */
    public int LiveView_SetAudioOff_Java(int chIndex)
    {
        RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
        if (cam != null)
        {
        	if(cam.m_audioState == camAudioState.camAudio_On)
        	{
        		cam.m_audioState = camAudioState.camAudio_Off;
	            int ret = NpDefine.Np_Result_FAILED;
	            if (m_lvPlayer != null)
	            {
	            	// The player's audio-off call takes no camera, and unlike the audio-on path no
	            	// session is checked here.
	            	ret = m_lvPlayer.SetAudioOff();
	            }
	            return ret;
        	}
        	else if(cam.m_audioState == camAudioState.camAudio_Off)
        	{
        		return 0;
        	}
        }
        return NpDefine.Np_Result_FAILED;
    }
    
    /**
     * Lists every non-null device as "id,CameraDisConnect;" and counts them, for example two
     * devices give "0,CameraDisConnect;1,CameraDisConnect;" with count 2.
     */
    public void GetCameraInfo(CameraInfoClass info)
    {
       info.cameraInfo = "";
       info.cameraCount = 0;
       // In playback mode devices are listed by their centralID, otherwise by their index in the
       // camera list.
       if (m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK)
       {
          for (int i = 0; i < m_deviceGroup.camera.size(); i++)
          {
             NpDevice device = m_deviceGroup.camera.get(i);
             if (device != null)
             {
                info.cameraCount++;
                info.cameraInfo += Integer.toString(device.id.centralID) + ",CameraDisConnect;";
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
                info.cameraCount++;
                info.cameraInfo += Integer.toString(i) + ",CameraDisConnect;";
             }
          }
       }
    }
    
    public String GetCameraName(int chIndex)
    {
       String camName = "";
       RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
       if (cam != null)
       {
          camName = GetCameraName(cam.m_camID);
       }
       return camName;
    }
    
    /**
     * Looks up a device name from a camera ID, or returns an empty string when there is no such
     * device.
     */
    public String GetCameraName(long camID)
    {
       NpDevice device = null;
       String camName = new String("");
       // Playback mode matches the ID against centralID; the other types use it as the list index,
       // the same split as GetCameraInfo.
       if (m_serverType == ServerManager.NpServerType.MAINCONSOLE_PLAYBACK)
       {
          for (int i = 0; i < m_deviceGroup.camera.size(); i++)
          {
             NpDevice cam = m_deviceGroup.camera.get(i);
             if ((int)camID == cam.id.centralID)
             {
                device = cam;
                break;
             }
          }
       }
       else if ((int)camID < m_deviceGroup.camera.size())
       {
          device = m_deviceGroup.camera.get((int)camID);
       }
       if (device != null)
       {
          camName += new String(device.name);
       }
       return camName;
    } 
   
    public int GetCameraChIndex(long camID)
    {
       return m_remoteCamMgr.GetCameraChIndex(camID);
    }
    
    public camConnectState GetCameraConnectState(long camID)
    {
       return m_remoteCamMgr.GetCameraConnectState(camID);
    }
    
    /**
     * Fills ptzCab from the server's capability bits for the camera's first PTZ sub-device and
     * returns the server result.
     */
    private int GetPTZCapability(long camID, PTZCapability ptzCab)
    {
       int ret = NpDefine.Np_Result_FAILED;
       // Defaults are set first, so on any failure, or for a camera without PTZ, the caller still
       // gets a complete object.
       ptzCab.ResetToDefault();
       if (m_handle != 0 && (int)camID < m_deviceGroup.camera.size())
       {
          NpDevice device = m_deviceGroup.camera.get((int)camID);
          if (device != null && !device.ptzList.isEmpty())
          {
             NpPTZCapability npCab = new NpPTZCapability();
             ret = m_serverMgr.GetPTZCapability(device.ptzList.get(0).id,npCab);
             if (ret == 0)
             {
                // capability masks: pan, tilt, zoom, focus, preset, home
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
    
    /**
     * Returns the capability cached at connect time, but only for a Running camera; null
     * otherwise.
     */
    public PTZCapability GetPTZCapability(int chIndex)
    {
       RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
       if (cam != null && camConnectState.camState_Running == cam.m_connectState)
       {
          return cam.m_ptzCap;
       }
       return null;
    }

    /**
     * Returns 0 for an unknown channel, no session or no player.
     */
    public double GetSessionBitrate(int chIndex)
    {
       RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
       if (cam != null)
       {
          double ret = 0;
          if (m_lvPlayer != null && cam.m_session != 0)
          {
             // Same session-minus-one device lookup as the audio and preset methods.
             int camID = (int)cam.m_session - 1;
             if (camID < m_deviceGroup.camera.size())
             {
             	NpDevice device = m_deviceGroup.camera.get(camID);
                if (device != null)
                {
                   ret = m_lvPlayer.GetCamreaSessionBitrate(device.sensorList.get(0).id);
                }
             }
          }
          return ret;
       }
       return 0;
    }   
        /**
         * Cameras not yet Running report NoRecord even if a recording state has been stored.
         */
        public NpDefine.CameraRecordingState GetCameraRecordingState(int chIndex)
    {
       RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
       if (cam != null && camConnectState.camState_Running == cam.m_connectState)
       {
          return cam.m_recordingState;
       }
       return NpDefine.CameraRecordingState.camRecord_NoRecord;
    }

    /**
     * Cameras that are not Running report Off even if their stored state is On.
     */
    public camAudioState GetCameraAudioState(int chIndex)
    {
       RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
       if (cam != null && camConnectState.camState_Running == cam.m_connectState)
       {
          return cam.m_audioState;
       }
       return camAudioState.camAudio_Off;
    }
    
    /**
     * Unlike the camera-ID overload, an unknown channel gives Error here.
     */
    public camConnectState GetCameraConnectState(int chIndex)
    {
       RemoteCamera cam = m_remoteCamMgr.FindCamera(chIndex);
       if (cam != null)
       {
          return m_remoteCamMgr.GetCameraConnectState(cam.m_camID);
       }
       return camConnectState.camState_Error;
    }

	public int SaveSnapShotImage(String filename, byte[] buffer, int len, int width, int height) 
	{
    	 return m_serverMgr.SaveSnapShotImage(filename, buffer,len,width,height);
	}
	
	/**
	 * Fills profiles with the stream profiles of the channel's first sensor; requires the player
	 * and an attached session.
	 */
	public int GetProfiles(List<com.ralleto.sdk.NpDefine.NpStreamProfile> profiles, int channel_index)
	{
		int ret = NpDefine.Np_Result_FAILED;
		 RemoteCamera camera = m_remoteCamMgr.FindCamera(channel_index);
       
		if (camera != null && m_lvPlayer != null && camera.m_session != 0)
        {
			int camID = (int)camera.m_session - 1;
            if (camID <  m_deviceGroup.camera.size())
            {
               NpDevice device = m_deviceGroup.camera.get(camID);
               if (device != null)
               {
                  NpID device_session_id = device.sensorList.get(0).id;
                  ret =  m_serverMgr.GetProfiles(profiles, device_session_id);
               }
            }
         }
        return ret;
	}

    /**
     * The time is converted field by field to the SDK's date type before the request.
     */
    public int  AddImageWaterMark(String filename,Date time,String cameraname)
    {
    	    NpDateTime npdateTime = ConvertNpDateTime(time);
    	    return  m_serverMgr.AddImageWaterMark(filename,npdateTime,cameraname);   	
    }
    
    
    
    /**
     * The preset and patrol methods share one lookup: the channel needs a camera, the player and a
     * session; the device is session minus one; the first PTZ sub-device ID is passed on. Any
     * missing step returns Np_Result_FAILED (false for isSupportPatrol).
     */
    public int goPreset(NpPTZPreset preset, int channel_index) 
	{
    	int ret = NpDefine.Np_Result_FAILED;
		 RemoteCamera camera = m_remoteCamMgr.FindCamera(channel_index);
      
		if (camera != null && m_lvPlayer != null && camera.m_session != 0)
        {
			int camID = (int)camera.m_session - 1;
            if (camID <  m_deviceGroup.camera.size())
            {
               NpDevice device = m_deviceGroup.camera.get(camID);
               if (device != null && device.ptzList.size() != 0)
               {
                  NpID device_session_id = device.ptzList.get(0).id;
                  ret = m_serverMgr.PresetGo(device_session_id, preset);
               }
            }
         }
        return ret;
	}
    
    /**
     * Same channel, session and PTZ lookup as goPreset; only the server request differs.
     */
    public int setPreset(NpPTZPreset preset, int channel_index)
	{
    	int ret = NpDefine.Np_Result_FAILED;
		 RemoteCamera camera = m_remoteCamMgr.FindCamera(channel_index);
      
		if (camera != null && m_lvPlayer != null && camera.m_session != 0)
        {
			int camID = (int)camera.m_session - 1;
            if (camID <  m_deviceGroup.camera.size())
            {
               NpDevice device = m_deviceGroup.camera.get(camID);
               if (device != null && device.ptzList.size() != 0)
               {
                  NpID device_session_id = device.ptzList.get(0).id;
                  ret =  m_serverMgr.PresetSet(device_session_id, preset);
               }
            }
         }
        return ret;
	}
    
    /**
     * The list passed in is filled by the server call; it is left untouched when the lookup fails.
     */
    public int getPresets(NpPTZPresetList presets, int channel_index)
	{
        int ret = NpDefine.Np_Result_FAILED;
		 RemoteCamera camera = m_remoteCamMgr.FindCamera(channel_index);
        
		if (camera != null && m_lvPlayer != null && camera.m_session != 0)
        {
			int camID = (int)camera.m_session - 1;
            if (camID <  m_deviceGroup.camera.size())
            {
               NpDevice device = m_deviceGroup.camera.get(camID);
               if (device != null && device.ptzList.size() != 0)
               {
                  NpID device_session_id = device.ptzList.get(0).id;
                  ret = m_serverMgr.GetPTZPreset(presets, device_session_id);
               }
            }
         }
        return ret;
	}

    /**
     * Returns false, not an error code, when the channel cannot be resolved.
     */
    public boolean isSupportPatrol(int channel_index)
	{
    	boolean is_support = false;
		RemoteCamera camera = m_remoteCamMgr.FindCamera(channel_index);
        
		if (camera != null && m_lvPlayer != null && camera.m_session != 0)
        {
			int camID = (int)camera.m_session - 1;
            if (camID <  m_deviceGroup.camera.size())
            {
               NpDevice device = m_deviceGroup.camera.get(camID);
               if (device != null && device.ptzList.size() != 0)
               {
                  NpID device_session_id = device.ptzList.get(0).id;
                  is_support = m_serverMgr.IsSupportPatrol(device_session_id);
               }
            }
         }
       return is_support;
	}
    
    public int clearPreset(NpPTZPreset preset, int channel_index) {
		int ret = NpDefine.Np_Result_FAILED;
			 RemoteCamera camera = m_remoteCamMgr.FindCamera(channel_index);
	        
			if (camera != null && m_lvPlayer != null && camera.m_session != 0)
	        {
				int camID = (int)camera.m_session - 1;
	            if (camID <  m_deviceGroup.camera.size())
	            {
	               NpDevice device = m_deviceGroup.camera.get(camID);
	               if (device != null && device.ptzList.size() != 0)
	               {
	                  NpID device_session_id = device.ptzList.get(0).id;
	                  ret = m_serverMgr.PresetClear(device_session_id, preset);
	               }
	            }
	         }
	        return ret;
		}
    
    public int getPresetType(NpPTZPresetType type, int channel_index)
	{
    	int ret = NpDefine.Np_Result_FAILED;
		 RemoteCamera camera = m_remoteCamMgr.FindCamera(channel_index);
      
		if (camera != null && m_lvPlayer != null && camera.m_session != 0)
        {
			int camID = (int)camera.m_session - 1;
            if (camID <  m_deviceGroup.camera.size())
            {
               NpDevice device = m_deviceGroup.camera.get(camID);
               if (device != null && device.ptzList.size() != 0)
               {
                  NpID device_session_id = device.ptzList.get(0).id;
                  ret = m_serverMgr.GetPTZPresetType(type, device_session_id);
               }
            }
         }
        return ret;
    }
	
    public int setPTZPatrolInfo(NpPTZPatrol info, int channel_index) {
			int ret = NpDefine.Np_Result_FAILED;
			 RemoteCamera camera = m_remoteCamMgr.FindCamera(channel_index);
	        
			if (camera != null && m_lvPlayer != null && camera.m_session != 0)
	        {
				int camID = (int)camera.m_session - 1;
	            if (camID <  m_deviceGroup.camera.size())
	            {
	               NpDevice device = m_deviceGroup.camera.get(camID);
	               if (device != null && device.ptzList.size() != 0)
	               {
	                  NpID device_session_id = device.ptzList.get(0).id;
	                  ret = m_serverMgr.SetPTZPatrolInfo(info, device_session_id);
	               }
	            }
	         }
	        return ret;
		}
	
	public int getPTZPatrolInfo(NpPTZPatrol info, int channel_index) {
		int ret = NpDefine.Np_Result_FAILED;
			 RemoteCamera camera = m_remoteCamMgr.FindCamera(channel_index);
	        
			if (camera != null && m_lvPlayer != null && camera.m_session != 0)
	        {
				int camID = (int)camera.m_session - 1;
	            if (camID <  m_deviceGroup.camera.size())
	            {
	               NpDevice device = m_deviceGroup.camera.get(camID);
	               if (device != null && device.ptzList.size() != 0)
	               {
	                  NpID device_session_id = device.ptzList.get(0).id;
	                  ret = m_serverMgr.GetPTZPatrolInfo(info, device_session_id);
	               }
	            }
	         }
	        return ret;
	}
    
    public int enablePatrol(int channel_index, boolean is_enable)
	{
    	int ret = NpDefine.Np_Result_FAILED;
		 RemoteCamera camera = m_remoteCamMgr.FindCamera(channel_index);
        
		if (camera != null && m_lvPlayer != null && camera.m_session != 0)
        {
			int camID = (int)camera.m_session - 1;
            if (camID <  m_deviceGroup.camera.size())
            {
               NpDevice device = m_deviceGroup.camera.get(camID);
               if (device != null && device.ptzList.size() != 0)
               {
                  NpID device_session_id = device.ptzList.get(0).id;
                  ret = m_serverMgr.EnablePatrol(device_session_id, is_enable);
               }
            }
         }
        return ret;
	}
   
    /**
     * Builds the input list on first use, IO boxes first and then cameras, so an index follows
     * that order: one box with 2 inputs and a camera with 1 give indices 0 and 1 for the box and 2
     * for the camera.
     */
    public Vector<NpSubDevice> GetDIDeviceList()
    {
        
        // Only an empty list is rebuilt, so with no inputs at all the scan runs again on every
        // call.
        if (m_diDeviceList.size() == 0)
        {
            int ioBoxCount = m_deviceGroup.IOBox.size();
            for (int i = 0; i < ioBoxCount; i++)
            {
                int ioSize = m_deviceGroup.IOBox.get(i).digitalInputs.size();
                for (int index = 0; index < ioSize; index++)
                {
                    m_diDeviceList.add(m_deviceGroup.IOBox.get(i).digitalInputs.get(index));
                }
                
            }
            
            int cameraCount = m_deviceGroup.camera.size();
            for (int i = 0; i < cameraCount; i++)
            {
                int ioSize = m_deviceGroup.camera.get(i).digitalInputs.size();
                for (int index = 0; index < ioSize; index++)
                {
                    m_diDeviceList.add(m_deviceGroup.camera.get(i).digitalInputs.get(index));
                }
                
            }
        }
        
        return m_diDeviceList;
    }
    
    /**
     * Same lazy build and ordering as GetDIDeviceList, for outputs.
     */
    public Vector<NpSubDevice> GetDODeviceList()
    {
        if (this.m_doDeviceList.size() == 0)
        {
            int ioBoxCount = m_deviceGroup.IOBox.size();
            for (int i = 0; i < ioBoxCount; i++)
            {
                int ioSize = m_deviceGroup.IOBox.get(i).digitalOutputs.size();
                for (int index = 0; index < ioSize; index++)
                {
                    m_doDeviceList.add(m_deviceGroup.IOBox.get(i).digitalOutputs.get(index));
                }

            }

            int cameraCount = m_deviceGroup.camera.size();
            for (int i = 0; i < cameraCount; i++)
            {
                int ioSize = m_deviceGroup.camera.get(i).digitalOutputs.size();
                for (int index = 0; index < ioSize; index++)
                {
                    m_doDeviceList.add(m_deviceGroup.camera.get(i).digitalOutputs.get(index));
                }
            }
        }
        return m_doDeviceList;
    }
    
    /**
     * Finds the output by centralID and localID, asks the server for a privilege mask, and tests
     * the bit at the output's position inside its own device's output list.
     */
    public boolean GetDOPrivilege(NpID io_id)
    {
        // The server call writes its value into this reference; it starts at 0.
        final AtomicReference<Long> atomprivilege = new AtomicReference<Long>();
        long privilege = 0;
        atomprivilege.set(privilege);
        for(int i = 0;i<m_deviceGroup.IOBox.size();i++)
        {
            for(int j = 0;j<m_deviceGroup.IOBox.get(i).digitalOutputs.size();j++)
            {
                if(m_deviceGroup.IOBox.get(i).digitalOutputs.get(j).id.centralID == io_id.centralID && m_deviceGroup.IOBox.get(i).digitalOutputs.get(j).id.localID == io_id.localID)
                {
                   m_serverMgr.GetDOPrivilege(io_id,atomprivilege);
                   privilege = atomprivilege.get().longValue();
                   // The bit position is the output's index within its device: index 2 gives mask
                   // 4, and a privilege of 5 (binary 101) gives 5 & 4 = 4, so true.
                   long mask = 1 << j;
                   int result =  (int)(privilege&mask);
                   if(result > 0)
                       return true;
                   else
                       return false;
                }
            }
        }
        // Camera outputs are checked only when no IO box output matched.
        for(int i = 0;i<m_deviceGroup.camera.size();i++)
        {
            for(int j = 0;j<m_deviceGroup.camera.get(i).digitalOutputs.size();j++)
            {
                if(m_deviceGroup.camera.get(i).digitalOutputs.get(j).id.centralID == io_id.centralID && m_deviceGroup.camera.get(i).digitalOutputs.get(j).id.localID == io_id.localID)
                {
                   m_serverMgr.GetDOPrivilege(io_id,atomprivilege);
                   privilege = atomprivilege.get().longValue();
                   long mask = 1 << j;
                   int result =  (int)(privilege&mask);
                   if(result > 0)
                       return true;
                   else
                       return false;
                }
            }
        }
        return false;
    }
    
    /**
     * Sets one output, addressed by its index in the cached output list; fails when the list is
     * empty.
     */
    public int ControlDigitalOutput(int dodevice_index,int enable)
    {
        int ret = NpDefine.Np_Result_FAILED;
        if (m_doDeviceList.size() != 0)
        {
             // An index outside the list makes Vector.get throw ArrayIndexOutOfBoundsException.
             ret = m_serverMgr.ControlDigitalOutput(m_doDeviceList.get(dodevice_index).id, enable);
        }
        return ret;
    }
    
    /**
     * The index addresses the cached input list, which is filled at connect time.
     */
    public int GetDIStatus(int di_index,NpDIOStatus diostatus)
    {
         return m_serverMgr.GetDIOStatus(m_diDeviceList.get(di_index).id,diostatus);
    }
    
    /**
     * Outputs use the same status request as inputs.
     */
    public int GetDOStatus(int do_index,NpDIOStatus diostatus)
    {
        return m_serverMgr.GetDIOStatus(m_doDeviceList.get(do_index).id,diostatus);
    }



	/**
	 * Connects with the mapped server type and, on success, reloads the devices, rebuilds the I/O
	 * lists and sets _handle to 1.
	 */
	private int Create_Handle_Java(int serverType,String userName,String passwd,String ipAddress,long port)
	{      
	      int ret = NpDefine.Np_Result_FAILED;
	      ServerManager.NpServerType type = null;
	      // Maps the applet's server type code onto the SDK enum; an unknown code leaves type
	      // null.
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
	      // With no type, no connection is tried and Np_Result_FAILED is returned.
	      default:
	         break;
	      }
	      if (type != null)
	      {
	         // Cleared before connecting, so a caller copying _handle after a failure gets 0.
	         _handle = 0;
	         ret = m_serverMgr.ConnectServer(type, ipAddress, port, userName, passwd);
	         if (ret == 0)
	         {
	            // A new group replaces the old one, so indices from a previous connection are not
	            // carried over.
	            m_deviceGroup = new NpDeviceGroup();
	            m_serverMgr.GetCameraDeviceList(m_deviceGroup);
	            // The digital input and output lists are built again from the new device group.
	            m_diDeviceList.clear();
	            m_doDeviceList.clear();
	            GetDIDeviceList();
	            GetDODeviceList();
	            // Set only after the device and I/O lists are ready, so a nonzero handle means
	            // they are loaded.
	            _handle = 1;
	            m_serverType = type;
	         }
	      }
	      return ret;
	}


	/**
	 * Disconnects the one server manager; the server type and _handle are reset only when the
	 * disconnect succeeds.
	 */
	private int Destroy_Handle_Java(long handle)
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
	    * Creates the player through the server manager; _lvplayer is 1 only when a player object
	    * came back.
	    */
	   private int LiveView_CreatePlayer_Java(long handle)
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
	   
	   /**
	    * Destroys the player and empties the adaptor list, since the adaptors served that player's
	    * sessions.
	    */
	   private int LiveView_DestroyPlayer_Java(long lvPlayer)
	   {
	      int ret = NpDefine.Np_Result_FAILED;
	      if (lvPlayer != 0 && m_lvPlayer != null)
	      {
	         m_serverMgr.DestroyLiveViewPlayer(m_lvPlayer);
	         m_lvPlayer = null;
	         // The adaptors are dropped together with the player, so a later player starts with an
	         // empty list.
	         SDKCameraAdaptors.clear();
	         ret = 0;
	    	 _lvplayer = 0;
	      }
	      return ret;	   
	   }
   
	   /**
	    * Detaches one session from the player and removes its adaptor; returns Np_Result_FAILED
	    * for session 0 or a missing player.
	    */
	   private int LiveView_DetachSession_Java(long lvPlayer,long session)
	   {
	      int ret = NpDefine.Np_Result_FAILED;
	      if (lvPlayer != 0 && m_lvPlayer != null && session != 0)
	      {
	         // Reverses the attach encoding: session 3 means device 2.
	         int camID = (int)session - 1;
	         if (camID < m_deviceGroup.camera.size())
	         {
	            NpDevice device = m_deviceGroup.camera.get(camID);
	            if (device != null)
	            {
	            	// Cleared before the detach whatever its result.
	            	_stSession = 0;
	                 ret = m_lvPlayer.DetachCameraSession(device.sensorList.get(0).id);
	                 if (ret == 0)
	                 {
	                    // The adaptor is removed by the device index, the same value it was
	                    // created with.
	                    SDKCameraAdaptor.RemoveAdaptor(SDKCameraAdaptors, camID);
	                 }
	            }
	         }
	      }
	      return ret;
	   }
	   /**
	    * Attaches a camera's first sensor to the player with the given profile and BGR24 frames,
	    * using a new adaptor that refers back to this client.
	    */
	   private int LiveView_AttachSession_Java(long lvPlayer,long cameraID,com.ralleto.sdk.NpDefine.NpStreamProfile profile)
	   {
	      int ret = NpDefine.Np_Result_FAILED;
	      if (lvPlayer != 0 && m_lvPlayer != null && (int)cameraID < m_deviceGroup.camera.size())
	      {
	    	  NpDevice device = m_deviceGroup.camera.get((int)cameraID);
	    	  if (device != null)
	    	  {
	    		 // Session is camera ID + 1 so that 0 can mean "no session"; camera 0 gets session
	    		 // 1.
	    		 _stSession = cameraID + 1;
                 SDKCameraAdaptor camAdpator = new SDKCameraAdaptor(cameraID, this);
                 // The adaptor is stored before the attach and removed again when the attach
                 // fails, so the list holds only attached sessions.
                 SDKCameraAdaptors.add(camAdpator);
                 ret = m_lvPlayer.AttachCameraSession(device.sensorList.get(0).id, profile,
                       com.ralleto.sdk.NpDefine.NpPixelFormat.BGR24, null, camAdpator);
                 if (ret != 0)
                 {
                    SDKCameraAdaptors.remove(camAdpator);
                 }
	    	  }
	      }
	      return ret;
	   }
	   
	   /**
	    * Copies Calendar fields into NpDateTime; the month is Calendar's zero-based month (January
	    * is 0), and ConvertDate reads it back the same way.
	    */
	   private NpDateTime ConvertNpDateTime(Date dateTime)
	   {
	      NpDateTime npDateTime = new NpDateTime();
	      Calendar calendar = Calendar.getInstance();
	      calendar.setTime(dateTime);
	      npDateTime.m_year = calendar.get(Calendar.YEAR);
	      // Left zero-based, so a round trip through ConvertDate gives the same month.
	      npDateTime.m_month = calendar.get(Calendar.MONTH);
	      npDateTime.m_day = calendar.get(Calendar.DAY_OF_MONTH);
	      npDateTime.m_hour = calendar.get(Calendar.HOUR_OF_DAY);
	      npDateTime.m_minute = calendar.get(Calendar.MINUTE);
	      npDateTime.m_second = calendar.get(Calendar.SECOND);
	      npDateTime.m_milliSecond = calendar.get(Calendar.MILLISECOND);
	      return npDateTime;
	   }
	   
	   /**
	    * Rebuilds a Date in the default time zone from an NpDateTime filled by ConvertNpDateTime
	    * or by onEventArrival.
	    */
	   private Date ConvertDate(NpDateTime dateTime)
	   {
	    Calendar calendar = Calendar.getInstance();
	    calendar
	    .set(dateTime.m_year, dateTime.m_month, dateTime.m_day,
	        dateTime.m_hour, dateTime.m_minute, dateTime.m_second);
	    // The six-field set keeps the milliseconds of the current time from getInstance, so they
	    // have to be set separately.
	    calendar.set(Calendar.MILLISECOND, dateTime.m_milliSecond);
	    return calendar.getTime();
	   }
    /**
     * Event entry point from the server manager: packs the fields into an NpEvent, finds the
     * source camera, and passes a log item to EventCallback.
     */
    public void onEventArrival(
       int year,int month,int day,int hour,int minute,int second,int milliSecond
       ,int eventID,int centralID,int localID,String auxiliaryCode,String description)
    {
       NpEvent evt = new NpEvent();
       evt.occurTime.m_year = year;
       evt.occurTime.m_month = month;
       evt.occurTime.m_day = day;
       evt.occurTime.m_hour = hour;
       evt.occurTime.m_minute = minute;
       evt.occurTime.m_second = second;
       evt.occurTime.m_milliSecond = milliSecond;
       evt.evnetID = eventID;
       evt.sourceID.centralID = centralID;
       evt.sourceID.localID = localID;
       evt.auxiliaryCode = auxiliaryCode;
       evt.description = description;
   
       // The source is matched against each camera's first sensor by centralID and localID; -1
       // means no camera matched.
       int sourceID = -1;
       for (int i = 0; i < m_deviceGroup.camera.size(); i++)
       {
          NpDevice cam = m_deviceGroup.camera.get(i);
          if (cam.sensorList.size() > 0)
          {
             NpSubDevice sensor = cam.sensorList.get(0);
             if (sensor.id.centralID == evt.sourceID.centralID && sensor.id.localID == evt.sourceID.localID)
             {
                sourceID = i;
                break;
             }
          }
       }
       
       // The time fields are sent as they arrived, so they are read with Calendar's zero-based
       // month.
       Date occurTime = ConvertDate(evt.occurTime);
       this.EventCallback(new Np_EventLogItem(sourceID, occurTime, evt.evnetID, new String(evt.auxiliaryCode), new String(evt.description)));
    }
    
    
    /**
     * Maps the metadata source to a camera index the same way as onEventArrival and stores the
     * item in the camera manager.
     */
    public void onMetadataArrival(int centralID,int localID,boolean isUseDefaultRect, int topLeftX, int topLeftY, int bottomRightX, int bottomRightY, int codePage, int textDataLen, byte[] textData)
    {
       int sourceID = -1;
       for (int i = 0; i < m_deviceGroup.camera.size(); i++)
       {
          NpDevice cam = m_deviceGroup.camera.get(i);
          if (cam.sensorList.size() > 0)
          {
             NpSubDevice sensor = cam.sensorList.get(0);
             if (sensor.id.centralID == centralID && sensor.id.localID == localID)
             {
                sourceID = i;
                break;
             }
          }
       }
       // Metadata whose source matches no camera is stored with index -1.
       m_remoteCamMgr.SetCameraMetadata(new Np_MetadataItem(sourceID, isUseDefaultRect, topLeftX,topLeftY,bottomRightX,bottomRightY,codePage,textDataLen,textData));
    }

}
