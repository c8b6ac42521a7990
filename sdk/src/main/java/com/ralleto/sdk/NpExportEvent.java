package com.ralleto.sdk;

/** What an export reports to its NpExportEventHandle. */
public class NpExportEvent 
{
	public enum NpExportEventType
	{
		SUCCESS(0),
		UPDATE_PROGRESS(1),
		FORMAT_CHANGED(2),
		FAIL(3);

		private int m_code;

		private NpExportEventType(int code)
		{
			m_code = code;
		}

		public int GetCode()
		{
			return m_code;
		}

		/** The type of an event code; null for a code that is none of them. */
		public static NpExportEventType convertExportEventType(int code)
		{
			for (NpExportEventType type : values())
			{
				if (type.m_code == code)
				{
					return type;
				}
			}
			return null;
		}
	}

	public NpExportEventType type;

	public NpExportEvent(NpExportEventType type)
	{
		this.type = type;
	}
}
