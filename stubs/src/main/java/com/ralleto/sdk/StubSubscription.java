package com.ralleto.sdk;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

/**
 * Part of the recorder stand-in (see JniInterface): what a connection subscribes to. An event
 * subscription's daemon thread watches the cameras and sends an NpEvent to the EventHandle for
 * each change: motion start and end, a digital input closed or opened, a camera's connection lost;
 * and every two seconds each camera's recording mode, as its record periods give it. A metadata
 * subscription's daemon thread sends the next text line of each metadata channel
 * (metadata.<n>.channel.<k> in recorder.properties) to the MetadataHandle as its time comes.
 * Nothing is sent once the subscription ends.
 */
abstract class StubSubscription implements Runnable 
{
	/** Event IDs, as the client reads them. */
	static final int EVENT_MOTION_START = 3202;
	static final int EVENT_MOTION_END = 3203;
	static final int EVENT_INPUT_CLOSED = 3400;
	static final int EVENT_INPUT_OPENED = 3401;
	static final int EVENT_CONNECTION_LOST = 3600;
	static final int EVENT_SERVER_LOST = 3112;
	static final int EVENT_RECORD_STATUS = 3196;

	/** How often the recording mode of each camera is sent again, in ms. */
	private static final long RECORD_STATUS_EVERY = 2000;

	/** How often the thread looks, in ms. */
	private static final long TICK = 100;

	private boolean  m_Running = true;

	/** Starts the thread. */
	void start(String name)
	{
		Thread thread = new Thread(this, "recorder stand-in: " + name);
		thread.setDaemon(true);
		thread.start();
	}

	/** Ends the subscription: once this returns, nothing more is sent. */
	synchronized void stop()
	{
		m_Running = false;
	}

	synchronized boolean isRunning()
	{
		return m_Running;
	}

	public void run()
	{
		while (isRunning())
		{
			tick(System.currentTimeMillis());
			try
			{
				Thread.sleep(TICK);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	abstract void tick(long now);

	/** The events of the recorder's cameras, sent to an EventHandle. */
	static class Events extends StubSubscription
	{
		private EventHandle    m_Handle;
		private List<boolean[]>  m_Last = new ArrayList<boolean[]>();
		private List<StubArchive.Camera>  m_Archive = StubArchive.cameras(StubLiveRecorder.getProperties());
		private long           m_RecordStatusSent;
		private boolean        m_Outage;

		Events(EventHandle handle, long now)
		{
			m_Handle = handle;
			for (StubCamera camera : StubLiveRecorder.getCameras())
			{
				m_Last.add(state(camera, now));
			}
		}

		/** Motion, connection lost, then each input's state. */
		private static boolean[] state(StubCamera camera, long now)
		{
			boolean[] state = new boolean[2 + camera.m_Inputs.size()];
			state[0] = StubCamera.inCadence(camera.m_Motion, StubLiveRecorder.s_StartTime, now);
			state[1] = StubCamera.inCadence(camera.m_ConnectionLost, StubLiveRecorder.s_StartTime, now);
			for (int k = 0; k < camera.m_Inputs.size(); k++)
			{
				state[2 + k] = StubLiveRecorder.isOn(camera.m_Inputs.get(k));
			}
			return state;
		}

		void tick(long now)
		{
			List<StubCamera> cameras = StubLiveRecorder.getCameras();
			boolean outage = StubLiveRecorder.inOutage(now);
			if (outage && !m_Outage)
			{
				// From the server itself, whose ID is no camera's.
				send(now, EVENT_SERVER_LOST, new NpID(), "", "Server connection lost");
			}
			m_Outage = outage;
			for (int i = 0; i < cameras.size(); i++)
			{
				StubCamera camera = cameras.get(i);
				boolean[] last = m_Last.get(i);
				boolean[] state = state(camera, now);
				if (state[0] != last[0])
				{
					send(now, state[0] ? EVENT_MOTION_START : EVENT_MOTION_END, camera, state[0] ? "Motion start" : "Motion end");
				}
				if (state[1] && !last[1])
				{
					send(now, EVENT_CONNECTION_LOST, camera, "Connection Lost");
				}
				for (int k = 0; k < camera.m_Inputs.size(); k++)
				{
					if (state[2 + k] != last[2 + k])
					{
						// The input's name is the auxiliary code, which the live view shows on the picture.
						String name = camera.m_Inputs.get(k).m_Name;
						send(now, state[2 + k] ? EVENT_INPUT_CLOSED : EVENT_INPUT_OPENED, camera.sensorID(), name,
								name + (state[2 + k] ? " closed" : " opened"));
					}
				}
				m_Last.set(i, state);
			}
			if (now - m_RecordStatusSent >= RECORD_STATUS_EVERY)
			{
				m_RecordStatusSent = now;
				for (int i = 0; i < cameras.size() && i < m_Archive.size(); i++)
				{
					send(now, EVENT_RECORD_STATUS, cameras.get(i), recordMode(m_Archive.get(i), now));
				}
			}
		}

		/** The recording mode of camera now, as its record periods give it: Always, Motion, Event, Boost or None. */
		private static String recordMode(StubArchive.Camera camera, long now)
		{
			for (StubArchive.Period period : camera.m_Periods)
			{
				if (period.m_Start <= now && now < period.m_End)
				{
					switch (period.m_Type)
					{
					case OP_RECORD_ONLY:
						return "Always";
					case OP_RECORD_ON_EVENT:
						return "Event";
					case OP_RECORD_BOOST:
						return "Boost";
					case OP_MOTION_DETECT_ONLY:
					case OP_RECORD_AND_MOTION_DETECT:
					case OP_RECORD_MOVING_ONLY:
						return "Motion";
					default:
						break;
					}
				}
			}
			return "None";
		}

		/** Sends an event of camera's sensor, unless the subscription has ended. */
		private void send(long now, int eventID, StubCamera camera, String description)
		{
			send(now, eventID, camera.sensorID(), "", description);
		}

		private synchronized void send(long now, int eventID, NpID source, String auxiliaryCode, String description)
		{
			if (!isRunning())
			{
				return;
			}
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(now);
			m_Handle.onEventArrival(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), 
					time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND), time.get(Calendar.MILLISECOND), 
					eventID, source.centralID, source.localID, auxiliaryCode, description);
		}
	}

	/** A channel of a metadata source, as the data file holds it. */
	static class MetadataChannel
	{
		int       m_Source;
		String    m_Name;
		NpID      m_ID = new NpID();
		int       m_Camera;
		int       m_CodePage;
		long      m_Every;
		String[]  m_Lines;

		/** The text of line i, ended by CR LF, in the channel's code page. */
		byte[] text(int i)
		{
			return (m_Lines[i % m_Lines.length] + "\r\n").getBytes(charset(m_CodePage));
		}
	}

	/** Reads the metadata sources of the data file into list, and their channels into channels. */
	static void loadMetadata(Properties p, List<NpMetadataSource> list, List<MetadataChannel> channels)
	{
		for (int n = 0; p.getProperty("metadata." + n + ".name") != null; n++)
		{
			String prefix = "metadata." + n + ".";
			NpMetadataSource source = new NpMetadataSource();
			source.name = p.getProperty(prefix + "name").trim();
			source.type = NpMetadataSource.NpMetadataSourceType.valueOf(p.getProperty(prefix + "type", "POS").trim());
			for (int k = 0; p.getProperty(prefix + "channel." + k + ".name") != null; k++)
			{
				String channelPrefix = prefix + "channel." + k + ".";
				MetadataChannel channel = new MetadataChannel();
				channel.m_Source = n;
				channel.m_Name = p.getProperty(channelPrefix + "name").trim();
				channel.m_ID.centralID = n;
				channel.m_ID.localID = Integer.parseInt(p.getProperty(channelPrefix + "id").trim());
				channel.m_Camera = Integer.parseInt(p.getProperty(channelPrefix + "camera").trim());
				channel.m_CodePage = Integer.parseInt(p.getProperty(prefix + "codepage", "65001").trim());
				channel.m_Every = (long)(Double.parseDouble(p.getProperty(channelPrefix + "every", "5").trim()) * 1000);
				channel.m_Lines = p.getProperty(channelPrefix + "lines", "").split("\\|");
				if (channels != null)
				{
					channels.add(channel);
				}
				NpMetadataChannel item = new NpMetadataChannel();
				item.id = new NpID(channel.m_ID);
				item.name = channel.m_Name;
				source.channels.add(item);
			}
			if (list != null)
			{
				list.add(source);
			}
		}
	}

	/** The charset of a Windows code page: 65001 UTF-8, 1200 UTF-16LE, others Cp<n>, else UTF-8. */
	static Charset charset(int codePage)
	{
		if (codePage == 1200)
		{
			return StandardCharsets.UTF_16LE;
		}
		if (codePage != 65001 && Charset.isSupported("Cp" + codePage))
		{
			return Charset.forName("Cp" + codePage);
		}
		return StandardCharsets.UTF_8;
	}

	/** The metadata channels' text lines, sent to a MetadataHandle. */
	static class Metadata extends StubSubscription
	{
		private MetadataHandle  m_Handle;
		private List<MetadataChannel>  m_Channels = new ArrayList<MetadataChannel>();
		private long[]          m_Next;
		private int[]           m_Line;

		Metadata(MetadataHandle handle, long now)
		{
			m_Handle = handle;
			loadMetadata(StubLiveRecorder.getProperties(), null, m_Channels);
			m_Next = new long[m_Channels.size()];
			m_Line = new int[m_Channels.size()];
			for (int i = 0; i < m_Next.length; i++)
			{
				m_Next[i] = now + m_Channels.get(i).m_Every;
			}
		}

		void tick(long now)
		{
			for (int i = 0; i < m_Next.length; i++)
			{
				if (now >= m_Next[i])
				{
					MetadataChannel channel = m_Channels.get(i);
					m_Next[i] += channel.m_Every;
					send(channel, channel.text(m_Line[i]++));
				}
			}
		}

		/** Sends text as the channel's camera's, unless the subscription has ended. */
		private synchronized void send(MetadataChannel channel, byte[] text)
		{
			List<StubCamera> cameras = StubLiveRecorder.getCameras();
			if (!isRunning() || channel.m_Camera >= cameras.size())
			{
				return;
			}
			NpID sensor = cameras.get(channel.m_Camera).sensorID();
			m_Handle.onMetadataArrival(sensor.centralID, sensor.localID, true, 0, 0, 0, 0, channel.m_CodePage, text.length, text);
		}
	}
}
