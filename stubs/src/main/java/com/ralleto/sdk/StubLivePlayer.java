package com.ralleto.sdk;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the recorder stand-in (see JniInterface): a live-view player of one connection and the
 * sessions attached to it. Each session streams from its own daemon thread: error 1001 when its
 * stream starts, frames at the camera's rate in the pixel format and size asked, PCM audio while
 * its audio is on, and, while the camera's connection is lost, error 1005 and no frames until
 * error 1001 tells it is back.
 */
class StubLivePlayer 
{
	/** Errors a session hands its StreamingHandle when the camera's connection goes and comes back. */
	static final int ERROR_SESSION_LOST = 1005;
	static final int ERROR_CONNECT_SUCCESS = 1001;

	long                         m_Handle;
	long                         m_ServerHandle;
	private Map<Long, Session>   m_Sessions = new HashMap<Long, Session>();
	private volatile BufferedImage  m_LastOriginal;

	StubLivePlayer(long handle, long serverHandle)
	{
		m_Handle = handle;
		m_ServerHandle = serverHandle;
	}

	/** One attached session and its streaming thread. */
	class Session implements Runnable
	{
		long                     m_Handle;
		StubCamera               m_Camera;
		StreamingHandle          m_StreamingHandle;
		int                      m_PixelFormat;
		int[]                    m_OriginalSize;
		int                      m_Width;
		int                      m_Height;
		volatile boolean         m_Running = true;
		volatile boolean         m_AudioOn = false;
		volatile BufferedImage   m_LastOriginal;
		private long             m_AudioTime;
		private long             m_SampleIndex;
		private ArrayDeque<long[]>  m_Sent = new ArrayDeque<long[]>();   // time, bytes

		public void run()
		{
			long next = System.currentTimeMillis();
			// Counted as lost until the first look, so a stream that starts connected says so.
			boolean lost = true;
			while (m_Running)
			{
				long now = System.currentTimeMillis();
				boolean isLost = StubCamera.inCadence(m_Camera.m_ConnectionLost, StubLiveRecorder.s_StartTime, now) || StubLiveRecorder.inOutage(now);
				if (isLost != lost)
				{
					lost = isLost;
					m_StreamingHandle.onErrorArrival(lost ? ERROR_SESSION_LOST : ERROR_CONNECT_SUCCESS);
				}
				if (!lost)
				{
					sendFrame(now);
					if (m_AudioOn)
					{
						sendAudio(now);
					}
				}
				next += 1000 / Math.max(1, m_Camera.m_Fps);
				try
				{
					Thread.sleep(Math.max(1, next - System.currentTimeMillis()));
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}

		private void sendFrame(long now)
		{
			boolean motion = StubCamera.inCadence(m_Camera.m_Motion, StubLiveRecorder.s_StartTime, now);
			BufferedImage original = StubPicture.draw(m_Camera, now, m_Camera.position(now), motion, m_OriginalSize[0], m_OriginalSize[1]);
			m_LastOriginal = original;
			StubLivePlayer.this.m_LastOriginal = original;
			byte[] buffer = new byte[m_Width * m_Height * 3];
			StubPicture.copy(StubPicture.scale(original, m_Width, m_Height), m_PixelFormat, buffer);
			if (m_Running)
			{
				count(now, buffer.length);
				m_StreamingHandle.onImageArrival(buffer, buffer.length, m_Width, m_Height);
			}
		}

		/** Sends the samples since the last call: a beep of the camera's tone at the start of each second. */
		private void sendAudio(long now)
		{
			int rate = m_Camera.m_Audio[0];
			int bits = m_Camera.m_Audio[1];
			int channels = m_Camera.m_Audio[2];
			int samples = (int)((now - m_AudioTime) * rate / 1000);
			if (samples <= 0)
			{
				return;
			}
			m_AudioTime += samples * 1000L / rate;
			int bytesPerSample = bits / 8;
			byte[] buffer = new byte[samples * channels * bytesPerSample];
			int index = 0;
			for (int i = 0; i < samples; i++, m_SampleIndex++)
			{
				double value = (m_SampleIndex % rate) < rate / 5 ? 0.3 * Math.sin(2 * Math.PI * m_Camera.m_Tone * m_SampleIndex / rate) : 0;
				for (int c = 0; c < channels; c++)
				{
					if (bytesPerSample == 1)
					{
						buffer[index++] = (byte)Math.round(value * 127);
					}
					else
					{
						short sample = (short)Math.round(value * 32767);
						buffer[index++] = (byte)(sample & 0xff);
						buffer[index++] = (byte)((sample >> 8) & 0xff);
					}
				}
			}
			count(now, buffer.length);
			m_StreamingHandle.onSoundArrival(buffer, buffer.length, bits, rate, channels);
		}

		private synchronized void count(long now, int bytes)
		{
			m_Sent.addLast(new long[] { now, bytes });
		}

		/** Kilobits a second sent over the last second. */
		synchronized double bitrate()
		{
			long now = System.currentTimeMillis();
			while (!m_Sent.isEmpty() && m_Sent.peekFirst()[0] <= now - 1000)
			{
				m_Sent.removeFirst();
			}
			long bytes = 0;
			for (long[] sent : m_Sent)
			{
				bytes += sent[1];
			}
			return bytes * 8 / 1000.0;
		}

		void setAudio(boolean on)
		{
			if (on && !m_AudioOn)
			{
				m_AudioTime = System.currentTimeMillis();
			}
			m_AudioOn = on;
		}
	}

	synchronized int attach(long handle, StubCamera camera, NpSession session, NpDefine.NpStreamProfile profile, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		Session item = new Session();
		item.m_Handle = handle;
		item.m_Camera = camera;
		item.m_StreamingHandle = session.m_StreamingHandle;
		item.m_PixelFormat = fmt == null ? StubPicture.BGR24 : fmt.GetCode();
		item.m_OriginalSize = camera.frameSize(profile);
		boolean scaled = scale != null && scale.width > 0 && scale.height > 0;
		item.m_Width = scaled ? scale.width : item.m_OriginalSize[0];
		item.m_Height = scaled ? scale.height : item.m_OriginalSize[1];
		m_Sessions.put(Long.valueOf(handle), item);
		session.m_Handle = handle;

		Thread thread = new Thread(item, "recorder stand-in: " + camera.m_Name + " live");
		thread.setDaemon(true);
		thread.start();
		return 0;
	}

	synchronized Session find(long session)
	{
		return m_Sessions.get(Long.valueOf(session));
	}

	synchronized int detach(long session)
	{
		Session item = m_Sessions.remove(Long.valueOf(session));
		if (item == null)
		{
			return 4;
		}
		item.m_Running = false;
		return 0;
	}

	synchronized void detachAll()
	{
		for (Session item : m_Sessions.values())
		{
			item.m_Running = false;
		}
		m_Sessions.clear();
	}

	synchronized int setAudioOn(long session)
	{
		Session item = m_Sessions.get(Long.valueOf(session));
		if (item == null || item.m_Camera.m_Audio == null)
		{
			return 4;
		}
		item.setAudio(true);
		return 0;
	}

	synchronized int setAudioOff()
	{
		for (Session item : new ArrayList<Session>(m_Sessions.values()))
		{
			item.setAudio(false);
		}
		return 0;
	}

	/** The last frame of session at width by height (its own size when 0) into image; 4 when there is none or it does not fit. */
	int getScaleSnapShot(byte[] image, long session, int pixelFormat, int width, int height)
	{
		Session item = find(session);
		BufferedImage original = item == null ? null : item.m_LastOriginal;
		if (original == null)
		{
			return 4;
		}
		int w = width > 0 && height > 0 ? width : item.m_Width;
		int h = width > 0 && height > 0 ? height : item.m_Height;
		return StubPicture.copy(StubPicture.scale(original, w, h), pixelFormat == 0 ? item.m_PixelFormat : pixelFormat, image);
	}

	/** Saves the last frame that any of the sessions drew, in its original size. */
	int saveSnapShotOriginal(String filename)
	{
		BufferedImage original = m_LastOriginal;
		if (original == null || filename == null)
		{
			return 4;
		}
		return StubPicture.save(original, filename);
	}
}
