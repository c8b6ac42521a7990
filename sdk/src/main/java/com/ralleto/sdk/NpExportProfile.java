package com.ralleto.sdk;

/** A profile (quality setting) of an export format; profile is the code exportVideo takes. */
public class NpExportProfile 
{
	public int     profile = 0;
	public String  description = new String("");
}
