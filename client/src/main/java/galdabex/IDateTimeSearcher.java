package galdabex;

import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpSequencedRecord;

import java.awt.Image;
import java.util.Date;
import java.util.List;

/**
 * The interface to be implemented by DateTime Searcher.
 */

public interface IDateTimeSearcher
{
	/** Database type unknown */
	public static final int eDBType_Unknown = -1;
	/** Database Type MC */
	public static final int eDBType_MC = 0;
	/** Database Type NAS */
	public static final int eDBType_NAS = 1;
	/** Database Type MC Old Version*/
	public static final int eDBType_MC_Old = 2;

	/** Default maximum channel count supported */
	public static final int DEFAULT_MAX_CHANNEL = 16;


	/**
	 * Whether event is support by this DateTime Searcher.
	 * @return true if event is supported.
	 */
	public boolean IsEventSupported();

	/**
	 * Whether metadata search is supported
	 * @return true if metadata search is supported
	 */
	public boolean IsMetadataSearchSupported();

	/**
	 * Return the array of schedule type supported by this DateTime Searcher.
	 * @return the array of schedule type supported by this DateTime Searcher.
	 */
	public CameraRecordInfo.ScheduleType[] getSupportedScheduleTypeList();

	/**
	 * Return the database type used by this DateTime Searcher.
	 * @return database type
	 */
	public int getDBType();

	/**	Return the maximum supported channel count */
	public int getMaxChannel();

	/** Reading the data from database again */
	public void RefreshData();

	/**
	 * Return the array of date on which records are found.
	 */
	public Date[] getDateList();

	/**
	 * Return the camera record info list of a day.
	 * @param cal The day.
	 * @param bQueryEvent Whether the day's event logs are read as well.
	 * @return the info of each camera.
	 */
	public CameraRecordInfo[] fillDayRecordInfo(Date cal, boolean bQueryEvent);

	/**
	 * Add NpSequencedRecords between two times to the records list.
	 * @param dtStartTime The beginning of the time period
	 * @param dtEndTime The end of the time period.
	 * @param channelArray The index of cameras
	 * @param records List of NpSequencedRecords
	 */
	public int getSequencedRecord(Date dtStartTime, Date dtEndTime, int[] channelArray, List<NpSequencedRecord> records);
	
	/**
	 * Check whether there's records for cameras at the given period.
	 * @param channelArray The set of cameras.
	 * @param dtStartTime the given start time
	 * @param dtEndTime the given end time
	 * @return a time that has record.
	 */
	public Date hasRecordInPeriod(boolean[] channelArray, Date dtStartTime, Date dtEndTime);
	
	/** Return camera name from specified channel */
	public String getCameraName(int iChannel);

	/** Return the channel index based on camera NpID*/
	public int NpIdToChannelIndex(NpID npID);

	/** Preview the images at the given time */
	public void previewPeriod(int channelIndex, NpSequencedRecord[] records, Date startTime, Date endTime, Image previewImage, IPreviewListener listener);

	/** Stop preview thread */
	public void stopPreview();

	/**
	 * Set the period to be played back.
	 * @param channelArray channels to be played.
	 * @param starts the starting time to be played.
	 * @param ends the ending time to be played.
	 * @param records Array of NpSequencedRecords used for playback
	 */
	void setPlaybackPeriod(boolean[] channelArray, Date[] starts, Date[] ends, NpSequencedRecord[] records);
	
	/**
	 * Interface for the preview listener to get image and image time update during show image
	 */
	public interface IPreviewListener {
		/** Tell the preview listener image is updated */
		public void updateImage();
		/** Tell the preview listener current image is captured at this time */
		public void updateTime(Date previewCurrentTime);
	}
}
