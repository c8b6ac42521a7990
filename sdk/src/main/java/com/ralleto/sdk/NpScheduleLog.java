package com.ralleto.sdk;

import java.util.Date;

/** A period a device recorded under one schedule type. */
public class NpScheduleLog 
{
	/** The schedule a period was recorded under; the code is the position in this list. */
	public enum NpScheduleType
	{
		OP_NONE,
		OP_RECORD_ONLY,
		OP_MOTION_DETECT_ONLY,
		OP_RECORD_AND_MOTION_DETECT,
		OP_RECORD_MOVING_ONLY,
		OP_RECORD_ON_EVENT,
		OP_UNDEFINED,
		OP_RECORD_BOOST,
		OP_OVERLAPPED_VIDEO;

		public int GetCode()
		{
			return ordinal();
		}
	}

	private NpID            m_deviceID;
	private Date            m_startTime;
	private Date            m_endTime;
	private NpScheduleType  m_scheduleType;

	public NpScheduleLog(NpID deviceID, Date startTime, Date endTime, NpScheduleType scheduleType)
	{
		m_deviceID = deviceID;
		m_startTime = startTime;
		m_endTime = endTime;
		m_scheduleType = scheduleType;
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

	public NpScheduleType getScheduleType()
	{
		return m_scheduleType;
	}
}
