package com.ralleto.sdk;

/** A part of a device: a sensor, a PTZ unit, a digital input or a digital output. */
public class NpSubDevice 
{
	public NpID    id = new NpID();              // Sub-device ID
	public String  name = new String("");        // Sub-device Name
}
