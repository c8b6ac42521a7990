package com.ralleto.sdk;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in (see JniInterface): the live side of the recorder that JniInterface plays in-process.
 * It holds the connections, and with them the data file that a connection serves; StubArchive
 * reaches a connection's data through getConnection.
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
		java.util.Properties        m_Properties;
	}

	/** The data file, recorder.properties beside this class, loaded once. */
	static synchronized java.util.Properties getProperties()
	{
		if (s_Properties == null)
		{
			java.util.Properties properties = new java.util.Properties();
			try (java.io.InputStream in = StubLiveRecorder.class.getResourceAsStream("recorder.properties"))
			{
				if (in != null)
					properties.load(in);
			}
			catch (java.io.IOException e)
			{
			}
			s_Properties = properties;
		}
		return s_Properties;
	}

	private static java.util.Properties s_Properties;

	/** The connection that serverHandle names, or null when there is none (StubArchive uses this). */
	static Connection getConnection(long serverHandle)
	{
		return null; // TODO stand-in
	}

	static int ConnectServer(ServerManager.NpServerType type, String ipAddress, long port, String userName, String passwd, AtomicReference<Long> serverHandle)
	{
		return 4; // TODO stand-in
	}

	static int DisconnectServer(long serverHandle)
	{
		return 4; // TODO stand-in
	}

	static int GetServerInfo(long serverHandle, NpServerInfo info)
	{
		return 4; // TODO stand-in
	}

	static int GetCameraDeviceList(long serverHandle, NpDeviceGroup group)
	{
		return 4; // TODO stand-in
	}

	static int GetProfiles(long serverHandle, NpID id, List<NpDefine.NpStreamProfile> profiles)
	{
		return 4; // TODO stand-in
	}

	static int CreateLiveViewPlayer(long serverHandle, LVPlayerInfo info)
	{
		return 4; // TODO stand-in
	}

	static int DestroyLiveViewPlayer(LVPlayerInfo info)
	{
		return 4; // TODO stand-in
	}

	static int LiveViewAttachSessionExt(long player, NpID id, NpSession session, NpDefine.NpStreamProfile profile, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		return 4; // TODO stand-in
	}

	static int LiveViewDetachSession(long player, long session)
	{
		return 4; // TODO stand-in
	}

	static int LiveViewSetAudioOn(long player, long session)
	{
		return 4; // TODO stand-in
	}

	static int LiveViewSetAudioOff(long player)
	{
		return 4; // TODO stand-in
	}

	static double LiveViewGetSessionBitrate(long player, long session)
	{
		return 0.0; // TODO stand-in
	}

	static int LiveViewGetScaleSnapShotImage(byte[] image, long player, long session, int pixelFormat, int width, int height)
	{
		return 4; // TODO stand-in
	}

	static int LiveViewSaveSnapShotOriginalImage(long player, String filename)
	{
		return 4; // TODO stand-in
	}

	static int GetPTZCapability(long serverHandle, NpID id, NpPTZCapability capability)
	{
		return 4; // TODO stand-in
	}

	static int PTZMove(long serverHandle, NpID id, int pan, int tilt, boolean enable)
	{
		return 4; // TODO stand-in
	}

	static int PTZZoom(long serverHandle, NpID id, int direction, boolean enable)
	{
		return 4; // TODO stand-in
	}

	static int PTZFocus(long serverHandle, NpID id, int direction, boolean enable)
	{
		return 4; // TODO stand-in
	}

	static int PTZHome(long serverHandle, NpID id)
	{
		return 4; // TODO stand-in
	}

	static int GetPTZPreset(long serverHandle, NpID id, NpPTZPresetList presets)
	{
		return 4; // TODO stand-in
	}

	static int GetPTZPresetType(long serverHandle, NpID id, NpPTZPresetType type)
	{
		return 4; // TODO stand-in
	}

	static int PresetSet(long serverHandle, NpID id, NpPTZPreset preset)
	{
		return 4; // TODO stand-in
	}

	static int PresetGo(long serverHandle, NpID id, NpPTZPreset preset)
	{
		return 4; // TODO stand-in
	}

	static int PresetClear(long serverHandle, NpID id, NpPTZPreset preset)
	{
		return 4; // TODO stand-in
	}

	static boolean IsSupportPatrol(long serverHandle, NpID id)
	{
		return false; // TODO stand-in
	}

	static int GetPTZPatrolInfo(long serverHandle, NpID id, NpPTZPatrol info)
	{
		return 4; // TODO stand-in
	}

	static int SetPTZPatrolInfo(long serverHandle, NpID id, NpPTZPatrol info)
	{
		return 4; // TODO stand-in
	}

	static int EnablePatrol(long serverHandle, NpID id, boolean enable)
	{
		return 4; // TODO stand-in
	}

	static int GetDIOStatus(long serverHandle, NpID id, NpDIOStatus status)
	{
		return 4; // TODO stand-in
	}

	static int GetDOPrivilege(long serverHandle, NpID id, AtomicReference<Long> privilege)
	{
		return 4; // TODO stand-in
	}

	static int ControlDigitalOutput(long serverHandle, NpID id, int enable)
	{
		return 4; // TODO stand-in
	}

	static int SubscribeEvent(long serverHandle, EventHandle handle)
	{
		return 4; // TODO stand-in
	}

	static int UnsubscribeEvent(long serverHandle)
	{
		return 4; // TODO stand-in
	}

	static int SubscribeMetadata(long serverHandle, MetadataHandle handle)
	{
		return 4; // TODO stand-in
	}

	static int UnsubscribeMetadata(long serverHandle)
	{
		return 4; // TODO stand-in
	}

	static int GetMetadataSourceList(long serverHandle, List<NpMetadataSource> list)
	{
		return 4; // TODO stand-in
	}
}
