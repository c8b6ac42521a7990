package com.ralleto.sdk;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * One connection to a server. It keeps the server handle that ConnectServer returns and reaches
 * the server only through JniInterface; the players and the backup worker it creates use the
 * same JniInterface. Calls return 0 on success and the native code otherwise.
 */
public class ServerManager 
{
	/** The kind of server to log in to. */
	public enum NpServerType
	{
		MAINCONSOLE_LIVEVIEWER,
		MAINCONSOLE_PLAYBACK,
		TITAN
	}

	// Data Members
	private JniInterface  m_Protocol;
	/** 0 while not connected. */
	private long          m_ServerHandle = 0;


	// Constructor
	public ServerManager()
	{
		m_Protocol = new JniInterface();
	}

	// Connection

	public int ConnectServer(NpServerType type, String ipAddress, long port, String userName, String passwd)
	{
		AtomicReference<Long> handle = new AtomicReference<Long>(Long.valueOf(0));
		int ret = m_Protocol.ConnectServer(type, ipAddress, port, userName, passwd, handle);
		if (ret == 0)
		{
			m_ServerHandle = handle.get().longValue();
		}
		return ret;
	}

	public int DisconnectServer()
	{
		int ret = m_Protocol.DisconnectServer(m_ServerHandle);
		if (ret == 0)
		{
			m_ServerHandle = 0;
		}
		return ret;
	}

	public int GetServerInfo(NpServerInfo info)
	{
		return m_Protocol.GetServerInfo(m_ServerHandle, info);
	}

	public int GetCameraDeviceList(NpDeviceGroup group)
	{
		return m_Protocol.GetCameraDeviceList(m_ServerHandle, group);
	}

	public int GetProfiles(List<NpDefine.NpStreamProfile> profiles, NpID id)
	{
		return m_Protocol.GetProfiles(m_ServerHandle, id, profiles);
	}

	// Live view

	/** Returns null when the native player could not be created. */
	public LiveViewPlayer CreateLiveViewPlayer()
	{
		LiveViewPlayer player = new LiveViewPlayer(m_Protocol);
		if (player.initPlayer(m_ServerHandle) != 0)
		{
			return null;
		}
		return player;
	}

	public int DestroyLiveViewPlayer(LiveViewPlayer player)
	{
		return player.DestroyPlayer();
	}

	// PTZ: a move, zoom or focus runs while enable is true and stops when it is called with false.

	public int GetPTZCapability(NpID id, NpPTZCapability capability)
	{
		return m_Protocol.GetPTZCapability(m_ServerHandle, id, capability);
	}

	public int PTZLeft(NpID id, boolean enable)
	{
		return m_Protocol.PTZMove(m_ServerHandle, id, -1, 0, enable);
	}

	public int PTZRight(NpID id, boolean enable)
	{
		return m_Protocol.PTZMove(m_ServerHandle, id, 1, 0, enable);
	}

	public int PTZUp(NpID id, boolean enable)
	{
		return m_Protocol.PTZMove(m_ServerHandle, id, 0, 1, enable);
	}

	public int PTZDown(NpID id, boolean enable)
	{
		return m_Protocol.PTZMove(m_ServerHandle, id, 0, -1, enable);
	}

	public int PTZUpLeft(NpID id, boolean enable)
	{
		return m_Protocol.PTZMove(m_ServerHandle, id, -1, 1, enable);
	}

	public int PTZUpRight(NpID id, boolean enable)
	{
		return m_Protocol.PTZMove(m_ServerHandle, id, 1, 1, enable);
	}

	public int PTZDownLeft(NpID id, boolean enable)
	{
		return m_Protocol.PTZMove(m_ServerHandle, id, -1, -1, enable);
	}

	public int PTZDownRight(NpID id, boolean enable)
	{
		return m_Protocol.PTZMove(m_ServerHandle, id, 1, -1, enable);
	}

	public int PTZZoomTele(NpID id, boolean enable)
	{
		return m_Protocol.PTZZoom(m_ServerHandle, id, 1, enable);
	}

	public int PTZZoomWide(NpID id, boolean enable)
	{
		return m_Protocol.PTZZoom(m_ServerHandle, id, -1, enable);
	}

	public int PTZFocusFar(NpID id, boolean enable)
	{
		return m_Protocol.PTZFocus(m_ServerHandle, id, 1, enable);
	}

	public int PTZFocusNear(NpID id, boolean enable)
	{
		return m_Protocol.PTZFocus(m_ServerHandle, id, -1, enable);
	}

	public int PTZHome(NpID id)
	{
		return m_Protocol.PTZHome(m_ServerHandle, id);
	}

	public int GetPTZPreset(NpPTZPresetList presets, NpID id)
	{
		return m_Protocol.GetPTZPreset(m_ServerHandle, id, presets);
	}

	public int GetPTZPresetType(NpPTZPresetType type, NpID id)
	{
		return m_Protocol.GetPTZPresetType(m_ServerHandle, id, type);
	}

	public int PresetSet(NpID id, NpPTZPreset preset)
	{
		return m_Protocol.PresetSet(m_ServerHandle, id, preset);
	}

	public int PresetGo(NpID id, NpPTZPreset preset)
	{
		return m_Protocol.PresetGo(m_ServerHandle, id, preset);
	}

	public int PresetClear(NpID id, NpPTZPreset preset)
	{
		return m_Protocol.PresetClear(m_ServerHandle, id, preset);
	}

	public boolean IsSupportPatrol(NpID id)
	{
		return m_Protocol.IsSupportPatrol(m_ServerHandle, id);
	}

	public int GetPTZPatrolInfo(NpPTZPatrol info, NpID id)
	{
		return m_Protocol.GetPTZPatrolInfo(m_ServerHandle, id, info);
	}

	public int SetPTZPatrolInfo(NpPTZPatrol info, NpID id)
	{
		return m_Protocol.SetPTZPatrolInfo(m_ServerHandle, id, info);
	}

	public int EnablePatrol(NpID id, boolean enable)
	{
		return m_Protocol.EnablePatrol(m_ServerHandle, id, enable);
	}

	// Digital input and output

	public int GetDIOStatus(NpID id, NpDIOStatus status)
	{
		return m_Protocol.GetDIOStatus(m_ServerHandle, id, status);
	}

	/** Hands back, through privilege, the bitmask of the outputs of id's device the account may switch. */
	public int GetDOPrivilege(NpID id, AtomicReference<Long> privilege)
	{
		return m_Protocol.GetDOPrivilege(m_ServerHandle, id, privilege);
	}

	/** enable 1 switches the output on, 0 off. */
	public int ControlDigitalOutput(NpID id, int enable)
	{
		return m_Protocol.ControlDigitalOutput(m_ServerHandle, id, enable);
	}

	// Events and metadata

	public int SubscribeEvent(EventHandle handle)
	{
		return m_Protocol.SubscribeEvent(m_ServerHandle, handle);
	}

	public int UnsubscribeEvent()
	{
		return m_Protocol.UnsubscribeEvent(m_ServerHandle);
	}

	public int SubscribeMetadata(MetadataHandle handle)
	{
		return m_Protocol.SubscribeMetadata(m_ServerHandle, handle);
	}

	public int UnsubscribeMetadata()
	{
		return m_Protocol.UnsubscribeMetadata(m_ServerHandle);
	}

	public int GetMetadataSourceList(List<NpMetadataSource> list)
	{
		return m_Protocol.GetMetadataSourceList(m_ServerHandle, list);
	}

	// Playback

	/** Returns null when the native player could not be created. */
	public PlaybackPlayer CreatePlaybackPlayer()
	{
		PlaybackPlayer player = new PlaybackPlayer(m_Protocol);
		if (player.initPlayer(m_ServerHandle) != 0)
		{
			return null;
		}
		return player;
	}

	public int DestroyPlaybackPlayer(PlaybackPlayer player)
	{
		return player.destroyPlayer();
	}

	/** Has the server read its record logs again, so later queries see new recordings. */
	public int refreahRecordLogs()
	{
		return m_Protocol.RefreshRecordLogs(m_ServerHandle);
	}

	/** Fills list with the days (local midnight) that hold recordings. */
	public int getRecordDateList(List<Date> list)
	{
		return m_Protocol.GetRecordDateList(m_ServerHandle, list);
	}

	/** The record logs of the day that date falls on. */
	public int getRecordLogs(NpDateTime date, List<NpRecordLog> logs)
	{
		return m_Protocol.GetRecordLogs(m_ServerHandle, date, logs);
	}

	/** The schedule logs of the day that date falls on. */
	public int getScheduleLogs(NpDateTime date, List<NpScheduleLog> logs)
	{
		return m_Protocol.GetScheduleLogs(m_ServerHandle, date, logs);
	}

	public int getEventLogs(NpDateTime start, NpDateTime end, List<NpEventLog> logs)
	{
		return m_Protocol.GetEventLogs(m_ServerHandle, start, end, logs);
	}

	/** The recorded periods of the devices in ids that meet the period from start to end. */
	public int getSequencedRecord(NpDateTime start, NpDateTime end, NpID[] ids, List<NpSequencedRecord> records)
	{
		return m_Protocol.GetSequencedRecord(m_ServerHandle, start, end, ids, records);
	}

	public int getMaxDurationDay(AtomicReference<Integer> durationDay)
	{
		return m_Protocol.GetMaxDurationDay(m_ServerHandle, durationDay);
	}

	/**
	 * The metadata logs of the devices in ids within the period whose text holds keyWord, or
	 * matches it as a regular expression when usingRe is true. isExceedMaxLimit is set when the
	 * list was cut.
	 */
	public int getMetadataLog(NpDateTime start, NpDateTime end, NpID[] ids, String keyWord, boolean usingRe, 
	                          List<NpMetadataLog> logs, AtomicReference<Boolean> isExceedMaxLimit)
	{
		return m_Protocol.GetMetadataLog(m_ServerHandle, start, end, ids, keyWord, usingRe, logs, isExceedMaxLimit);
	}

	// Backup

	/** Sets info.m_uTotalSize to the bytes the recordings of info's devices and period take. */
	public int GetBackupCalculateSize(NpBackupWorkerInfo info)
	{
		return m_Protocol.GetBackupCalculateSize(m_ServerHandle, info);
	}

	/** Returns null when the native worker could not be created. */
	public PlaybackBackupWorker CreatePlaybackBackupWorker(NpBackupWorkerInfo info, NpBackupHandle handle)
	{
		PlaybackBackupWorker worker = new PlaybackBackupWorker(m_Protocol);
		if (worker.initWorker(m_ServerHandle, info, handle) != 0)
		{
			return null;
		}
		return worker;
	}

	/** Returns 4 for a null worker, which a failed create leaves. */
	public int DestroyPlaybackBackupWorker(PlaybackBackupWorker worker)
	{
		if (worker == null)
		{
			return 4;
		}
		return worker.destroyWorker();
	}

	// Images

	/**
	 * Writes a frame to filename in the format its extension names (jpg, png, bmp...). buffer
	 * holds width * height pixels of 3 bytes, blue, green, red, top row first. Returns 4 when
	 * buffer is short or the image cannot be written.
	 */
	public int SaveSnapShotImage(String filename, byte[] buffer, int len, int width, int height)
	{
		if (buffer == null || width <= 0 || height <= 0 || len < width * height * 3)
		{
			return 4;
		}

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int index = (y * width + x) * 3;
				int rgb = ((buffer[index + 2] & 0xff) << 16) | ((buffer[index + 1] & 0xff) << 8) | (buffer[index] & 0xff);
				image.setRGB(x, y, rgb);
			}
		}
		return WriteImage(image, filename);
	}

	/**
	 * Writes time and cameraName onto the image in filename, at its lower left corner, and saves
	 * it again in the same format. time's month is zero-based.
	 */
	public int AddImageWaterMark(String filename, NpDateTime time, String cameraName)
	{
		BufferedImage source;
		try
		{
			source = ImageIO.read(new File(filename));
		}
		catch (IOException e)
		{
			return 4;
		}
		if (source == null)
		{
			return 4;
		}

		BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(source, 0, 0, null);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, image.getHeight() / 24)));
		FontMetrics metrics = g.getFontMetrics();

		String timeText = String.format("%04d/%02d/%02d %02d:%02d:%02d", 
				time.m_year, time.m_month + 1, time.m_day, time.m_hour, time.m_minute, time.m_second);
		String[] lines = { cameraName == null ? "" : cameraName, timeText };
		int y = image.getHeight() - metrics.getDescent() - 4 - (lines.length - 1) * metrics.getHeight();
		for (String line : lines)
		{
			// A dark shadow keeps the text readable on a light picture.
			g.setColor(Color.BLACK);
			g.drawString(line, 6, y + 1);
			g.setColor(Color.WHITE);
			g.drawString(line, 5, y);
			y += metrics.getHeight();
		}
		g.dispose();

		return WriteImage(image, filename);
	}

	private int WriteImage(BufferedImage image, String filename)
	{
		int dot = filename.lastIndexOf('.');
		String format = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
		try
		{
			if (!ImageIO.write(image, format, new File(filename)))
			{
				return 4;
			}
		}
		catch (IOException e)
		{
			return 4;
		}
		return 0;
	}
}
