/*
 * Keeps one device event fixed at construction and read through getters. The source ID and time
 * are the objects passed in, not copies, so later changes to them show through.
 */
package com.ralleto.sdk;

import java.util.Date;

/** A recorded event of a device. */
public class NpEventLog 
{
	private NpID    m_sourceID;
	private Date    m_occurTime;
	private int     m_eventID;
	private String  m_description;

	public NpEventLog(NpID sourceID, Date occurTime, int eventID, String description)
	{
		m_sourceID = sourceID;
		m_occurTime = occurTime;
		m_eventID = eventID;
		m_description = description;
	}

	public NpID getSourceID()
	{
		return m_sourceID;
	}

	public Date getOccurTime()
	{
		return m_occurTime;
	}

	public int getEventID()
	{
		return m_eventID;
	}

	public String getDescription()
	{
		return m_description;
	}
}
