/**
 * The digital PTZ move that runs while a PTZ button is held.
 */
public enum DPTZCmd {
	DPTZCmd_No,
	DPTZCmd_Left,
	DPTZCmd_Right,
	DPTZCmd_Up,
	DPTZCmd_Down,
	DPTZCmd_UpLeft,
	DPTZCmd_UpRight,
	DPTZCmd_DownLeft,
	DPTZCmd_DownRight,
	DPTZCmd_ZoomIn,
	DPTZCmd_ZoomOut
}
