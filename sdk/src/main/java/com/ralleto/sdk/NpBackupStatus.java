/*
 * Holds a backup's state as one of the status types; it starts at eBackupStart and only setType
 * changes it.
 */
package com.ralleto.sdk;

/** The state of a backup. */
public class NpBackupStatus 
{
	/**
	 * These codes are the state values that NpBackupHandle.onBackupUpdateState reports.
	 */
	public enum NpBackupStatusType
	{
		eBackupStart(0),
		eBackupCreateNewFile(1),
		eBackupUpdateFilePayload(2),
		eBackupSuccess(3),
		eBackupFail(4),
		eBackupNetworkError(5);

		private int m_code;

		private NpBackupStatusType(int code)
		{
			m_code = code;
		}

		public int GetCode()
		{
			return m_code;
		}
	}

	private NpBackupStatusType m_type = NpBackupStatusType.eBackupStart;

	public void setType(NpBackupStatusType type)
	{
		m_type = type;
	}
}
