package com.ralleto.sdk;

/** The state of a digital input or output. */
public class NpDIOStatus 
{
	public boolean m_is_on = false;
}
