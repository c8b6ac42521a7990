package com.ralleto.sdk;

/** Identifies a device or sub-device on the server: the central and local ID pair. */
public class NpID 
{
	public int centralID = 0;
	public int localID = 0;

	public NpID()
	{
	}

	/** Copies both IDs, so later changes to id do not reach this one. */
	public NpID(NpID id)
	{
		centralID = id.centralID;
		localID = id.localID;
	}
}
