package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/** A metadata source of the server (a POS, an access control or an LPR system) with its channels. */
public class NpMetadataSource 
{
	public enum NpMetadataSourceType
	{
		POS,
		ACCESS_CONTROL,
		LPR
	}

	public String                   name = new String("");
	public NpMetadataSourceType     type = NpMetadataSourceType.POS;
	public List<NpMetadataChannel>  channels = new ArrayList<NpMetadataChannel>();
}
