package syvenia;

import com.ralleto.sdk.NpPTZPatrol;
import com.ralleto.sdk.NpPTZPreset;

import java.util.List;

/**
 * What the patrol dialog reads and saves: the selected camera's presets and patrol.
 */
public interface IPatrolDataProvider {
	List<NpPTZPreset> getPreset();

	NpPTZPatrol getPatrol();

	void setPatrol(NpPTZPatrol info);
}
