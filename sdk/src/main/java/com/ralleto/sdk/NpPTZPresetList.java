package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/** The presets of a camera, filled by ServerManager.GetPTZPreset. */
public class NpPTZPresetList 
{
	public List<NpPTZPreset> m_preset = new ArrayList<NpPTZPreset>();
}
