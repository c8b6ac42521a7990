/**
 * Audio state of a live camera.
 */
public enum camAudioState {
	camAudio_Off,
	camAudio_On
}
