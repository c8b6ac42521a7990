package com.ralleto.sdk;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Part of the recorder stand-in (see JniInterface): an export of a playback player
 * (StubArchivePlayer), on its own thread. It writes the pictures the camera recorded in the
 * period, at the chosen profile's size, frame rate and quality, to an AVI file of Motion-JPEG
 * frames (StubAviWriter), named as given with the format's extension added, with the camera's
 * sound unless it is excluded. Each picture goes first to the NpExportOSDHandle to draw on, in
 * blue, green, red pixels, bottom row first. The NpExportEventHandle gets the progress, then
 * success or failure; after stop it gets nothing more.
 *
 * The formats and their profiles are the data file's archive.export.format.<f> (code, description,
 * extension) and archive.export.format.<f>.profile.<p> (code, description, scale of the camera's
 * picture, frames a second, JPEG quality); every format is written as such an AVI file.
 */
class StubArchiveExport implements Runnable
{
	private StubArchive.Camera         m_Camera;
	private long                       m_Start;
	private long                       m_End;
	private File                       m_File;
	private int                        m_Width;
	private int                        m_Height;
	private double                     m_Fps;
	private float                      m_Quality;
	private boolean                    m_Sound;
	private NpExportEventHandle        m_EventHandle;
	private NpExportOSDHandle          m_OSDHandle;
	private volatile boolean           m_Stopped = false;
	private Thread                     m_Thread;

	/** The formats of the data file with their profiles. */
	static List<NpExportFormat> formats(Properties p)
	{
		List<NpExportFormat> formats = new ArrayList<NpExportFormat>();
		for (int f = 0; p.getProperty("archive.export.format." + f) != null; f++)
		{
			String[] values = StubArchive.fields(p.getProperty("archive.export.format." + f), 3);
			NpExportFormat format = new NpExportFormat();
			format.format = Integer.parseInt(values[0]);
			format.description = values[1];
			for (int k = 0; p.getProperty("archive.export.format." + f + ".profile." + k) != null; k++)
			{
				String[] profileValues = StubArchive.fields(p.getProperty("archive.export.format." + f + ".profile." + k), 5);
				NpExportProfile profile = new NpExportProfile();
				profile.profile = Integer.parseInt(profileValues[0]);
				profile.description = profileValues[1];
				format.profiles.add(profile);
			}
			formats.add(format);
		}
		return formats;
	}

	/** The extension of format and the scale, frames a second and quality of its profile; null when either is not in the file. */
	private static String[] settings(Properties p, int format, int profile)
	{
		for (int f = 0; p.getProperty("archive.export.format." + f) != null; f++)
		{
			String[] values = StubArchive.fields(p.getProperty("archive.export.format." + f), 3);
			if (Integer.parseInt(values[0]) != format)
			{
				continue;
			}
			for (int k = 0; p.getProperty("archive.export.format." + f + ".profile." + k) != null; k++)
			{
				String[] profileValues = StubArchive.fields(p.getProperty("archive.export.format." + f + ".profile." + k), 5);
				if (Integer.parseInt(profileValues[0]) == profile)
				{
					return new String[] { values[2], profileValues[2], profileValues[3], profileValues[4] };
				}
			}
		}
		return null;
	}

	static int start(StubArchivePlayer player, NpExportContent content, String fileName, int format, int profile, 
	                 NpExportEventHandle eventHandle, NpExportOSDHandle osdHandle)
	{
		String[] settings = settings(player.m_Properties, format, profile);
		StubArchive.Camera camera = content == null ? null : StubArchive.camera(StubArchive.cameras(player.m_Properties), content.id);
		if (settings == null || camera == null || fileName == null)
		{
			return 4;
		}
		StubArchiveExport export = new StubArchiveExport();
		export.m_Camera = camera;
		export.m_Start = StubArchive.millis(content.start);
		export.m_End = StubArchive.millis(content.end);
		export.m_File = new File(fileName + "." + settings[0]);
		double scale = Double.parseDouble(settings[1]);
		int[] size = camera.frameSize();
		// Motion-JPEG wants whole blocks of pixels: even sizes.
		export.m_Width = Math.max(2, (int)(size[0] * scale) / 2 * 2);
		export.m_Height = Math.max(2, (int)(size[1] * scale) / 2 * 2);
		export.m_Fps = Double.parseDouble(settings[2]);
		export.m_Quality = Float.parseFloat(settings[3]);
		export.m_Sound = !content.excludeAudio && camera.m_Camera.m_Audio != null;
		export.m_EventHandle = eventHandle;
		export.m_OSDHandle = osdHandle;
		if (export.m_End <= export.m_Start || !(export.m_Fps > 0))
		{
			return 4;
		}
		synchronized (player)
		{
			if (player.m_Export != null && player.m_Export.m_Thread.isAlive())
			{
				return 4;
			}
			player.m_Export = export;
			export.m_Thread = new Thread(export, "StubArchive export " + export.m_File.getName());
			export.m_Thread.setDaemon(true);
			export.m_Thread.start();
		}
		return 0;
	}

	/** Ends the player's running export early; the file keeps what was written. 4 when none runs. */
	static int stop(StubArchivePlayer player)
	{
		StubArchiveExport export;
		synchronized (player)
		{
			export = player.m_Export;
		}
		if (export == null || !export.m_Thread.isAlive())
		{
			return 4;
		}
		export.m_Stopped = true;
		if (Thread.currentThread() != export.m_Thread)
		{
			try
			{
				export.m_Thread.join(2000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		return 0;
	}

	@Override
	public void run()
	{
		// The frame times: every 1/fps seconds from the start, where the camera recorded.
		List<Long> times = new ArrayList<Long>();
		double step = 1000 / m_Fps;
		for (long[] span : m_Camera.recorded(m_Start, m_End, System.currentTimeMillis()))
		{
			for (long i = (long)Math.ceil((span[0] - m_Start) / step); m_Start + i * step < span[1]; i++)
			{
				times.add(Long.valueOf(m_Start + Math.round(i * step)));
			}
		}
		if (times.isEmpty())
		{
			event(NpExportEvent.NpExportEventType.FAIL, 0);
			return;
		}

		int[] audio = m_Camera.m_Camera.m_Audio;
		StubAviWriter writer = null;
		try
		{
			writer = new StubAviWriter(m_File, m_Width, m_Height, m_Fps, m_Sound ? audio : null);
			NpID id = m_Camera.id();
			NpDateTime at = new NpDateTime();
			int percentage = 0;
			long samples = 0;
			for (int i = 0; i < times.size() && !m_Stopped; i++)
			{
				long time = times.get(i).longValue();
				byte[] pixels = StubArchive.bottomUp(StubArchive.render(m_Camera, time, m_Width, m_Height));
				if (m_OSDHandle != null)
				{
					StubArchive.dateTime(time, at);
					m_OSDHandle.onImageArrival(id.centralID, id.localID, pixels, m_Width, m_Height, 
							at.m_year, at.m_month, at.m_day, at.m_hour, at.m_minute, at.m_second, at.m_milliSecond);
				}
				BufferedImage picture = StubArchive.picture(pixels, m_Width, m_Height);
				writer.addFrame(StubAviWriter.jpeg(picture, m_Quality));
				if (m_Sound)
				{
					// As many samples as keep the sound with the frames.
					long total = Math.round((i + 1) * audio[0] / m_Fps);
					writer.addSound(StubArchive.sound(m_Camera, time, (int)(total - samples)));
					samples = total;
				}
				int done = (i + 1) * 100 / times.size();
				if (done != percentage)
				{
					percentage = done;
					event(NpExportEvent.NpExportEventType.UPDATE_PROGRESS, percentage);
				}
			}
			writer.close();
			writer = null;
			if (!m_Stopped)
			{
				event(NpExportEvent.NpExportEventType.SUCCESS, 100);
			}
		}
		catch (Exception e)
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (Exception closing)
				{
				}
			}
			if (!m_Stopped)
			{
				event(NpExportEvent.NpExportEventType.FAIL, 0);
			}
		}
	}

	private void event(NpExportEvent.NpExportEventType type, int percentage)
	{
		if (m_EventHandle != null)
		{
			NpID id = m_Camera.id();
			m_EventHandle.onExportEventArrival(id.centralID, id.localID, type.GetCode(), percentage, 0);
		}
	}
}
