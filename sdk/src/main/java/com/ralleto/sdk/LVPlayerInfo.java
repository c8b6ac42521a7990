package com.ralleto.sdk;

/** The native live-view player's handle, set by the native create and read by every later call. */
public class LVPlayerInfo 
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
