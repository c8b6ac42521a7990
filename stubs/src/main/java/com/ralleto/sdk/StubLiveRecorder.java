package com.ralleto.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in (see JniInterface): the live side of the recorder that JniInterface plays in-process.
 * It holds the connections, and with them the data file that a connection serves; StubArchive
 * reaches a connection's data through getConnection. The recorder serves what its data file,
 * recorder.properties beside this class, holds: the server, the accounts, the cameras
 * (StubCamera) and the metadata sources. Calls return 0 on success and 4 otherwise.
 */
class StubLiveRecorder 
{
	/** One logged-in connection, known by its server handle. */
	static class Connection
	{
		long                        m_Handle;
		ServerManager.NpServerType  m_Type;
		String                      m_UserName;
		/** The data file this connection serves (recorder.properties); StubArchive reads its own keys here. */
		Properties                  m_Properties;
		boolean                     m_DOPrivilege;
		StubSubscription            m_Events;
		StubSubscription            m_Metadata;
	}

	/** When the recorder started: motion and lost connections keep their cadence from here. */
	static final long  s_StartTime = System.currentTimeMillis();

	private static Properties                 s_Properties;
	private static List<StubCamera>           s_Cameras;
	/** When the recorder is out of reach (server.outage), read once as the cameras' cadences are. */
	private static final long[]               s_Outage = StubCamera.cadence(getProperties().getProperty("server.outage"));

	/** Whether the recorder is out of reach now, as server.outage gives it: no logins, no frames. */
	static boolean inOutage(long now)
	{
		return StubCamera.inCadence(s_Outage, s_StartTime, now);
	}
	private static final AtomicLong           s_NextHandle = new AtomicLong(1);
	private static final Map<Long, Connection>      s_Connections = new HashMap<Long, Connection>();
	private static final Map<Long, StubLivePlayer>  s_Players = new HashMap<Long, StubLivePlayer>();

	/** The data file, recorder.properties beside this class, loaded once. */
	static synchronized Properties getProperties()
	{
		if (s_Properties == null)
		{
			Properties properties = new Properties();
			try (InputStream in = StubLiveRecorder.class.getResourceAsStream("recorder.properties"))
			{
				if (in != null)
				{
					properties.load(in);
				}
			}
			catch (IOException e)
			{
			}
			s_Properties = properties;
		}
		return s_Properties;
	}

	/** The recorder's cameras, camera.<n> of the data file in order. */
	static synchronized List<StubCamera> getCameras()
	{
		if (s_Cameras == null)
		{
			List<StubCamera> cameras = new ArrayList<StubCamera>();
			for (int n = 0; ; n++)
			{
				StubCamera camera = StubCamera.load(getProperties(), n);
				if (camera == null)
				{
					break;
				}
				cameras.add(camera);
			}
			s_Cameras = Collections.unmodifiableList(cameras);
		}
		return s_Cameras;
	}

	/** A new handle, never 0. */
	static long newHandle()
	{
		return s_NextHandle.getAndIncrement();
	}

	/** The connection that serverHandle names, or null when there is none (StubArchive uses this). */
	static synchronized Connection getConnection(long serverHandle)
	{
		return s_Connections.get(Long.valueOf(serverHandle));
	}

	/** The camera that id names (the device, its sensor or its PTZ unit), or null. */
	static StubCamera findCamera(NpID id)
	{
		for (StubCamera camera : getCameras())
		{
			if (id != null && camera.isCamera(id))
			{
				return camera;
			}
		}
		return null;
	}

	/** The camera whose input or output id names, or null. */
	private static StubCamera findIOCamera(NpID id)
	{
		for (StubCamera camera : getCameras())
		{
			if (id != null && camera.findIO(id) != null)
			{
				return camera;
			}
		}
		return null;
	}

	/** Whether io is on; an input wired to an output (camera.<m>.output.<j>) follows that output. */
	static boolean isOn(StubCamera.IO io)
	{
		if (io.m_WiredTo != null)
		{
			String[] parts = io.m_WiredTo.trim().split("\\.");
			return getCameras().get(Integer.parseInt(parts[1])).m_Outputs.get(Integer.parseInt(parts[3])).m_On;
		}
		return io.m_On;
	}

	private static synchronized StubLivePlayer getPlayer(long player)
	{
		return s_Players.get(Long.valueOf(player));
	}

	// Connection

	static int ConnectServer(ServerManager.NpServerType type, String ipAddress, long port, String userName, String passwd, AtomicReference<Long> serverHandle)
	{
		Properties p = getProperties();
		if (inOutage(System.currentTimeMillis()) || type == null || ipAddress == null || !ipAddress.trim().equals(p.getProperty("server.address", "").trim()) 
				|| !String.valueOf(port).equals(p.getProperty("server.port", "").trim()))
		{
			return 4;
		}
		for (int n = 0; p.getProperty("account." + n + ".user") != null; n++)
		{
			if (p.getProperty("account." + n + ".user").equals(userName) && p.getProperty("account." + n + ".password", "").equals(passwd))
			{
				Connection connection = new Connection();
				connection.m_Handle = newHandle();
				connection.m_Type = type;
				connection.m_UserName = userName;
				connection.m_Properties = p;
				connection.m_DOPrivilege = Boolean.parseBoolean(p.getProperty("account." + n + ".doPrivilege", "false").trim());
				synchronized (StubLiveRecorder.class)
				{
					s_Connections.put(Long.valueOf(connection.m_Handle), connection);
				}
				serverHandle.set(Long.valueOf(connection.m_Handle));
				return 0;
			}
		}
		return 4;
	}

	/** Ends the connection with its subscriptions and its live players. */
	static int DisconnectServer(long serverHandle)
	{
		Connection connection;
		List<StubLivePlayer> players = new ArrayList<StubLivePlayer>();
		synchronized (StubLiveRecorder.class)
		{
			connection = s_Connections.remove(Long.valueOf(serverHandle));
			if (connection == null)
			{
				return 4;
			}
			for (StubLivePlayer player : new ArrayList<StubLivePlayer>(s_Players.values()))
			{
				if (player.m_ServerHandle == serverHandle)
				{
					s_Players.remove(Long.valueOf(player.m_Handle));
					players.add(player);
				}
			}
		}
		UnsubscribeEvent(connection);
		UnsubscribeMetadata(connection);
		for (StubLivePlayer player : players)
		{
			player.detachAll();
		}
		return 0;
	}

	static int GetServerInfo(long serverHandle, NpServerInfo info)
	{
		Connection connection = getConnection(serverHandle);
		if (connection == null)
		{
			return 4;
		}
		Properties p = connection.m_Properties;
		info.serverType = p.getProperty("server.type", "");
		info.serverVersion = p.getProperty("server.version", "");
		info.modelType = p.getProperty("server.model", "");
		info.oemName = p.getProperty("server.oem", "");
		info.sessionNumber = Integer.parseInt(p.getProperty("server.sessionNumber", "0").trim());
		info.maximumChannel = Integer.parseInt(p.getProperty("server.maximumChannel", "0").trim());
		info.allowSmartGuard = Integer.parseInt(p.getProperty("server.allowSmartGuard", "0").trim());
		info.allowPOS = Integer.parseInt(p.getProperty("server.allowPOS", "0").trim());
		info.allowCounting = Integer.parseInt(p.getProperty("server.allowCounting", "0").trim());
		info.allowEMap = Integer.parseInt(p.getProperty("server.allowEMap", "0").trim());
		info.dbType = Integer.parseInt(p.getProperty("server.dbType", "0").trim());
		return 0;
	}

	static int GetCameraDeviceList(long serverHandle, NpDeviceGroup group)
	{
		if (getConnection(serverHandle) == null)
		{
			return 4;
		}
		group.camera.clear();
		group.IOBox.clear();
		for (StubCamera camera : getCameras())
		{
			NpDevice device = new NpDevice();
			device.id = new NpID(camera.m_DeviceID);
			device.name = camera.m_Name;
			device.description = camera.m_Description;
			NpSubDevice sensor = new NpSubDevice();
			sensor.id = camera.sensorID();
			sensor.name = camera.m_Name;
			device.sensorList.add(sensor);
			if (camera.m_HasPTZ)
			{
				NpSubDevice ptz = new NpSubDevice();
				ptz.id = camera.ptzID();
				ptz.name = camera.m_Name + " PTZ";
				device.ptzList.add(ptz);
			}
			for (StubCamera.IO io : camera.m_Inputs)
			{
				NpSubDevice input = new NpSubDevice();
				input.id = new NpID(io.m_ID);
				input.name = io.m_Name;
				device.digitalInputs.add(input);
			}
			for (StubCamera.IO io : camera.m_Outputs)
			{
				NpSubDevice output = new NpSubDevice();
				output.id = new NpID(io.m_ID);
				output.name = io.m_Name;
				device.digitalOutputs.add(output);
			}
			group.camera.add(device);
		}
		return 0;
	}

	static int GetProfiles(long serverHandle, NpID id, List<NpDefine.NpStreamProfile> profiles)
	{
		StubCamera camera = findCamera(id);
		if (getConnection(serverHandle) == null || camera == null)
		{
			return 4;
		}
		profiles.clear();
		profiles.addAll(camera.m_Profiles.keySet());
		return 0;
	}

	// Live view

	static int CreateLiveViewPlayer(long serverHandle, LVPlayerInfo info)
	{
		if (getConnection(serverHandle) == null)
		{
			return 4;
		}
		StubLivePlayer player = new StubLivePlayer(newHandle(), serverHandle);
		synchronized (StubLiveRecorder.class)
		{
			s_Players.put(Long.valueOf(player.m_Handle), player);
		}
		info.SetHandleValue(player.m_Handle);
		return 0;
	}

	static int DestroyLiveViewPlayer(LVPlayerInfo info)
	{
		StubLivePlayer player;
		synchronized (StubLiveRecorder.class)
		{
			player = s_Players.remove(Long.valueOf(info.GetHandleValue()));
		}
		if (player == null)
		{
			return 4;
		}
		player.detachAll();
		return 0;
	}

	static int LiveViewAttachSessionExt(long player, NpID id, NpSession session, NpDefine.NpStreamProfile profile, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		StubLivePlayer item = getPlayer(player);
		StubCamera camera = findCamera(id);
		if (item == null || camera == null || session == null || session.m_StreamingHandle == null)
		{
			return 4;
		}
		return item.attach(newHandle(), camera, session, profile, fmt, scale);
	}

	static int LiveViewDetachSession(long player, long session)
	{
		StubLivePlayer item = getPlayer(player);
		return item == null ? 4 : item.detach(session);
	}

	static int LiveViewSetAudioOn(long player, long session)
	{
		StubLivePlayer item = getPlayer(player);
		return item == null ? 4 : item.setAudioOn(session);
	}

	static int LiveViewSetAudioOff(long player)
	{
		StubLivePlayer item = getPlayer(player);
		return item == null ? 4 : item.setAudioOff();
	}

	static double LiveViewGetSessionBitrate(long player, long session)
	{
		StubLivePlayer item = getPlayer(player);
		StubLivePlayer.Session found = item == null ? null : item.find(session);
		return found == null ? 0.0 : found.bitrate();
	}

	static int LiveViewGetScaleSnapShotImage(byte[] image, long player, long session, int pixelFormat, int width, int height)
	{
		StubLivePlayer item = getPlayer(player);
		return item == null ? 4 : item.getScaleSnapShot(image, session, pixelFormat, width, height);
	}

	static int LiveViewSaveSnapShotOriginalImage(long player, String filename)
	{
		StubLivePlayer item = getPlayer(player);
		return item == null ? 4 : item.saveSnapShotOriginal(filename);
	}

	// PTZ

	/** The camera whose PTZ unit id names, when serverHandle is connected; else null. */
	private static StubCamera ptzCamera(long serverHandle, NpID id)
	{
		StubCamera camera = findCamera(id);
		if (getConnection(serverHandle) == null || camera == null || !camera.m_HasPTZ)
		{
			return null;
		}
		return camera;
	}

	static int GetPTZCapability(long serverHandle, NpID id, NpPTZCapability capability)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		if (camera == null)
		{
			return 4;
		}
		capability.SetValue(0, camera.m_PTZCapability);
		return 0;
	}

	static int PTZMove(long serverHandle, NpID id, int pan, int tilt, boolean enable)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		return camera == null ? 4 : camera.move(pan, tilt, enable);
	}

	static int PTZZoom(long serverHandle, NpID id, int direction, boolean enable)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		return camera == null ? 4 : camera.zoom(direction, enable);
	}

	static int PTZFocus(long serverHandle, NpID id, int direction, boolean enable)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		return camera == null ? 4 : camera.focus(direction, enable);
	}

	static int PTZHome(long serverHandle, NpID id)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		return camera == null ? 4 : camera.home();
	}

	static int GetPTZPreset(long serverHandle, NpID id, NpPTZPresetList presets)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		if (camera == null)
		{
			return 4;
		}
		camera.getPresets(presets);
		return 0;
	}

	static int GetPTZPresetType(long serverHandle, NpID id, NpPTZPresetType type)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		if (camera == null)
		{
			return 4;
		}
		type.m_is_clear_all_preset = camera.m_ClearAllPreset;
		type.m_is_set_preset_by_index = camera.m_PresetByIndex;
		type.m_max_preset_number = camera.m_MaxPreset;
		return 0;
	}

	static int PresetSet(long serverHandle, NpID id, NpPTZPreset preset)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		return camera == null ? 4 : camera.setPreset(preset);
	}

	static int PresetGo(long serverHandle, NpID id, NpPTZPreset preset)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		return camera == null ? 4 : camera.goPreset(preset);
	}

	static int PresetClear(long serverHandle, NpID id, NpPTZPreset preset)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		return camera == null ? 4 : camera.clearPreset(preset);
	}

	static boolean IsSupportPatrol(long serverHandle, NpID id)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		return camera != null && camera.m_SupportPatrol;
	}

	static int GetPTZPatrolInfo(long serverHandle, NpID id, NpPTZPatrol info)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		if (camera == null || !camera.m_SupportPatrol)
		{
			return 4;
		}
		camera.getPatrol(info);
		return 0;
	}

	static int SetPTZPatrolInfo(long serverHandle, NpID id, NpPTZPatrol info)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		if (camera == null || !camera.m_SupportPatrol)
		{
			return 4;
		}
		camera.setPatrol(info);
		return 0;
	}

	static int EnablePatrol(long serverHandle, NpID id, boolean enable)
	{
		StubCamera camera = ptzCamera(serverHandle, id);
		return camera == null ? 4 : camera.enablePatrol(enable);
	}

	// Digital input and output

	static int GetDIOStatus(long serverHandle, NpID id, NpDIOStatus status)
	{
		StubCamera camera = findIOCamera(id);
		if (getConnection(serverHandle) == null || camera == null)
		{
			return 4;
		}
		status.m_is_on = isOn(camera.findIO(id));
		return 0;
	}

	/** The bitmask of the outputs of id's device that the account may switch: all or none. */
	static int GetDOPrivilege(long serverHandle, NpID id, AtomicReference<Long> privilege)
	{
		Connection connection = getConnection(serverHandle);
		StubCamera camera = findIOCamera(id);
		if (connection == null || camera == null)
		{
			return 4;
		}
		privilege.set(Long.valueOf(connection.m_DOPrivilege ? (1L << camera.m_Outputs.size()) - 1 : 0));
		return 0;
	}

	static int ControlDigitalOutput(long serverHandle, NpID id, int enable)
	{
		Connection connection = getConnection(serverHandle);
		StubCamera camera = findIOCamera(id);
		if (connection == null || camera == null || !connection.m_DOPrivilege || !camera.isOutput(camera.findIO(id)))
		{
			return 4;
		}
		camera.findIO(id).m_On = enable != 0;
		return 0;
	}

	// Events and metadata

	static int SubscribeEvent(long serverHandle, EventHandle handle)
	{
		Connection connection = getConnection(serverHandle);
		if (connection == null || handle == null)
		{
			return 4;
		}
		StubSubscription events = new StubSubscription.Events(handle, System.currentTimeMillis());
		synchronized (connection)
		{
			if (connection.m_Events != null)
			{
				connection.m_Events.stop();
			}
			connection.m_Events = events;
		}
		events.start("events");
		return 0;
	}

	static int UnsubscribeEvent(long serverHandle)
	{
		Connection connection = getConnection(serverHandle);
		return connection == null ? 4 : UnsubscribeEvent(connection);
	}

	private static int UnsubscribeEvent(Connection connection)
	{
		synchronized (connection)
		{
			if (connection.m_Events != null)
			{
				connection.m_Events.stop();
				connection.m_Events = null;
			}
		}
		return 0;
	}

	static int SubscribeMetadata(long serverHandle, MetadataHandle handle)
	{
		Connection connection = getConnection(serverHandle);
		if (connection == null || handle == null)
		{
			return 4;
		}
		StubSubscription metadata = new StubSubscription.Metadata(handle, System.currentTimeMillis());
		synchronized (connection)
		{
			if (connection.m_Metadata != null)
			{
				connection.m_Metadata.stop();
			}
			connection.m_Metadata = metadata;
		}
		metadata.start("metadata");
		return 0;
	}

	static int UnsubscribeMetadata(long serverHandle)
	{
		Connection connection = getConnection(serverHandle);
		return connection == null ? 4 : UnsubscribeMetadata(connection);
	}

	private static int UnsubscribeMetadata(Connection connection)
	{
		synchronized (connection)
		{
			if (connection.m_Metadata != null)
			{
				connection.m_Metadata.stop();
				connection.m_Metadata = null;
			}
		}
		return 0;
	}

	static int GetMetadataSourceList(long serverHandle, List<NpMetadataSource> list)
	{
		Connection connection = getConnection(serverHandle);
		if (connection == null)
		{
			return 4;
		}
		list.clear();
		StubSubscription.loadMetadata(connection.m_Properties, list, null);
		return 0;
	}
}
