package com.ralleto.sdk;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Part of the recorder stand-in (see JniInterface): one camera of the recorder, as the data file
 * (camera.<n>.* in recorder.properties) describes it, with the state the calls made so far have
 * given it: its PTZ position and moves, presets and patrol, and its digital outputs. Positions
 * are worked out from the clock when asked, so no thread moves the camera.
 */
class StubCamera 
{
	/** Bits of the PTZ capability word, as NpPTZCapability reads them. */
	static final long PTZ_ENABLE  = 0x01;
	static final long PTZ_BUILTIN = 0x02;
	static final long PTZ_PAN     = 0x04;
	static final long PTZ_TILT    = 0x08;
	static final long PTZ_ZOOM    = 0x10;
	static final long PTZ_FOCUS   = 0x20;
	static final long PTZ_PRESET  = 0x40;

	/** Local IDs of the camera's parts; the central ID is the camera's index. */
	static final int LOCAL_SENSOR = 1;
	static final int LOCAL_PTZ    = 2;
	static final int LOCAL_INPUT  = 100;
	static final int LOCAL_OUTPUT = 200;

	/** A preset position. */
	static class Preset
	{
		String  m_Name;
		double  m_Pan;
		double  m_Tilt;
		double  m_Zoom;

		Preset(String name, double pan, double tilt, double zoom)
		{
			m_Name = name;
			m_Pan = pan;
			m_Tilt = tilt;
			m_Zoom = zoom;
		}
	}

	/** A digital input or output. An input wired to an output follows it. */
	static class IO
	{
		NpID     m_ID = new NpID();
		String   m_Name;
		String   m_WiredTo;
		volatile boolean  m_On = false;
	}

	int                        m_Index;
	NpID                       m_DeviceID = new NpID();
	String                     m_Name;
	String                     m_Description;
	Map<NpDefine.NpStreamProfile, int[]>  m_Profiles = new LinkedHashMap<NpDefine.NpStreamProfile, int[]>();
	int                        m_Fps;
	double                     m_Fov;
	Color                      m_Color;
	long                       m_PTZCapability = 0;
	boolean                    m_HasPTZ = false;
	boolean                    m_SupportPatrol = false;
	double[]                   m_Home;
	double[]                   m_Speed;
	double                     m_MaxZoom;
	long                       m_MaxPreset;
	boolean                    m_ClearAllPreset;
	boolean                    m_PresetByIndex;
	int[]                      m_Audio;      // samples a second, bits a sample, channels; null without audio
	double                     m_Tone;
	List<IO>                   m_Inputs = new ArrayList<IO>();
	List<IO>                   m_Outputs = new ArrayList<IO>();
	long[]                     m_Motion;     // period and length in ms; null without motion
	long[]                     m_ConnectionLost;

	// PTZ state, guarded by this
	private double             m_Pan;
	private double             m_Tilt;
	private double             m_Zoom;
	private double             m_Focus;
	private int                m_PanDir;
	private int                m_TiltDir;
	private int                m_ZoomDir;
	private int                m_FocusDir;
	private long               m_LastUpdate = System.currentTimeMillis();
	private TreeMap<Integer, Preset>  m_Presets = new TreeMap<Integer, Preset>();
	private List<Integer>      m_Patrol = new ArrayList<Integer>();
	private int                m_DwellTime;
	private boolean            m_PatrolRunning = false;
	private long               m_PatrolStart;

	/** Reads camera n from the data file; null when the file holds no such camera. */
	static StubCamera load(Properties p, int n)
	{
		String prefix = "camera." + n + ".";
		if (p.getProperty(prefix + "name") == null)
		{
			return null;
		}
		StubCamera camera = new StubCamera();
		camera.m_Index = n;
		camera.m_DeviceID.centralID = n;
		camera.m_DeviceID.localID = 0;
		camera.m_Name = p.getProperty(prefix + "name").trim();
		camera.m_Description = p.getProperty(prefix + "description", "").trim();
		for (String name : split(p.getProperty(prefix + "profiles", "")))
		{
			NpDefine.NpStreamProfile profile = NpDefine.NpStreamProfile.valueOf(name);
			camera.m_Profiles.put(profile, size(p.getProperty(prefix + "profile." + name, "")));
		}
		camera.m_Fps = Integer.parseInt(p.getProperty(prefix + "fps", "10").trim());
		camera.m_Fov = Double.parseDouble(p.getProperty(prefix + "fov", "60").trim());
		camera.m_Color = Color.decode(p.getProperty(prefix + "color", "#606060").trim());

		for (String name : split(p.getProperty(prefix + "ptz", "")))
		{
			camera.m_HasPTZ = true;
			if (name.equals("patrol"))
			{
				camera.m_SupportPatrol = true;
			}
			else
			{
				camera.m_PTZCapability |= capabilityBit(name);
			}
		}
		camera.m_Home = numbers(p.getProperty(prefix + "ptz.home", "0,0,1,50"), 4);
		camera.m_Speed = numbers(p.getProperty(prefix + "ptz.speed", "0,0,0,0"), 4);
		camera.m_MaxZoom = Double.parseDouble(p.getProperty(prefix + "ptz.maxZoom", "1").trim());
		camera.m_MaxPreset = Long.parseLong(p.getProperty(prefix + "ptz.maxPreset", "0").trim());
		List<String> presetType = split(p.getProperty(prefix + "ptz.presetType", ""));
		camera.m_ClearAllPreset = presetType.contains("clearAll");
		camera.m_PresetByIndex = presetType.contains("byIndex");
		for (String key : p.stringPropertyNames())
		{
			if (key.startsWith(prefix + "preset.") && key.substring((prefix + "preset.").length()).matches("\\d+"))
			{
				List<String> values = split(p.getProperty(key));
				camera.m_Presets.put(Integer.valueOf(key.substring((prefix + "preset.").length())), 
						new Preset(values.get(0), Double.parseDouble(values.get(1)), Double.parseDouble(values.get(2)), Double.parseDouble(values.get(3))));
			}
		}
		for (String number : split(p.getProperty(prefix + "patrol", "")))
		{
			camera.m_Patrol.add(Integer.valueOf(number));
		}
		camera.m_DwellTime = Integer.parseInt(p.getProperty(prefix + "patrol.dwell", "0").trim());

		if (p.getProperty(prefix + "audio") != null)
		{
			double[] audio = numbers(p.getProperty(prefix + "audio"), 3);
			camera.m_Audio = new int[] { (int)audio[0], (int)audio[1], (int)audio[2] };
			camera.m_Tone = Double.parseDouble(p.getProperty(prefix + "audio.tone", "440").trim());
		}
		for (int k = 0; p.getProperty(prefix + "input." + k) != null; k++)
		{
			IO input = new IO();
			input.m_ID.centralID = n;
			input.m_ID.localID = LOCAL_INPUT + k;
			input.m_Name = p.getProperty(prefix + "input." + k).trim();
			input.m_WiredTo = p.getProperty(prefix + "input." + k + ".wiredTo");
			camera.m_Inputs.add(input);
		}
		for (int k = 0; p.getProperty(prefix + "output." + k) != null; k++)
		{
			IO output = new IO();
			output.m_ID.centralID = n;
			output.m_ID.localID = LOCAL_OUTPUT + k;
			output.m_Name = p.getProperty(prefix + "output." + k).trim();
			camera.m_Outputs.add(output);
		}
		camera.m_Motion = cadence(p.getProperty(prefix + "motion"));
		camera.m_ConnectionLost = cadence(p.getProperty(prefix + "connectionLost"));

		camera.m_Pan = camera.m_Home[0];
		camera.m_Tilt = camera.m_Home[1];
		camera.m_Zoom = camera.m_Home[2];
		camera.m_Focus = camera.m_Home[3];
		return camera;
	}

	static List<String> split(String value)
	{
		List<String> list = new ArrayList<String>();
		for (String item : value.split(","))
		{
			if (!item.trim().isEmpty())
			{
				list.add(item.trim());
			}
		}
		return list;
	}

	private static double[] numbers(String value, int count)
	{
		List<String> items = split(value);
		double[] result = new double[count];
		for (int i = 0; i < count && i < items.size(); i++)
		{
			result[i] = Double.parseDouble(items.get(i));
		}
		return result;
	}

	private static int[] size(String value)
	{
		String[] parts = value.trim().split("x");
		return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
	}

	static long[] cadence(String value)
	{
		if (value == null)
		{
			return null;
		}
		double[] seconds = numbers(value, 2);
		return new long[] { (long)(seconds[0] * 1000), (long)(seconds[1] * 1000) };
	}

	private static long capabilityBit(String name)
	{
		switch (name)
		{
		case "enable":  return PTZ_ENABLE;
		case "builtin": return PTZ_BUILTIN;
		case "pan":     return PTZ_PAN;
		case "tilt":    return PTZ_TILT;
		case "zoom":    return PTZ_ZOOM;
		case "focus":   return PTZ_FOCUS;
		case "preset":  return PTZ_PRESET;
		default:        throw new IllegalArgumentException("unknown PTZ capability " + name);
		}
	}

	// IDs

	NpID sensorID()
	{
		return subID(LOCAL_SENSOR);
	}

	NpID ptzID()
	{
		return subID(LOCAL_PTZ);
	}

	private NpID subID(int localID)
	{
		NpID id = new NpID(m_DeviceID);
		id.localID = localID;
		return id;
	}

	/** Whether id names this camera, its sensor or its PTZ unit. */
	boolean isCamera(NpID id)
	{
		return id.centralID == m_Index && (id.localID == 0 || id.localID == LOCAL_SENSOR || id.localID == LOCAL_PTZ);
	}

	/** The frame size of profile, or of the first profile when the camera does not serve it. */
	int[] frameSize(NpDefine.NpStreamProfile profile)
	{
		int[] size = profile == null ? null : m_Profiles.get(profile);
		if (size == null)
		{
			size = m_Profiles.values().iterator().next();
		}
		return size;
	}

	/** Whether the clock, counted from start, falls in one of cadence's periods (the end of each). */
	static boolean inCadence(long[] cadence, long start, long now)
	{
		return cadence != null && (now - start) % cadence[0] >= cadence[0] - cadence[1];
	}

	// PTZ

	boolean supports(long bit)
	{
		return m_HasPTZ && (m_PTZCapability & bit) != 0;
	}

	/** The position now: pan, tilt, zoom, focus. */
	synchronized double[] position(long now)
	{
		update(now);
		if (m_PatrolRunning)
		{
			List<Preset> stops = new ArrayList<Preset>();
			for (Integer number : m_Patrol)
			{
				if (m_Presets.containsKey(number))
				{
					stops.add(m_Presets.get(number));
				}
			}
			if (!stops.isEmpty())
			{
				long dwell = Math.max(1, m_DwellTime) * 1000L;
				Preset stop = stops.get((int)(((now - m_PatrolStart) / dwell) % stops.size()));
				return new double[] { stop.m_Pan, stop.m_Tilt, stop.m_Zoom, m_Focus };
			}
		}
		return new double[] { m_Pan, m_Tilt, m_Zoom, m_Focus };
	}

	/** Moves the camera along for the time since the last update. */
	private void update(long now)
	{
		double seconds = (now - m_LastUpdate) / 1000.0;
		m_LastUpdate = now;
		m_Pan = wrap(m_Pan + m_PanDir * m_Speed[0] * seconds);
		m_Tilt = Math.max(-90, Math.min(90, m_Tilt + m_TiltDir * m_Speed[1] * seconds));
		m_Zoom = Math.max(1, Math.min(m_MaxZoom, m_Zoom + m_ZoomDir * m_Speed[2] * seconds));
		m_Focus = Math.max(0, Math.min(100, m_Focus + m_FocusDir * m_Speed[3] * seconds));
	}

	private static double wrap(double degrees)
	{
		double result = (degrees + 180) % 360;
		return (result < 0 ? result + 360 : result) - 180;
	}

	/** Fixes the patrol's current stop as the position, and ends the patrol. */
	private void stopPatrol(long now)
	{
		double[] position = position(now);
		m_Pan = position[0];
		m_Tilt = position[1];
		m_Zoom = position[2];
		m_PatrolRunning = false;
	}

	synchronized int move(int pan, int tilt, boolean enable)
	{
		if ((pan != 0 && !supports(PTZ_PAN)) || (tilt != 0 && !supports(PTZ_TILT)))
		{
			return 4;
		}
		long now = System.currentTimeMillis();
		stopPatrol(now);
		m_PanDir = enable ? Integer.signum(pan) : 0;
		m_TiltDir = enable ? Integer.signum(tilt) : 0;
		return 0;
	}

	synchronized int zoom(int direction, boolean enable)
	{
		if (!supports(PTZ_ZOOM))
		{
			return 4;
		}
		stopPatrol(System.currentTimeMillis());
		m_ZoomDir = enable ? Integer.signum(direction) : 0;
		return 0;
	}

	synchronized int focus(int direction, boolean enable)
	{
		if (!supports(PTZ_FOCUS))
		{
			return 4;
		}
		update(System.currentTimeMillis());
		m_FocusDir = enable ? Integer.signum(direction) : 0;
		return 0;
	}

	synchronized int home()
	{
		if (!m_HasPTZ || m_PTZCapability == 0)
		{
			return 4;
		}
		stopPatrol(System.currentTimeMillis());
		m_PanDir = m_TiltDir = m_ZoomDir = m_FocusDir = 0;
		m_Pan = m_Home[0];
		m_Tilt = m_Home[1];
		m_Zoom = m_Home[2];
		m_Focus = m_Home[3];
		return 0;
	}

	// Presets and patrol

	synchronized void getPresets(NpPTZPresetList presets)
	{
		presets.m_preset.clear();
		for (Map.Entry<Integer, Preset> entry : m_Presets.entrySet())
		{
			presets.m_preset.add(new NpPTZPreset(entry.getValue().m_Name, entry.getKey().intValue()));
		}
	}

	synchronized int setPreset(NpPTZPreset preset)
	{
		if (!supports(PTZ_PRESET) || preset.m_preset_number < 1 || preset.m_preset_number > m_MaxPreset)
		{
			return 4;
		}
		double[] position = position(System.currentTimeMillis());
		m_Presets.put(Integer.valueOf(preset.m_preset_number), new Preset(preset.m_preset_name, position[0], position[1], position[2]));
		return 0;
	}

	synchronized int goPreset(NpPTZPreset preset)
	{
		Preset stop = m_Presets.get(Integer.valueOf(preset.m_preset_number));
		if (!supports(PTZ_PRESET) || stop == null)
		{
			return 4;
		}
		stopPatrol(System.currentTimeMillis());
		m_PanDir = m_TiltDir = m_ZoomDir = 0;
		m_Pan = stop.m_Pan;
		m_Tilt = stop.m_Tilt;
		m_Zoom = stop.m_Zoom;
		return 0;
	}

	synchronized int clearPreset(NpPTZPreset preset)
	{
		if (!supports(PTZ_PRESET) || m_Presets.remove(Integer.valueOf(preset.m_preset_number)) == null)
		{
			return 4;
		}
		return 0;
	}

	synchronized void getPatrol(NpPTZPatrol info)
	{
		info.m_patrol_preset.clear();
		for (Integer number : m_Patrol)
		{
			Preset preset = m_Presets.get(number);
			info.m_patrol_preset.add(new NpPTZPreset(preset == null ? "" : preset.m_Name, number.intValue()));
		}
		info.m_dwell_time = m_DwellTime;
		info.m_is_patrol_start_enable = !m_PatrolRunning && !m_Patrol.isEmpty();
		info.m_is_patrol_stop_enable = m_PatrolRunning;
	}

	synchronized void setPatrol(NpPTZPatrol info)
	{
		long now = System.currentTimeMillis();
		boolean running = m_PatrolRunning;
		stopPatrol(now);
		m_Patrol.clear();
		for (NpPTZPreset preset : info.m_patrol_preset)
		{
			m_Patrol.add(Integer.valueOf(preset.m_preset_number));
		}
		m_DwellTime = info.m_dwell_time;
		if (running && !m_Patrol.isEmpty())
		{
			m_PatrolRunning = true;
			m_PatrolStart = now;
		}
	}

	synchronized int enablePatrol(boolean enable)
	{
		if (!m_SupportPatrol || (enable && m_Patrol.isEmpty()))
		{
			return 4;
		}
		long now = System.currentTimeMillis();
		stopPatrol(now);
		if (enable)
		{
			m_PanDir = m_TiltDir = m_ZoomDir = 0;
			m_PatrolRunning = true;
			m_PatrolStart = now;
		}
		return 0;
	}

	// Digital input and output

	IO findIO(NpID id)
	{
		for (IO io : m_Inputs)
		{
			if (io.m_ID.centralID == id.centralID && io.m_ID.localID == id.localID)
			{
				return io;
			}
		}
		for (IO io : m_Outputs)
		{
			if (io.m_ID.centralID == id.centralID && io.m_ID.localID == id.localID)
			{
				return io;
			}
		}
		return null;
	}

	boolean isOutput(IO io)
	{
		return m_Outputs.contains(io);
	}
}
