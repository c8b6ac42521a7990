/*
 * Holds one metadata log entry: its time, device NpID, description text and display channel index,
 * stored exactly as passed.
 */
package com.dalvatia.metadata;

import com.ralleto.sdk.NpID;

import java.util.Date;

public class MetadataLog {
	public Date time;
	public NpID metadataDeviceID;
	public String description;
	public int displayChannelIndex;

	/**
	 * Package-private, so only classes in this package can create entries.
	 */
	MetadataLog(Date time, NpID metadataDeviceID, String description, int displayChannelIndex) {
		this.time = time;
		this.metadataDeviceID = metadataDeviceID;
		this.description = description;
		this.displayChannelIndex = displayChannelIndex;
	}
}
