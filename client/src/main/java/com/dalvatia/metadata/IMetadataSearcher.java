/*
 * Declares a metadata log search: a query over a date range, camera IDs and search text, with
 * options for regular expressions and filtering, then reading, filtering, previewing and clearing
 * the logs, with entries addressed by int index.
 */
package com.dalvatia.metadata;

import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpMetadataLog;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public interface IMetadataSearcher {
	
	/**
	 * Fills the caller's list instead of returning a new one.
	 */
	public void getMetadataChannelInfo(List<MetadataChannelInfo> metadataChannelInfoList);
	
	/**
	 * isMetadataLogExceedMaxLimit is set by the query when the log list was cut at the server's limit.
	 */
	public void queryLog(Date startDate, Date endDate, NpID[] cameraIDList, 
			String searchText, boolean isREString, 
			boolean isFilterResult, AtomicReference<Boolean> isMetadataLogExceedMaxLimit);
	
	public ArrayList<NpMetadataLog> getMetadataLogList();
	
	public NpMetadataLog getMetadataLog(int index);
	
	public String getMetadataString(int index);
	
	public void clearMetadataLogList();
	
	public void filterLogsWithKeyword(String keyword);
	
	/**
	 * Preview is selected by the same int index as the log getters above.
	 */
	public void startPreview(int index);
	
	public void stopPreview();
	
	public void setStartDate(Date startDate);
	
	public Date getStartDate();
	
	public void setEndDate(Date endDate);
	
	public Date getEndDate();
	
	public void setCameraIDList(NpID[] cameraIDList);
	
	public NpID[] getCameraIDList();
	
	public String getCodePageString(int codePage);
	
	/**
	 * The Image is passed together with the preview listener at registration.
	 */
	public void registerMediaListener(Image img, IMetadataPreviewListener listener);
	
	
}
