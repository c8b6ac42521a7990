/**
 * Receives the decoded PCM audio of a playback session, tagged with the channel the session was
 * attached to.
 */
public interface AudioListenerPb
{
	void onSoundArrival(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, int channelIndex);
}
