package com.ralleto.sdk;

import java.util.Vector;

/**
 * What a backup covers: the chosen devices' recordings in a period, and the logs to take along.
 * GetBackupCalculateSize fills m_uTotalSize; the worker writes into m_strBKPath.
 */
public class NpBackupWorkerInfo 
{
	public NpID[]          m_id = new NpID[0];
	public NpDateTime      start = new NpDateTime();
	public NpDateTime      end = new NpDateTime();
	public long            m_uTotalSize = 0;
	public boolean         bEventLog = false;
	public boolean         bSystemLog = false;
	public boolean         bCounterLog = false;
	public boolean         bPosRecord = false;
	public boolean         bIncludePlayback = false;
	public String          m_strHDPath = new String("");
	public String          m_strBKPath = new String("");
	public Vector<String>  m_vFileList = new Vector<String>();
}
