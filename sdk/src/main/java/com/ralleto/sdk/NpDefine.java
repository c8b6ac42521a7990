package com.ralleto.sdk;

/** The SDK's shared enumerations. */
public class NpDefine 
{
	/** The stream a live session asks a camera for; the names are shown in the profile menu. */
	public enum NpStreamProfile
	{
		ORIGINAL,
		HIGH,
		MEDIUM,
		LOW
	}

	/** The byte order of the 3-byte pixels a session delivers. Code 0 stands for no format given. */
	public enum NpPixelFormat
	{
		BGR24(1),
		RGB24(2);

		private int m_code;

		private NpPixelFormat(int code)
		{
			m_code = code;
		}

		public int GetCode()
		{
			return m_code;
		}
	}
}
