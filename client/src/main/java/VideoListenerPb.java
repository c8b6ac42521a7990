/**
 * Receives the decoded frames of a playback session: 3 bytes per pixel, tagged with the channel
 * the session was attached to.
 */
public interface VideoListenerPb
{
	void onImageArrival(byte[] buffer, int length, int width, int height, int channelIndex);
}
