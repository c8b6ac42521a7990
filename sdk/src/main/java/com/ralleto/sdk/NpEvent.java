package com.ralleto.sdk;

/** One event of the server, as EventHandle.onEventArrival hands it over. */
public class NpEvent 
{
	public NpDateTime  occurTime = new NpDateTime();
	public int         evnetID = 0;
	public NpID        sourceID = new NpID();
	public String      auxiliaryCode = new String("");
	public String      description = new String("");
}
