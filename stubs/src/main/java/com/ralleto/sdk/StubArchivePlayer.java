package com.ralleto.sdk;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the recorder stand-in (see JniInterface): a playback player of StubArchive. It plays an
 * opened period of the recordings; its time advances with the clock times its speed and stops at
 * the end. Each attached session gets, from its own thread and at its camera's frame rate, the
 * picture its camera recorded at the player's time, in the pixel format and at the scale asked,
 * and none where the camera recorded nothing; and, while playing at normal speed, the sound
 * where the camera has audio. A player opened on sequenced records plays, for each camera they
 * name, only those records.
 */
class StubArchivePlayer 
{
	/** A camera session attached to the player, with the thread that sends its frames. */
	class Session implements Runnable
	{
		long                m_Handle;
		StubArchive.Camera  m_Camera;
		NpSession           m_Session;
		int                 m_PixelFormat;
		int                 m_Width;
		int                 m_Height;
		volatile boolean    m_Running = true;
		Thread              m_Thread;
		volatile BufferedImage  m_LastFrame;

		@Override
		public void run()
		{
			long serial = -1;
			long interval = 1000 / Math.max(1, m_Camera.m_Camera.m_Fps);
			while (m_Running)
			{
				long time;
				boolean send;
				boolean sound;
				StubArchive.Camera camera;
				synchronized (StubArchivePlayer.this)
				{
					camera = m_Camera;
					time = currentTime();
					boolean playing = m_State == NpPlayerState.NpPlayerStateType.PLAY;
					send = m_Open && (playing || serial != m_Serial) && isPlayable(camera, time);
					sound = playing && m_Speed == 1.0f;
					serial = m_Serial;
				}
				if (send)
				{
					deliver(camera, time, sound ? interval : 0);
				}
				try
				{
					Thread.sleep(interval);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}

		private void deliver(StubArchive.Camera camera, long time, long soundMillis)
		{
			int[] size = camera.frameSize();
			BufferedImage frame = StubArchive.render(camera, time, size[0], size[1]);
			m_LastFrame = frame;
			m_LastPlayerFrame = frame;
			StreamingHandle handle = m_Session.m_StreamingHandle;
			if (handle == null || !m_Running)
			{
				return;
			}
			BufferedImage scaled = StubPicture.scale(frame, m_Width > 0 ? m_Width : size[0], m_Height > 0 ? m_Height : size[1]);
			byte[] pixels = new byte[scaled.getWidth() * scaled.getHeight() * 3];
			StubPicture.copy(scaled, m_PixelFormat, pixels);
			handle.onImageArrival(pixels, pixels.length, scaled.getWidth(), scaled.getHeight());
			int[] audio = camera.m_Camera.m_Audio;
			if (soundMillis > 0 && audio != null)
			{
				byte[] sound = StubArchive.sound(camera, time, (int)(audio[0] * soundMillis / 1000));
				handle.onSoundArrival(sound, sound.length, audio[1], audio[0], audio[2]);
			}
		}
	}

	private static final Map<Long, StubArchivePlayer>  s_Players = new HashMap<Long, StubArchivePlayer>();
	private static final AtomicLong                    s_NextHandle = new AtomicLong(1);

	long                 m_Handle;
	Properties           m_Properties;
	/** The running export, if any (StubArchiveExport), guarded by this. */
	StubArchiveExport    m_Export;

	// guarded by this
	private List<Session>                  m_Sessions = new ArrayList<Session>();
	private List<StubArchive.Camera>       m_Cameras;
	private boolean                        m_Open = false;
	private long                           m_Start;
	private long                           m_End;
	/** The sequenced records chosen for a camera (by its index): it plays only those. */
	private Map<Integer, List<long[]>>     m_Chosen = new HashMap<Integer, List<long[]>>();
	/** The player's time was m_Time at m_Anchor (System.nanoTime), and has moved since at m_Speed while playing. */
	private long                           m_Time;
	private long                           m_Anchor;
	private float                          m_Speed = 1.0f;
	private NpPlayerState.NpPlayerStateType  m_State = NpPlayerState.NpPlayerStateType.STOP;
	/** Counts the moves of the time other than playing, so a paused session shows the new picture. */
	private long                           m_Serial = 0;
	private volatile BufferedImage         m_LastPlayerFrame;

	static int create(long serverHandle, NpPlayerInfo info)
	{
		Properties p = StubArchive.properties(serverHandle);
		if (p == null || info == null)
		{
			return 4;
		}
		StubArchivePlayer player = new StubArchivePlayer();
		player.m_Handle = s_NextHandle.getAndIncrement();
		player.m_Properties = p;
		player.m_Cameras = StubArchive.cameras(p);
		synchronized (s_Players)
		{
			s_Players.put(Long.valueOf(player.m_Handle), player);
		}
		info.SetHandleValue(player.m_Handle);
		return 0;
	}

	static StubArchivePlayer get(long handle)
	{
		synchronized (s_Players)
		{
			return s_Players.get(Long.valueOf(handle));
		}
	}

	static StubArchivePlayer remove(long handle)
	{
		synchronized (s_Players)
		{
			return s_Players.remove(Long.valueOf(handle));
		}
	}

	/** Ends the sessions and a running export. */
	void destroy()
	{
		List<Session> sessions;
		synchronized (this)
		{
			sessions = new ArrayList<Session>(m_Sessions);
		}
		for (Session session : sessions)
		{
			detach(session.m_Handle);
		}
		StubArchiveExport.stop(this);
	}

	// Sessions

	int attach(NpID id, NpSession npSession, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		Session session = new Session();
		synchronized (this)
		{
			session.m_Camera = StubArchive.camera(m_Cameras, id);
			if (session.m_Camera == null || npSession == null)
			{
				return 4;
			}
			session.m_Handle = s_NextHandle.getAndIncrement();
			session.m_Session = npSession;
			session.m_PixelFormat = fmt == null ? 0 : fmt.GetCode();
			if (scale != null && scale.width > 0 && scale.height > 0)
			{
				session.m_Width = scale.width;
				session.m_Height = scale.height;
			}
			m_Sessions.add(session);
		}
		npSession.m_Handle = session.m_Handle;
		session.m_Thread = new Thread(session, "StubArchive playback session " + session.m_Handle);
		session.m_Thread.setDaemon(true);
		session.m_Thread.start();
		return 0;
	}

	/** Ends the session's thread; once it returns, the session gets nothing more. */
	int detach(long handle)
	{
		Session session = find(handle);
		if (session == null)
		{
			return 4;
		}
		synchronized (this)
		{
			m_Sessions.remove(session);
		}
		session.m_Running = false;
		if (Thread.currentThread() != session.m_Thread)
		{
			session.m_Thread.interrupt();
			try
			{
				session.m_Thread.join(500);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		return 0;
	}

	private synchronized Session find(long handle)
	{
		for (Session session : m_Sessions)
		{
			if (session.m_Handle == handle)
			{
				return session;
			}
		}
		return null;
	}

	// Time

	/** The player's time now; a player that reaches the end stops there. */
	private long currentTime()
	{
		if (m_State == NpPlayerState.NpPlayerStateType.PLAY)
		{
			long time = m_Time + (long)((System.nanoTime() - m_Anchor) / 1e6 * m_Speed);
			if (time < m_End)
			{
				return time;
			}
			m_Time = m_End;
			m_State = NpPlayerState.NpPlayerStateType.STOP;
		}
		return m_Time;
	}

	/** Moves the time to time, held within the opened period. */
	private void moveTo(long time)
	{
		m_Time = Math.max(m_Start, Math.min(m_End, time));
		m_Anchor = System.nanoTime();
		m_Serial++;
	}

	/** The spans of the opened period in which camera has pictures: what it recorded, within its chosen records if it has any. */
	private List<long[]> playable(StubArchive.Camera camera)
	{
		List<long[]> recorded = camera.recorded(m_Start, m_End, System.currentTimeMillis());
		List<long[]> chosen = m_Chosen.get(Integer.valueOf(camera.m_Camera.m_Index));
		if (chosen == null)
		{
			return recorded;
		}
		List<long[]> spans = new ArrayList<long[]>();
		for (long[] span : recorded)
		{
			for (long[] record : chosen)
			{
				long from = Math.max(span[0], record[0]);
				long to = Math.min(span[1], record[1]);
				if (from < to)
				{
					spans.add(new long[] { from, to });
				}
			}
		}
		return spans;
	}

	private boolean isPlayable(StubArchive.Camera camera, long time)
	{
		for (long[] span : playable(camera))
		{
			if (span[0] <= time && time < span[1])
			{
				return true;
			}
		}
		return false;
	}

	synchronized int open(long start, long end, NpSequencedRecord[] records)
	{
		if (end <= start)
		{
			return 4;
		}
		m_Cameras = StubArchive.cameras(m_Properties);
		m_Chosen.clear();
		if (records != null)
		{
			for (NpSequencedRecord record : records)
			{
				StubArchive.Camera camera = record == null ? null : StubArchive.camera(m_Cameras, record.m_id);
				if (camera == null)
				{
					continue;
				}
				Integer index = Integer.valueOf(camera.m_Camera.m_Index);
				if (!m_Chosen.containsKey(index))
				{
					m_Chosen.put(index, new ArrayList<long[]>());
				}
				m_Chosen.get(index).add(new long[] { StubArchive.millis(record.m_start), StubArchive.millis(record.m_end) });
			}
		}
		// The sessions keep their cameras, now dated from the cameras just read.
		for (Session session : m_Sessions)
		{
			StubArchive.Camera camera = StubArchive.camera(m_Cameras, session.m_Camera.id());
			if (camera != null)
			{
				session.m_Camera = camera;
			}
		}
		m_Start = start;
		m_End = end;
		m_Open = true;
		m_State = NpPlayerState.NpPlayerStateType.PAUSE;
		moveTo(start);
		return 0;
	}

	synchronized int seek(long time)
	{
		if (!m_Open)
		{
			return 4;
		}
		currentTime();
		if (m_State == NpPlayerState.NpPlayerStateType.STOP && time < m_End)
		{
			m_State = NpPlayerState.NpPlayerStateType.PAUSE;
		}
		moveTo(time);
		return 0;
	}

	synchronized int play()
	{
		if (!m_Open)
		{
			return 4;
		}
		m_Time = currentTime();
		m_Anchor = System.nanoTime();
		m_State = m_Time < m_End ? NpPlayerState.NpPlayerStateType.PLAY : NpPlayerState.NpPlayerStateType.STOP;
		return 0;
	}

	synchronized int pause()
	{
		if (!m_Open)
		{
			return 4;
		}
		m_Time = currentTime();
		m_Anchor = System.nanoTime();
		m_State = NpPlayerState.NpPlayerStateType.PAUSE;
		return 0;
	}

	/** Pauses and moves one frame (of the fastest attached camera) forward or back. */
	synchronized int step(int direction)
	{
		int fps = 0;
		for (Session session : m_Sessions)
		{
			fps = Math.max(fps, session.m_Camera.m_Camera.m_Fps);
		}
		if (!m_Open || fps <= 0)
		{
			return 4;
		}
		m_Time = currentTime();
		m_State = NpPlayerState.NpPlayerStateType.PAUSE;
		moveTo(m_Time + direction * 1000L / fps);
		return 0;
	}

	/** Moves to the start of the next record of the attached cameras, or of the one before (the one playing when it has started). */
	synchronized int jump(boolean next)
	{
		if (!m_Open)
		{
			return 4;
		}
		long now = currentTime();
		Long target = null;
		for (Session session : m_Sessions)
		{
			for (long[] span : playable(session.m_Camera))
			{
				if (next ? span[0] > now && (target == null || span[0] < target.longValue())
						 : span[0] < now && (target == null || span[0] > target.longValue()))
				{
					target = Long.valueOf(span[0]);
				}
			}
		}
		if (target == null)
		{
			return 4;
		}
		if (m_State == NpPlayerState.NpPlayerStateType.STOP)
		{
			m_State = NpPlayerState.NpPlayerStateType.PAUSE;
		}
		moveTo(target.longValue());
		return 0;
	}

	synchronized int setSpeed(float speed)
	{
		if (!(speed > 0) || Float.isInfinite(speed))
		{
			return 4;
		}
		m_Time = currentTime();
		m_Anchor = System.nanoTime();
		m_Speed = speed;
		return 0;
	}

	synchronized float speed()
	{
		return m_Speed;
	}

	synchronized int time(NpDateTime time)
	{
		if (!m_Open)
		{
			return 4;
		}
		StubArchive.dateTime(currentTime(), time);
		return 0;
	}

	synchronized NpPlayerState.NpPlayerStateType state()
	{
		currentTime();
		return m_State;
	}

	// Snapshots

	/**
	 * The session's last picture, at width by height (at the session's size when either is 0), in
	 * pixelFormat (the session's when 0), as the live side gives it.
	 */
	int snapshot(byte[] image, long sessionHandle, int pixelFormat, int width, int height)
	{
		Session session = find(sessionHandle);
		BufferedImage frame = session == null ? null : session.m_LastFrame;
		if (frame == null)
		{
			return 4;
		}
		int w = width > 0 && height > 0 ? width : (session.m_Width > 0 ? session.m_Width : frame.getWidth());
		int h = width > 0 && height > 0 ? height : (session.m_Height > 0 ? session.m_Height : frame.getHeight());
		return StubPicture.copy(StubPicture.scale(frame, w, h), pixelFormat == 0 ? session.m_PixelFormat : pixelFormat, image);
	}

	/** Writes the player's last picture, at its own size, to filename in the format its extension names. */
	int saveSnapshot(String filename)
	{
		BufferedImage frame = m_LastPlayerFrame;
		return frame == null ? 4 : StubPicture.save(frame, filename);
	}
}
