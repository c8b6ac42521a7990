package com.ralleto.sdk;

/**
 * One camera session attached to a player. The native attach fills m_Handle; every later native
 * call on the session uses it.
 */
public class NpSession 
{
	public NpID             m_ID;
	public int              m_chIndex;
	public StreamingHandle  m_StreamingHandle;
	public long             m_Handle = 0;

	public NpSession(NpID id, int chIndex, StreamingHandle handle)
	{
		m_ID = new NpID(id);
		m_chIndex = chIndex;
		m_StreamingHandle = handle;
	}

	public boolean IsEqualID(NpID id)
	{
		return m_ID.centralID == id.centralID && m_ID.localID == id.localID;
	}
}
