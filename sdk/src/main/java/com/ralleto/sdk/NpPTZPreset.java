package com.ralleto.sdk;

/** A PTZ preset position of a camera, known by its number. */
public class NpPTZPreset 
{
	public String  m_preset_name = new String("");
	public int     m_preset_number = 0;

	public NpPTZPreset(String name, int number)
	{
		m_preset_name = name;
		m_preset_number = number;
	}
}
