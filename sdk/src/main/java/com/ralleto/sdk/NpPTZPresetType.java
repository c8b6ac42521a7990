package com.ralleto.sdk;

/** How a camera's presets may be handled, filled by ServerManager.GetPTZPresetType. */
public class NpPTZPresetType 
{
	public boolean m_is_clear_all_preset = false;
	public boolean m_is_set_preset_by_index = false;
	public long    m_max_preset_number = 0;
}
