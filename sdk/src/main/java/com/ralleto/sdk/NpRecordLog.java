/*
 * Keeps one recorded period of a device, fixed at construction. The ID and both dates are the
 * caller's own objects, so changes to them show through.
 */
package com.ralleto.sdk;

import java.util.Date;

/** A period a device recorded. */
public class NpRecordLog 
{
	private NpID  m_deviceID;
	private Date  m_startTime;
	private Date  m_endTime;

	public NpRecordLog(NpID deviceID, Date startTime, Date endTime)
	{
		m_deviceID = deviceID;
		m_startTime = startTime;
		m_endTime = endTime;
	}

	public NpID getDeviceID()
	{
		return m_deviceID;
	}

	public Date getStartTime()
	{
		return m_startTime;
	}

	public Date getEndTime()
	{
		return m_endTime;
	}
}
