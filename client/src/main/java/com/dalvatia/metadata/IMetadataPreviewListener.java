package com.dalvatia.metadata;

/**
 * An interface to be implemented to receive callback notifications for metadata preview events. 
 *
 */
public interface IMetadataPreviewListener {

	/**
	 * To update UI Image.
	 */
	public void updateImage();
	
	/**
	 * To playback sound.
	 * @param byteData - sound
	 * @param nSize - frame size
	 */
	public void updateSound(byte [] byteData, int nSize, int nSampleRate, int nSampleBits, int nChannels);
}
