/**
 * The player state that PlaybackClient.GetPlayerState fills in, as the SDK's state code: 0 plays,
 * 1 is paused, 2 buffers, 3 is stopped.
 */
class Np_PlayerState {
	public static final int PLAYING = 0;
	public static final int PAUSED = 1;

	public int state = 0;
}
