/*
 * Bundles one metadata channel's NpID, display name and source type as public fields for callers
 * to read or reassign.
 */
package com.dalvatia.metadata;

import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpMetadataSource;

public class MetadataChannelInfo {
	public NpID id;
	public String name;
	public NpMetadataSource.NpMetadataSourceType type;
		
	/**
	 * new String(name) throws NullPointerException on a null name, so callers must pass a non-null
	 * name.
	 */
	public MetadataChannelInfo(NpID id, String name, NpMetadataSource.NpMetadataSourceType type) {
		this.id = new NpID(id);
		this.name = new String(name);
		this.type = type;
	}
}
