package com.ralleto.sdk;

/** One file a backup worker writes. */
public class NpBackupItem 
{
	public String name = new String("");
}
