package com.ralleto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ServerManager's backup size and PlaybackBackupWorker, against the recorder stand-in. */
public class PlaybackBackupWorkerTest 
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private ServerManager         m_Server;
	private NpBackupWorkerInfo    m_Info = new NpBackupWorkerInfo();
	private BlockingQueue<Object[]>  m_Updates = new LinkedBlockingQueue<Object[]>();
	private PlaybackBackupWorker  m_Worker;

	private NpBackupHandle m_Handle = new NpBackupHandle()
	{
		public void onBackupUpdateState(int state, String filename, int updateSize)
		{
			m_Updates.add(new Object[] { Integer.valueOf(state), filename, Integer.valueOf(updateSize) });
		}
	};

	@Before
	public void connect()
	{
		m_Server = ArchiveTime.connect();
	}

	@After
	public void disconnect()
	{
		m_Server.DestroyPlaybackBackupWorker(m_Worker);
		m_Server.DisconnectServer();
	}

	/**
	 * The worker for the cameras of the latest day with a record as long as seconds, over seconds
	 * from the start of that record.
	 */
	private List<String> createWorker(int seconds)
	{
		NpRecordLog record = ArchiveTime.latestRecord(m_Server, seconds);
		long start = record.getStartTime().getTime();
		// That record's camera first, so the first file takes the whole period.
		List<NpID> cameras = new ArrayList<NpID>();
		cameras.add(record.getDeviceID());
		for (NpRecordLog log : ArchiveTime.recordLogs(m_Server, record.getStartTime()))
		{
			cameras.add(log.getDeviceID());
		}
		// A camera listed twice gets one file.
		m_Info.m_id = cameras.toArray(new NpID[cameras.size()]);
		m_Info.start = ArchiveTime.at(start);
		m_Info.end = ArchiveTime.at(start + seconds * 1000L);
		m_Info.m_strBKPath = new File(m_Folder.getRoot(), "backup").getPath();

		m_Worker = m_Server.CreatePlaybackBackupWorker(m_Info, m_Handle);
		assertNotNull(m_Worker);
		assertEquals(0, m_Worker.setDestinationDir(m_Info.m_strBKPath));
		List<NpBackupItem> items = new ArrayList<NpBackupItem>();
		assertEquals(0, m_Worker.getBackupItemList(items));
		List<String> names = new ArrayList<String>();
		for (NpBackupItem item : items)
		{
			names.add(item.name);
		}
		return names;
	}

	private Object[] next() throws InterruptedException
	{
		Object[] update = m_Updates.poll(5, TimeUnit.SECONDS);
		assertNotNull(update);
		return update;
	}

	@Test
	public void backupWritesAFilePerRecordingCameraOfTheCalculatedSize() throws Exception
	{
		List<String> names = createWorker(20);
		assertFalse(names.isEmpty());
		assertEquals(0, m_Server.GetBackupCalculateSize(m_Info));

		assertEquals(0, m_Worker.start());
		assertEquals(NpBackupStatus.NpBackupStatusType.eBackupStart.GetCode(), next()[0]);
		long written = 0;
		for (String name : names)
		{
			Object[] created = next();
			assertEquals(NpBackupStatus.NpBackupStatusType.eBackupCreateNewFile.GetCode(), created[0]);
			assertEquals(name, created[1]);
			Object[] payload = next();
			assertEquals(NpBackupStatus.NpBackupStatusType.eBackupUpdateFilePayload.GetCode(), payload[0]);
			assertEquals(name, payload[1]);
			File file = new File(m_Info.m_strBKPath, name);
			assertEquals(file.length(), ((Integer)payload[2]).longValue());
			written += file.length();
		}
		assertEquals(NpBackupStatus.NpBackupStatusType.eBackupSuccess.GetCode(), next()[0]);
		assertEquals(names.size(), new File(m_Info.m_strBKPath).list().length);
		assertTrue(written + " against " + m_Info.m_uTotalSize, Math.abs(written - m_Info.m_uTotalSize) < written / 20);
	}

	@Test
	public void abortEndsTheBackupAndRemovesTheFileItWasWriting() throws Exception
	{
		List<String> names = createWorker(600);
		assertEquals(0, m_Worker.start());
		assertEquals(NpBackupStatus.NpBackupStatusType.eBackupStart.GetCode(), next()[0]);
		assertEquals(NpBackupStatus.NpBackupStatusType.eBackupCreateNewFile.GetCode(), next()[0]);

		assertEquals(0, m_Worker.pause());
		assertEquals(0, m_Worker.abort());
		assertNull(m_Updates.poll(300, TimeUnit.MILLISECONDS));
		assertFalse(new File(m_Info.m_strBKPath, names.get(0)).exists());
		assertEquals(4, m_Worker.start());
	}
}
