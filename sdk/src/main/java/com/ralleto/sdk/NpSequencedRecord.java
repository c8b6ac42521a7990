package com.ralleto.sdk;

/** One recorded period of a camera, as getSequencedRecord lists them and openSequencedRecord plays them. */
public class NpSequencedRecord 
{
	public NpID        m_id = new NpID();
	public NpDateTime  m_start = new NpDateTime();
	public NpDateTime  m_end = new NpDateTime();
}
