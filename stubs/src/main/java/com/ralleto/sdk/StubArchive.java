package com.ralleto.sdk;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Stand-in (see JniInterface): the recorded side of the recorder that JniInterface plays
 * in-process. What each camera recorded, its event log and its metadata log come from the
 * archive keys of the data file (the section at the end of recorder.properties), reached through
 * StubLiveRecorder.getConnection. They are given relative to today, so the clock makes the
 * dates, and nothing after the clock is recorded yet. The record, schedule and event logs end
 * where the connection last read them (its first query, then RefreshRecordLogs). The playback
 * players are StubArchivePlayer, export StubArchiveExport, backup StubArchiveBackup.
 */
class StubArchive 
{
	/** A period a camera recorded, under one schedule type. */
	static class Period
	{
		long                            m_Start;
		long                            m_End;
		NpScheduleLog.NpScheduleType    m_Type;
	}

	/** An entry of a camera's event or metadata log. */
	static class Entry
	{
		long    m_Time;
		int     m_EventID;
		NpID    m_Channel;
		int     m_CodePage;
		String  m_Text;
	}

	/** A camera of the data file with what it recorded. */
	static class Camera
	{
		StubCamera    m_Camera;
		List<Period>  m_Periods = new ArrayList<Period>();
		List<Entry>   m_Events = new ArrayList<Entry>();
		List<Entry>   m_Metadata = new ArrayList<Entry>();

		NpID id()
		{
			return new NpID(m_Camera.m_DeviceID);
		}

		/** The frame size of the recordings: the camera's original stream. */
		int[] frameSize()
		{
			return m_Camera.frameSize(NpDefine.NpStreamProfile.ORIGINAL);
		}

		/** Whether the camera was recording at time, before until. */
		boolean isRecorded(long time, long until)
		{
			if (time >= until)
			{
				return false;
			}
			for (Period period : m_Periods)
			{
				if (period.m_Start <= time && time < period.m_End)
				{
					return true;
				}
			}
			return false;
		}

		/** The spans from start to end (and before until) in which the camera recorded, merged and in order. */
		List<long[]> recorded(long start, long end, long until)
		{
			List<long[]> spans = new ArrayList<long[]>();
			for (Period period : m_Periods)
			{
				long from = Math.max(start, period.m_Start);
				long to = Math.min(Math.min(end, until), period.m_End);
				if (from >= to)
				{
					continue;
				}
				long[] last = spans.isEmpty() ? null : spans.get(spans.size() - 1);
				if (last != null && from <= last[1])
				{
					last[1] = Math.max(last[1], to);
				}
				else
				{
					spans.add(new long[] { from, to });
				}
			}
			return spans;
		}

		/** The record logs: the periods before until, those that follow on without a break joined. */
		List<long[]> records(long until)
		{
			List<long[]> records = new ArrayList<long[]>();
			for (Period period : m_Periods)
			{
				if (period.m_Start >= until)
				{
					continue;
				}
				long end = Math.min(period.m_End, until);
				long[] last = records.isEmpty() ? null : records.get(records.size() - 1);
				if (last != null && last[1] == period.m_Start)
				{
					last[1] = end;
				}
				else
				{
					records.add(new long[] { period.m_Start, end });
				}
			}
			return records;
		}
	}

	/** The logs' time of each connection: they end where the connection last read them. */
	private static final Map<Long, Long>  s_LogsTime = new HashMap<Long, Long>();

	// The data file

	/** The data file of the connection that serverHandle names, or null when there is none. */
	static Properties properties(long serverHandle)
	{
		StubLiveRecorder.Connection connection = StubLiveRecorder.getConnection(serverHandle);
		return connection == null ? null : connection.m_Properties;
	}

	/** The cameras of the data file with their archive keys, dated from today. */
	static List<Camera> cameras(Properties p)
	{
		List<Camera> cameras = new ArrayList<Camera>();
		long today = midnight(System.currentTimeMillis());
		for (int n = 0; ; n++)
		{
			StubCamera stubCamera = StubCamera.load(p, n);
			if (stubCamera == null)
			{
				break;
			}
			Camera camera = new Camera();
			camera.m_Camera = stubCamera;
			String prefix = "camera." + n + ".";
			for (int k = 0; p.getProperty(prefix + "record." + k) != null; k++)
			{
				// days back, from, to, schedule type
				String[] values = fields(p.getProperty(prefix + "record." + k), 4);
				Period period = new Period();
				period.m_Start = at(today, Integer.parseInt(values[0]), values[1]);
				period.m_End = at(today, Integer.parseInt(values[0]), values[2]);
				if (period.m_End <= period.m_Start)
				{
					period.m_End = at(today, Integer.parseInt(values[0]) - 1, values[2]);
				}
				period.m_Type = NpScheduleLog.NpScheduleType.valueOf(values[3]);
				camera.m_Periods.add(period);
			}
			Collections.sort(camera.m_Periods, new Comparator<Period>()
			{
				@Override
				public int compare(Period a, Period b)
				{
					return Long.compare(a.m_Start, b.m_Start);
				}
			});
			for (int k = 0; p.getProperty(prefix + "event." + k) != null; k++)
			{
				// days back, time, event ID, description
				String key = prefix + "event." + k;
				String[] values = fields(p.getProperty(key), 4);
				Entry entry = new Entry();
				entry.m_Time = at(today, Integer.parseInt(values[0]), values[1]);
				entry.m_EventID = Integer.parseInt(values[2]);
				entry.m_Text = values[3];
				repeat(p, key, entry, camera.m_Events);
			}
			for (int k = 0; p.getProperty(prefix + "metadata." + k) != null; k++)
			{
				// days back, time, channel (metadata.<s>.channel.<c>), text
				String key = prefix + "metadata." + k;
				String[] values = fields(p.getProperty(key), 4);
				String[] channel = values[2].split("\\.");
				Entry entry = new Entry();
				entry.m_Time = at(today, Integer.parseInt(values[0]), values[1]);
				entry.m_Channel = new NpID();
				entry.m_Channel.centralID = Integer.parseInt(channel[1]);
				entry.m_Channel.localID = Integer.parseInt(p.getProperty(values[2] + ".id").trim());
				entry.m_CodePage = Integer.parseInt(p.getProperty("metadata." + channel[1] + ".codepage", "65001").trim());
				entry.m_Text = values[3];
				repeat(p, key, entry, camera.m_Metadata);
			}
			cameras.add(camera);
		}
		return cameras;
	}

	/** The camera that id names, or null. */
	static Camera camera(List<Camera> cameras, NpID id)
	{
		if (id == null)
		{
			return null;
		}
		for (Camera camera : cameras)
		{
			if (camera.m_Camera.isCamera(id))
			{
				return camera;
			}
		}
		return null;
	}

	/** An int key of the data file, or fallback when it is missing. */
	static int intKey(Properties p, String key, int fallback)
	{
		String value = p.getProperty(key);
		return value == null ? fallback : Integer.parseInt(value.trim());
	}

	/** The first count - 1 comma-separated fields of value, trimmed, and the rest as the last. */
	static String[] fields(String value, int count)
	{
		String[] values = value.split(",", count);
		for (int i = 0; i < values.length; i++)
		{
			values[i] = values[i].trim();
		}
		return values;
	}

	/** Adds entry to list, and count - 1 more every so many seconds when key.every and key.count say so. */
	private static void repeat(Properties p, String key, Entry entry, List<Entry> list)
	{
		int every = intKey(p, key + ".every", 0);
		int count = every > 0 ? intKey(p, key + ".count", 1) : 1;
		for (int i = 0; i < count; i++)
		{
			Entry copy = new Entry();
			copy.m_Time = entry.m_Time + i * every * 1000L;
			copy.m_EventID = entry.m_EventID;
			copy.m_Channel = entry.m_Channel;
			copy.m_CodePage = entry.m_CodePage;
			copy.m_Text = entry.m_Text.replace("{n}", Integer.toString(i + 1));
			list.add(copy);
		}
	}

	// Time

	/** The clock time (HH:mm or HH:mm:ss, 24:00 being the next midnight) daysBack days before today. */
	private static long at(long today, int daysBack, String clock)
	{
		String[] parts = clock.split(":");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(today);
		int hour = Integer.parseInt(parts[0]);
		calendar.add(Calendar.DATE, hour / 24 - daysBack);
		calendar.set(Calendar.HOUR_OF_DAY, hour % 24);
		calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
		return calendar.getTimeInMillis();
	}

	/** Local midnight of the day that time falls on. */
	static long midnight(long time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** Local midnight of the day after the one that time falls on. */
	static long nextMidnight(long time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(midnight(time));
		calendar.add(Calendar.DATE, 1);
		return calendar.getTimeInMillis();
	}

	/** time as a local time in milliseconds (month zero-based). */
	static long millis(NpDateTime time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(time.m_year, time.m_month, time.m_day, time.m_hour, time.m_minute, time.m_second);
		calendar.set(Calendar.MILLISECOND, time.m_milliSecond);
		return calendar.getTimeInMillis();
	}

	static NpDateTime dateTime(long millis, NpDateTime time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		time.m_year = calendar.get(Calendar.YEAR);
		time.m_month = calendar.get(Calendar.MONTH);
		time.m_day = calendar.get(Calendar.DATE);
		time.m_hour = calendar.get(Calendar.HOUR_OF_DAY);
		time.m_minute = calendar.get(Calendar.MINUTE);
		time.m_second = calendar.get(Calendar.SECOND);
		time.m_milliSecond = calendar.get(Calendar.MILLISECOND);
		return time;
	}

	/** Where the logs of serverHandle's connection end: set by its first query and by RefreshRecordLogs. */
	private static long logsTime(long serverHandle)
	{
		synchronized (s_LogsTime)
		{
			Long time = s_LogsTime.get(Long.valueOf(serverHandle));
			if (time == null)
			{
				time = Long.valueOf(System.currentTimeMillis());
				s_LogsTime.put(Long.valueOf(serverHandle), time);
			}
			return time.longValue();
		}
	}

	// Pictures and sound

	/**
	 * The picture camera recorded at time, width by height pixels: its scene from its home
	 * position, with its name and that time (drawn as the live side draws, StubPicture).
	 */
	static BufferedImage render(Camera camera, long time, int width, int height)
	{
		return StubPicture.draw(camera.m_Camera, time, camera.m_Camera.m_Home.clone(), false, width, height);
	}

	/** The pixels of a picture, 3 bytes each in blue, green, red order, bottom row first (the export frame layout). */
	static byte[] bottomUp(BufferedImage image)
	{
		byte[] data = ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
		int row = image.getWidth() * 3;
		byte[] pixels = new byte[data.length];
		for (int y = 0; y < image.getHeight(); y++)
		{
			System.arraycopy(data, y * row, pixels, (image.getHeight() - 1 - y) * row, row);
		}
		return pixels;
	}

	/** A picture made of blue, green, red pixels, bottom row first (the export frame layout). */
	static BufferedImage picture(byte[] pixels, int width, int height)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		byte[] data = ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
		int row = width * 3;
		for (int y = 0; y < height; y++)
		{
			System.arraycopy(pixels, (height - 1 - y) * row, data, y * row, row);
		}
		return image;
	}

	/**
	 * The sound camera recorded in samples samples from time, as signed little-endian PCM in the
	 * camera's audio format: its tone, louder at the start of each recorded second. Null for a
	 * camera without audio.
	 */
	static byte[] sound(Camera camera, long time, int samples)
	{
		int[] format = camera.m_Camera.m_Audio;
		if (format == null)
		{
			return null;
		}
		int rate = format[0];
		int bytes = format[1] / 8;
		int channels = format[2];
		byte[] sound = new byte[samples * bytes * channels];
		int index = 0;
		for (int i = 0; i < samples; i++)
		{
			double t = time / 1000.0 + (double)i / rate;
			double level = (t % 1.0) < 0.1 ? 0.5 : 0.1;
			int value = (int)(Math.sin(2 * Math.PI * camera.m_Camera.m_Tone * t) * level * ((1 << (format[1] - 1)) - 1));
			for (int c = 0; c < channels; c++)
			{
				for (int b = 0; b < bytes; b++)
				{
					sound[index++] = (byte)(value >> (8 * b));
				}
			}
		}
		return sound;
	}

	// Players, export: StubArchivePlayer and StubArchiveExport

	static int CreatePlaybackPlayer(long serverHandle, NpPlayerInfo info)
	{
		return StubArchivePlayer.create(serverHandle, info);
	}

	static int DestroyPlaybackPlayer(NpPlayerInfo info)
	{
		StubArchivePlayer player = StubArchivePlayer.remove(info.GetHandleValue());
		if (player == null)
		{
			return 4;
		}
		player.destroy();
		return 0;
	}

	static int PlaybackAttachSessionExt(long player, NpID id, NpSession session, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : p.attach(id, session, fmt, scale);
	}

	static int PlaybackDetachSession(long player, long session)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : p.detach(session);
	}

	static int PlaybackOpenRecord(long player, NpDateTime start, NpDateTime end)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null || start == null || end == null ? 4 : p.open(millis(start), millis(end), null);
	}

	static int PlaybackOpenSequencedRecord(long player, NpDateTime start, NpDateTime end, NpSequencedRecord[] record)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null || start == null || end == null ? 4 : p.open(millis(start), millis(end), record == null ? new NpSequencedRecord[0] : record);
	}

	static int PlaybackSeek(long player, NpDateTime time)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null || time == null ? 4 : p.seek(millis(time));
	}

	static int PlaybackPlay(long player)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : p.play();
	}

	static int PlaybackPause(long player)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : p.pause();
	}

	static int PlaybackStepForward(long player)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : p.step(1);
	}

	static int PlaybackStepBackward(long player)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : p.step(-1);
	}

	static int PlaybackNext(long player)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : p.jump(true);
	}

	static int PlaybackPrevious(long player)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : p.jump(false);
	}

	static int PlaybackSetSpeed(long player, float speed)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : p.setSpeed(speed);
	}

	static int PlaybackGetSpeed(long player, AtomicReference<Float> speed)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		if (p == null || speed == null)
		{
			return 4;
		}
		speed.set(Float.valueOf(p.speed()));
		return 0;
	}

	static int PlaybackGetTime(long player, NpDateTime time)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null || time == null ? 4 : p.time(time);
	}

	static int PlaybackGetPlayerState(long player, NpPlayerState state)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		if (p == null || state == null)
		{
			return 4;
		}
		state.setType(p.state());
		return 0;
	}

	static int PlaybackExportVideo(NpPlayerInfo info, NpExportContent content, String fileName, int format, int profile, NpExportEventHandle eventHandle, NpExportOSDHandle osdHandle)
	{
		StubArchivePlayer p = info == null ? null : StubArchivePlayer.get(info.GetHandleValue());
		return p == null ? 4 : StubArchiveExport.start(p, content, fileName, format, profile, eventHandle, osdHandle);
	}

	static int PlaybackStopExport(long player)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : StubArchiveExport.stop(p);
	}

	static int PlaybackGetExportFormatList(long player, Vector<NpExportFormat> formats)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		if (p == null || formats == null)
		{
			return 4;
		}
		formats.clear();
		formats.addAll(StubArchiveExport.formats(p.m_Properties));
		return 0;
	}

	static int PlaybackGetScaleSnapShotImage(byte[] image, long player, long session, int pixelFormat, int width, int height)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null ? 4 : p.snapshot(image, session, pixelFormat, width, height);
	}

	static int PlaybackSaveSnapShotOriginalImage(long player, String filename)
	{
		StubArchivePlayer p = StubArchivePlayer.get(player);
		return p == null || filename == null ? 4 : p.saveSnapshot(filename);
	}

	// Logs

	static int RefreshRecordLogs(long serverHandle)
	{
		if (properties(serverHandle) == null)
		{
			return 4;
		}
		synchronized (s_LogsTime)
		{
			s_LogsTime.put(Long.valueOf(serverHandle), Long.valueOf(System.currentTimeMillis()));
		}
		return 0;
	}

	static int GetRecordDateList(long serverHandle, List<Date> list)
	{
		Properties p = properties(serverHandle);
		if (p == null || list == null)
		{
			return 4;
		}
		long until = logsTime(serverHandle);
		TreeSet<Long> days = new TreeSet<Long>();
		for (Camera camera : cameras(p))
		{
			for (long[] record : camera.records(until))
			{
				for (long day = midnight(record[0]); day < record[1]; day = nextMidnight(day))
				{
					days.add(Long.valueOf(day));
				}
			}
		}
		list.clear();
		for (Long day : days)
		{
			list.add(new Date(day.longValue()));
		}
		return 0;
	}

	static int GetRecordLogs(long serverHandle, NpDateTime date, List<NpRecordLog> logs)
	{
		Properties p = properties(serverHandle);
		if (p == null || date == null || logs == null)
		{
			return 4;
		}
		long until = logsTime(serverHandle);
		long dayStart = midnight(millis(date));
		long dayEnd = nextMidnight(dayStart);
		logs.clear();
		for (Camera camera : cameras(p))
		{
			for (long[] record : camera.records(until))
			{
				if (record[0] < dayEnd && record[1] > dayStart)
				{
					logs.add(new NpRecordLog(camera.id(), new Date(Math.max(dayStart, record[0])), new Date(Math.min(dayEnd, record[1]))));
				}
			}
		}
		return 0;
	}

	static int GetScheduleLogs(long serverHandle, NpDateTime date, List<NpScheduleLog> logs)
	{
		Properties p = properties(serverHandle);
		if (p == null || date == null || logs == null)
		{
			return 4;
		}
		long until = logsTime(serverHandle);
		long dayStart = midnight(millis(date));
		long dayEnd = nextMidnight(dayStart);
		logs.clear();
		for (Camera camera : cameras(p))
		{
			for (Period period : camera.m_Periods)
			{
				long end = Math.min(period.m_End, until);
				if (period.m_Start < dayEnd && end > dayStart && period.m_Start < end)
				{
					logs.add(new NpScheduleLog(camera.id(), new Date(Math.max(dayStart, period.m_Start)), new Date(Math.min(dayEnd, end)), period.m_Type));
				}
			}
		}
		return 0;
	}

	static int GetEventLogs(long serverHandle, NpDateTime start, NpDateTime end, List<NpEventLog> logs)
	{
		Properties p = properties(serverHandle);
		if (p == null || start == null || end == null || logs == null)
		{
			return 4;
		}
		long from = millis(start);
		long to = Math.min(millis(end), logsTime(serverHandle));
		List<NpEventLog> found = new ArrayList<NpEventLog>();
		for (Camera camera : cameras(p))
		{
			for (Entry event : camera.m_Events)
			{
				if (event.m_Time >= from && event.m_Time < to)
				{
					found.add(new NpEventLog(camera.id(), new Date(event.m_Time), event.m_EventID, event.m_Text));
				}
			}
		}
		Collections.sort(found, new Comparator<NpEventLog>()
		{
			@Override
			public int compare(NpEventLog a, NpEventLog b)
			{
				return a.getOccurTime().compareTo(b.getOccurTime());
			}
		});
		logs.clear();
		logs.addAll(found);
		return 0;
	}

	static int GetSequencedRecord(long serverHandle, NpDateTime start, NpDateTime end, NpID[] ids, List<NpSequencedRecord> records)
	{
		Properties p = properties(serverHandle);
		if (p == null || start == null || end == null || ids == null || records == null)
		{
			return 4;
		}
		long from = millis(start);
		long to = millis(end);
		long until = logsTime(serverHandle);
		List<Camera> cameras = cameras(p);
		records.clear();
		for (NpID id : ids)
		{
			Camera camera = camera(cameras, id);
			if (camera == null)
			{
				continue;
			}
			for (long[] record : camera.records(until))
			{
				if (record[0] < to && record[1] > from)
				{
					NpSequencedRecord sequenced = new NpSequencedRecord();
					sequenced.m_id = camera.id();
					dateTime(Math.max(from, record[0]), sequenced.m_start);
					dateTime(Math.min(to, record[1]), sequenced.m_end);
					records.add(sequenced);
				}
			}
		}
		return 0;
	}

	static int GetMaxDurationDay(long serverHandle, AtomicReference<Integer> durationDay)
	{
		Properties p = properties(serverHandle);
		if (p == null || durationDay == null || p.getProperty("archive.backup.maxDurationDay") == null)
		{
			return 4;
		}
		durationDay.set(Integer.valueOf(intKey(p, "archive.backup.maxDurationDay", 0)));
		return 0;
	}

	/**
	 * The metadata logs from start to end (up to the clock) of the channels in ids, in time order,
	 * whose text holds keyWord (case aside), or has a match of it as a regular expression when
	 * usingRe. The list is cut at archive.metadata.maxLogs, and isExceedMaxLimit tells whether it
	 * was. An empty keyWord takes every log; a keyWord that is no regular expression gives 4.
	 */
	static int GetMetadataLog(long serverHandle, NpDateTime start, NpDateTime end, NpID[] ids, String keyWord, boolean usingRe, List<NpMetadataLog> logs, AtomicReference<Boolean> isExceedMaxLimit)
	{
		Properties p = properties(serverHandle);
		if (p == null || start == null || end == null || ids == null || logs == null)
		{
			return 4;
		}
		Pattern pattern = null;
		if (keyWord != null && !keyWord.isEmpty())
		{
			try
			{
				pattern = Pattern.compile(usingRe ? keyWord : Pattern.quote(keyWord), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			}
			catch (PatternSyntaxException e)
			{
				return 4;
			}
		}
		long from = millis(start);
		long to = Math.min(millis(end), System.currentTimeMillis());
		List<NpMetadataLog> found = new ArrayList<NpMetadataLog>();
		for (Camera camera : cameras(p))
		{
			for (Entry entry : camera.m_Metadata)
			{
				if (entry.m_Time < from || entry.m_Time > to || !contains(ids, entry.m_Channel))
				{
					continue;
				}
				String text = entry.m_Text.replace("|", "\r\n");
				if (pattern != null && !pattern.matcher(text).find())
				{
					continue;
				}
				NpMetadataLog log = new NpMetadataLog();
				log.m_camera_id = camera.id();
				log.m_metadata_id = entry.m_Channel.localID;
				log.m_metadataTime = new Date(entry.m_Time);
				log.m_codepage = entry.m_CodePage;
				log.m_textData = text.getBytes(charset(entry.m_CodePage));
				found.add(log);
			}
		}
		Collections.sort(found, new Comparator<NpMetadataLog>()
		{
			@Override
			public int compare(NpMetadataLog a, NpMetadataLog b)
			{
				return a.m_metadataTime.compareTo(b.m_metadataTime);
			}
		});
		int max = intKey(p, "archive.metadata.maxLogs", Integer.MAX_VALUE);
		boolean exceed = found.size() > max;
		logs.clear();
		logs.addAll(exceed ? found.subList(0, max) : found);
		if (isExceedMaxLimit != null)
		{
			isExceedMaxLimit.set(Boolean.valueOf(exceed));
		}
		return 0;
	}

	private static boolean contains(NpID[] ids, NpID id)
	{
		for (NpID item : ids)
		{
			if (item != null && item.centralID == id.centralID && item.localID == id.localID)
			{
				return true;
			}
		}
		return false;
	}

	/** The charset of a Windows code page: UTF-16LE for 1200, UTF-8 for 65001, else the platform's. */
	private static Charset charset(int codePage)
	{
		if (codePage == 1200)
		{
			return Charset.forName("UTF-16LE");
		}
		return codePage == 65001 ? Charset.forName("UTF-8") : Charset.defaultCharset();
	}

	// Backup: StubArchiveBackup

	static int GetBackupCalculateSize(long serverHandle, NpBackupWorkerInfo info)
	{
		Properties p = properties(serverHandle);
		if (p == null || info == null)
		{
			return 4;
		}
		return StubArchiveBackup.calculateSize(p, info);
	}

	static int CreatePlaybackBackupWorker(long serverHandle, NpBackupWorkerInfo info, NpBackupHandle handle, AtomicReference<Long> worker)
	{
		Properties p = properties(serverHandle);
		if (p == null || info == null || worker == null)
		{
			return 4;
		}
		return StubArchiveBackup.create(p, info, handle, worker);
	}

	static int DestroyPlaybackBackupWorker(long worker)
	{
		StubArchiveBackup w = StubArchiveBackup.remove(worker);
		if (w == null)
		{
			return 4;
		}
		w.abort();
		return 0;
	}

	static int BackupStart(long worker)
	{
		StubArchiveBackup w = StubArchiveBackup.get(worker);
		return w == null ? 4 : w.start();
	}

	static int BackupPause(long worker)
	{
		StubArchiveBackup w = StubArchiveBackup.get(worker);
		return w == null ? 4 : w.pause(true);
	}

	static int BackupResume(long worker)
	{
		StubArchiveBackup w = StubArchiveBackup.get(worker);
		return w == null ? 4 : w.pause(false);
	}

	static int BackupAbort(long worker)
	{
		StubArchiveBackup w = StubArchiveBackup.get(worker);
		return w == null ? 4 : w.abort();
	}

	static int BackupSetDestinationDir(long worker, String dirname)
	{
		StubArchiveBackup w = StubArchiveBackup.get(worker);
		return w == null || dirname == null ? 4 : w.setDestination(dirname);
	}

	static int BackupGetItemList(long worker, List<NpBackupItem> list)
	{
		StubArchiveBackup w = StubArchiveBackup.get(worker);
		if (w == null || list == null)
		{
			return 4;
		}
		w.items(list);
		return 0;
	}
}
