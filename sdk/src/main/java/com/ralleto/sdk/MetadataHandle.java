package com.ralleto.sdk;

/**
 * Receives live metadata text while subscribed (ServerManager.SubscribeMetadata). The IDs are
 * those of the camera sensor the text belongs to.
 */
public interface MetadataHandle 
{
	public void onMetadataArrival(int centralID, int localID, boolean isUseDefaultRect, 
	                              int topLeftX, int topLeftY, int bottomRightX, int bottomRightY, 
	                              int codePage, int textDataLen, byte[] textData);
}
