/**
 * Receives a live client's frames and sound by display channel, and hands out the channels.
 */
public interface VideoListener {
	void onImageArrival(byte[] buffer, int length, int width, int height, int chIndex);

	void onSoundArrival(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, int chIndex);

	void onVideoDisconnect(int chIndex);

	boolean HasEmptyChannel();

	int AllocAvailableChannel();

	void ClearAllChannels();
}
