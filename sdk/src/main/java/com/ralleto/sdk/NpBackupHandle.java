package com.ralleto.sdk;

/**
 * Receives a backup worker's progress. state is an NpBackupStatus.NpBackupStatusType code,
 * filename the item it concerns and updateSize its bytes written.
 */
public interface NpBackupHandle 
{
	public void onBackupUpdateState(int state, String filename, int updateSize);
}
