/**
 * Play state of a live camera.
 */
public enum camPlayState {
	camPlay_Play,
	camPlay_Stop,
	camPlay_Drop
}
