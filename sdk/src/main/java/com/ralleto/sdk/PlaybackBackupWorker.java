package com.ralleto.sdk;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A native backup worker, created by ServerManager.CreatePlaybackBackupWorker. It copies the
 * recordings that its NpBackupWorkerInfo names into the destination folder and reports to the
 * NpBackupHandle. Every call after initWorker uses the handle in m_Handle.
 */
public class PlaybackBackupWorker 
{
	// Data Members
	private JniInterface  m_Protocol;
	private long          m_Handle = 0;


	// Constructor
	protected PlaybackBackupWorker(JniInterface protocol)
	{
		m_Protocol = protocol;
	}

	protected int initWorker(long serverHandle, NpBackupWorkerInfo info, NpBackupHandle handle)
	{
		AtomicReference<Long> worker = new AtomicReference<Long>(Long.valueOf(0));
		int ret = m_Protocol.CreatePlaybackBackupWorker(serverHandle, info, handle, worker);
		if (ret == 0)
		{
			m_Handle = worker.get().longValue();
		}
		return ret;
	}

	protected int destroyWorker()
	{
		return m_Protocol.DestroyPlaybackBackupWorker(m_Handle);
	}

	public int start()
	{
		return m_Protocol.BackupStart(m_Handle);
	}

	public int pause()
	{
		return m_Protocol.BackupPause(m_Handle);
	}

	public int resume()
	{
		return m_Protocol.BackupResume(m_Handle);
	}

	public int abort()
	{
		return m_Protocol.BackupAbort(m_Handle);
	}

	public int setDestinationDir(String dirname)
	{
		return m_Protocol.BackupSetDestinationDir(m_Handle, dirname);
	}

	/** Fills list with the items (files) the worker writes. */
	public int getBackupItemList(List<NpBackupItem> list)
	{
		return m_Protocol.BackupGetItemList(m_Handle, list);
	}
}
