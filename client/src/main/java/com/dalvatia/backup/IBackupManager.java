package com.dalvatia.backup;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Configures and drives a backup job: camera selection, time range, options and output directory,
 * plus the worker lifecycle and start, pause, resume and abort.
 */
public interface IBackupManager {
    /**
     * Server database type codes; -1 marks a type that was not recognised.
     */
    public static final int eDBType_Unknown = -1;
    public static final int eDBType_MC = 0;
    public static final int eDBType_NAS = 1;
    public static final int eDBType_MC_Old = 2;
    public static final int DEFAULT_MAX_CHANNEL = 16;
    
	/**
     * @return true if backup of metadata is supported
     */
    public boolean isMetadataSupported();
    
    /**
     * @return true if camera selected
     */
    public boolean GetEnableSelectedCamera(int iIndex);
    
    /**
     * @return size of selected camera
     */
    public int GetSelectedCameraSize();
    
    /**
     * to set the index of selected camera
     * @param selected camera index
     */
    public void SetSelectedCamera(int[] aSelectedCam);
    
    /**
     * to get start time
     * @return : start time
     */
    public Date GetStartTime();
    
    /**
     * to set start time
     * @param : start time
     */
    public void SetStartTime(Date c);
    
    /**
     * to get end time
     * @return : end time
     */
    public Date GetEndTime();
    
    /**
     * to set end time
     * @param : end time
     */
    public void SetEndTime(Date c);
    
    /**
     * @brief : to set backup info directory name
     * @param : dirname - directory name
     */
    public void SetBackupInfoDirname(String dirname);
    
    /**
     * @brief : to set backup option for check process
     */
    public void SetBackupOption(boolean bEventLog, boolean bSystemLog, 
    		boolean bCounterLog, boolean bPosRecord, boolean bIncludePlayback);
    
    /**
     * @brief : to get server type
     * @param : none
     */
    public int GetServerType();
    
    /**
     * @brief : to get MAX Channel number
     * @param : none
     */
    public int GetMaxChannelNum();
    
    /**
     * to calculate backup file total size
     */
    public long GetCalTotalSize();
    
    public int CreateBackupWorker();
    
    public int DestoryBackupWorker();
    
    public Vector<String> GetAllBackupItems();
    
    public int BackupStart();
    
    public int BackupPause();
    
    public int BackupResume();
    
    public int BackupAbort();
    
    /**
     * The day count comes back through aDurationDay, not through the int return value.
     */
    public int GetMaxDurationDay(AtomicReference<Integer> aDurationDay);
    
    public void RegisterBackupListener (IBackupInterfaceListener listener);
		
	/**
	 * Receives backup state changes as an int state code plus the item index and the updated size.
	 */
	public interface IBackupInterfaceListener {
        /**
         * Called to report the current backup state.
         */
        public void updateBackupState(int iBackupState, int iItemIndex, int iUpdateSize);
    }
}
