package com.ralleto.sdk;

/**
 * A local date and time. m_month is zero-based (January is 0), as Calendar.MONTH, so the callers
 * hand it to Calendar.set unchanged.
 */
public class NpDateTime 
{
	public int m_year = 0;
	public int m_month = 0;
	public int m_day = 0;
	public int m_hour = 0;
	public int m_minute = 0;
	public int m_second = 0;
	public int m_milliSecond = 0;
}
