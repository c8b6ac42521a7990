package com.ralleto.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Part of the recorder stand-in (see JniInterface): a backup worker of StubArchive. It copies the
 * recordings of the chosen cameras in a period into the destination folder on its own thread, a
 * file per camera that recorded in it (an AVI file of Motion-JPEG frames, StubAviWriter), and,
 * when the backup info asks for them, those cameras' event log and metadata log of the period as
 * text files, an entry a line. The system log and the counter log it holds none of, so it writes
 * nothing for them. It reports to the NpBackupHandle: the start, each file created and then
 * written with its size, and success or failure. Pause holds it between two frames until resume; abort ends it, removes
 * the file it was writing and reports nothing more. A backup keeps archive.backup.fps frames a
 * second of the recordings, at the data file's archive.backup.quality (JPEG, 0 to 1).
 */
class StubArchiveBackup implements Runnable
{
	/** A file the worker writes: a camera's recordings in the period, or the lines of a log. */
	private static class Item
	{
		String              m_Name;
		StubArchive.Camera  m_Camera;
		List<String>        m_Lines;
	}

	private static final Map<Long, StubArchiveBackup>  s_Workers = new HashMap<Long, StubArchiveBackup>();
	private static final AtomicLong                    s_NextHandle = new AtomicLong(1);

	private Properties       m_Properties;
	private long             m_Start;
	private long             m_End;
	private List<Item>       m_Items = new ArrayList<Item>();
	private NpBackupHandle   m_Handle;
	private String           m_Destination;
	private Thread           m_Thread;
	// guarded by this
	private boolean          m_Paused = false;
	private boolean          m_Aborted = false;

	/** Sets info.m_uTotalSize to the bytes the backup of info's cameras and period writes. */
	static int calculateSize(Properties p, NpBackupWorkerInfo info)
	{
		long start = StubArchive.millis(info.start);
		long end = StubArchive.millis(info.end);
		long total = 0;
		for (StubArchive.Camera camera : cameras(p, info))
		{
			long frames = 0;
			for (long[] span : camera.recorded(start, end, System.currentTimeMillis()))
			{
				long[] first = frames(span, start, step(p));
				frames += Math.max(0, first[1] - first[0] + 1);
			}
			if (frames > 0)
			{
				// Every picture of a camera is about the size of its first.
				int[] size = camera.frameSize();
				try
				{
					total += StubAviWriter.size(frames, StubAviWriter.jpeg(StubArchive.render(camera, start, size[0], size[1]), quality(p)).length);
				}
				catch (IOException e)
				{
					return 4;
				}
			}
		}
		info.m_uTotalSize = total;
		return 0;
	}

	static int create(Properties p, NpBackupWorkerInfo info, NpBackupHandle handle, AtomicReference<Long> worker)
	{
		StubArchiveBackup backup = new StubArchiveBackup();
		backup.m_Properties = p;
		backup.m_Start = StubArchive.millis(info.start);
		backup.m_End = StubArchive.millis(info.end);
		backup.m_Handle = handle;
		if (backup.m_End <= backup.m_Start)
		{
			return 4;
		}
		List<StubArchive.Camera> cameras = cameras(p, info);
		for (StubArchive.Camera camera : cameras)
		{
			if (!camera.recorded(backup.m_Start, backup.m_End, System.currentTimeMillis()).isEmpty())
			{
				Item item = new Item();
				item.m_Camera = camera;
				item.m_Name = String.format("CAM%d_%s_%tY%<tm%<td-%<tH%<tM%<tS.avi", Integer.valueOf(camera.m_Camera.m_Index + 1),
						camera.m_Camera.m_Name.replaceAll("[^A-Za-z0-9-]", "_"), new Date(backup.m_Start));
				backup.m_Items.add(item);
			}
		}
		if (info.bEventLog)
		{
			backup.m_Items.add(backup.log("EventLog", cameras, false));
		}
		if (info.bPosRecord)
		{
			backup.m_Items.add(backup.log("MetadataLog", cameras, true));
		}
		long handleValue = s_NextHandle.getAndIncrement();
		synchronized (s_Workers)
		{
			s_Workers.put(Long.valueOf(handleValue), backup);
		}
		worker.set(Long.valueOf(handleValue));
		return 0;
	}

	static StubArchiveBackup get(long handle)
	{
		synchronized (s_Workers)
		{
			return s_Workers.get(Long.valueOf(handle));
		}
	}

	static StubArchiveBackup remove(long handle)
	{
		synchronized (s_Workers)
		{
			return s_Workers.remove(Long.valueOf(handle));
		}
	}

	/**
	 * The log of the cameras' event log entries (time, camera, event ID) or metadata log entries
	 * (time, metadata source, text with its lines separated by |) from the start of the backup
	 * to its end, before the clock, a line each in time order.
	 */
	private Item log(String kind, List<StubArchive.Camera> cameras, boolean metadata)
	{
		Item item = new Item();
		item.m_Name = String.format("%s_%tY%<tm%<td-%<tH%<tM%<tS.txt", kind, new Date(m_Start));
		item.m_Lines = new ArrayList<String>();
		long end = Math.min(m_End, System.currentTimeMillis());
		for (StubArchive.Camera camera : cameras)
		{
			for (StubArchive.Entry entry : metadata ? camera.m_Metadata : camera.m_Events)
			{
				if (entry.m_Time >= m_Start && entry.m_Time < end)
				{
					item.m_Lines.add(String.format("%tF %<tT\t%s\t%s", new Date(entry.m_Time),
							metadata ? m_Properties.getProperty("metadata." + entry.m_Channel.centralID + ".name") : camera.m_Camera.m_Name,
							metadata ? entry.m_Text : Integer.toString(entry.m_EventID)));
				}
			}
		}
		// each line starts with its time
		Collections.sort(item.m_Lines);
		return item;
	}

	/** info's cameras that the data file holds, each once. */
	private static List<StubArchive.Camera> cameras(Properties p, NpBackupWorkerInfo info)
	{
		List<StubArchive.Camera> all = StubArchive.cameras(p);
		List<StubArchive.Camera> cameras = new ArrayList<StubArchive.Camera>();
		for (NpID id : info.m_id)
		{
			StubArchive.Camera camera = StubArchive.camera(all, id);
			if (camera != null && !cameras.contains(camera))
			{
				cameras.add(camera);
			}
		}
		return cameras;
	}

	/** The frame step of a backup: it keeps archive.backup.fps frames a second. */
	private static double step(Properties p)
	{
		return 1000 / Double.parseDouble(p.getProperty("archive.backup.fps", "1").trim());
	}

	/** The frames a backup keeps of span: those every step from start that fall in it, as first and last index. */
	private static long[] frames(long[] span, long start, double step)
	{
		return new long[] { (long)Math.ceil((span[0] - start) / step), (long)Math.ceil((span[1] - start) / step) - 1 };
	}

	private static float quality(Properties p)
	{
		return Float.parseFloat(p.getProperty("archive.backup.quality", "0.75").trim());
	}

	/** A backslash separates folders too, as on the client's Windows. */
	synchronized int setDestination(String dirname)
	{
		m_Destination = dirname.replace('\\', File.separatorChar);
		return 0;
	}

	synchronized void items(List<NpBackupItem> list)
	{
		for (Item item : m_Items)
		{
			NpBackupItem backupItem = new NpBackupItem();
			backupItem.name = item.m_Name;
			list.add(backupItem);
		}
	}

	synchronized int start()
	{
		if (m_Destination == null || m_Thread != null || m_Aborted)
		{
			return 4;
		}
		m_Thread = new Thread(this, "StubArchive backup");
		m_Thread.setDaemon(true);
		m_Thread.start();
		return 0;
	}

	/** Pauses (or resumes) a running backup; 4 when none runs. */
	synchronized int pause(boolean pause)
	{
		if (m_Thread == null || !m_Thread.isAlive())
		{
			return 4;
		}
		m_Paused = pause;
		notifyAll();
		return 0;
	}

	int abort()
	{
		Thread thread;
		synchronized (this)
		{
			m_Aborted = true;
			notifyAll();
			thread = m_Thread;
		}
		if (thread != null && thread != Thread.currentThread())
		{
			try
			{
				thread.join(2000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		return 0;
	}

	/** Waits while paused; whether the backup was aborted. */
	private synchronized boolean aborted() throws InterruptedException
	{
		while (m_Paused && !m_Aborted)
		{
			wait();
		}
		return m_Aborted;
	}

	private void report(NpBackupStatus.NpBackupStatusType type, String name, long size)
	{
		if (m_Handle != null)
		{
			m_Handle.onBackupUpdateState(type.GetCode(), name, (int)Math.min(size, Integer.MAX_VALUE));
		}
	}

	@Override
	public void run()
	{
		report(NpBackupStatus.NpBackupStatusType.eBackupStart, "", 0);
		File folder = new File(m_Destination);
		folder.mkdirs();
		float quality = quality(m_Properties);
		for (Item item : m_Items)
		{
			File file = new File(folder, item.m_Name);
			StubAviWriter writer = null;
			try
			{
				if (aborted())
				{
					return;
				}
				report(NpBackupStatus.NpBackupStatusType.eBackupCreateNewFile, item.m_Name, 0);
				if (item.m_Lines != null)
				{
					Files.write(file.toPath(), item.m_Lines, StandardCharsets.UTF_8);
					report(NpBackupStatus.NpBackupStatusType.eBackupUpdateFilePayload, item.m_Name, file.length());
					continue;
				}
				int[] size = item.m_Camera.frameSize();
				double step = step(m_Properties);
				writer = new StubAviWriter(file, size[0], size[1], 1000 / step, null);
				for (long[] span : item.m_Camera.recorded(m_Start, m_End, System.currentTimeMillis()))
				{
					long[] frames = frames(span, m_Start, step);
					for (long i = frames[0]; i <= frames[1]; i++)
					{
						if (aborted())
						{
							writer.close();
							file.delete();
							return;
						}
						long time = m_Start + Math.round(i * step);
						writer.addFrame(StubAviWriter.jpeg(StubArchive.render(item.m_Camera, time, size[0], size[1]), quality));
					}
				}
				writer.close();
				writer = null;
				report(NpBackupStatus.NpBackupStatusType.eBackupUpdateFilePayload, item.m_Name, file.length());
			}
			catch (IOException | InterruptedException e)
			{
				if (writer != null)
				{
					try
					{
						writer.close();
					}
					catch (IOException closing)
					{
					}
				}
				report(NpBackupStatus.NpBackupStatusType.eBackupFail, item.m_Name, 0);
				return;
			}
		}
		report(NpBackupStatus.NpBackupStatusType.eBackupSuccess, "", 0);
	}
}
