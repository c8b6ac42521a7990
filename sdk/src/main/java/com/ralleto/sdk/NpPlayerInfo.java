package com.ralleto.sdk;

/** The native playback player's handle, set by the native create and read by every later call. */
public class NpPlayerInfo 
{
	private long m_HandleValue = 0;

	public long GetHandleValue()
	{
		return m_HandleValue;
	}

	public void SetHandleValue(long value)
	{
		m_HandleValue = value;
	}
}
