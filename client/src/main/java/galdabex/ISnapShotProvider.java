package galdabex;

import com.dalvatia.metadata.MetadataConfigManager;
import com.dalvatia.osd.OSDManager;

import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Date;

/**
 * Supplies an image together with its time, camera name, bitrate, OSD text and metadata, and can
 * save an image to a file.
 */
public interface ISnapShotProvider {
	String getCameraInfo();
	Image getImage();
	/** return the OSD text.*/
	String getOSD();
	/**return the digital PTZ insets*/
    Insets getDigitalPTZInsets();
    /** Save the image to the path specified.*/
    int saveImage(String fileName, Image image);
    OSDManager getOsdManager();
	Date getTime();
	String getCameraName();
	String getBitrate();
	MetadataConfigManager getMetadataManager();
	String[] getMetadata();
	Rectangle getMetadataRectangle();
	boolean isMetadataOSDSupported();
}
