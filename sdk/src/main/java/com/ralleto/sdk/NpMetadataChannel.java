package com.ralleto.sdk;

/** One channel of a metadata source; its id is what getMetadataLog filters on. */
public class NpMetadataChannel 
{
	public NpID    id = new NpID();
	public String  name = new String("");
}
