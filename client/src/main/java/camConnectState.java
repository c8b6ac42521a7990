/**
 * Connection state of a live camera.
 */
public enum camConnectState {
	camState_Stopped,
	camState_Connecting,
	camState_Connected,
	camState_Running,
	camState_Error
}
