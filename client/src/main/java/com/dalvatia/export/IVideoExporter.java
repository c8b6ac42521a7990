package com.dalvatia.export;

import java.util.Date;
import java.util.Vector;

/**
 * Format and profile are chosen by index. A profile index only has meaning within the format it
 * was listed for. Both lists are written into a Vector the caller supplies, not returned.
 */
public interface IVideoExporter {
	/**
	 * Get all supported formats.
	 * @param formatList - all supported format will be added in this list
	 */
	public void getSupportFormatList(Vector<String> formatList);
	
	/**
	 * Get all the supported profile for selected format.
	 * @param formatIndex - the format we used.
	 * @param profileList - all supported profile list for selected format.
	 */
	public void getSupportProfileList(int formatIndex, Vector<String> profileList);
	
	/**
	 * Get Cue In time of playback video.
	 */
	public Date getCueIn();
	
	/**
	 * Get Cue Out time of playback video.
	 */
	public Date getCueOut();
	
	/**
	 * Check if selected format supports OSD or not.
	 */
	public boolean isOSDSupported(int selectedFormatIndex);

	/**
	 * Check if metadata feature is supported 
	 */
	public boolean isMetadataSupported();
		
	/**
	 * Set export information.
	 * @param sPath - export path
	 * @param iSelectedFormat - selected export format
	 * @param iSelectedProfile - selected export profile
	 * @param bExportAudio - enable/disable audio
	 * @param bExportOSD - enable/disable OSD
	 * @param bExportMetadata - enable/disable metadata
	 */
	public void setExportInfo(String sPath, int iSelectedFormat, int iSelectedProfile,
			boolean bExportAudio, boolean bExportOSD, boolean bExportMetadata);
}
