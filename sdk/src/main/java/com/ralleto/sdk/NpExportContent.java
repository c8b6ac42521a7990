package com.ralleto.sdk;

/** What to export: one device's period, with or without its audio. */
public class NpExportContent 
{
	public NpID        id = new NpID();
	public NpDateTime  start = new NpDateTime();
	public NpDateTime  end = new NpDateTime();
	public boolean     excludeAudio = false;
}
