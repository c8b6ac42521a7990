package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera's patrol: the presets it visits in order and how long it stays at each. The two
 * enable flags tell whether the patrol can be started or stopped now.
 */
public class NpPTZPatrol 
{
	public List<NpPTZPreset>  m_patrol_preset = new ArrayList<NpPTZPreset>();
	public int                m_dwell_time = 0;        // seconds at each preset
	public boolean            m_is_patrol_start_enable = false;
	public boolean            m_is_patrol_stop_enable = false;
}
