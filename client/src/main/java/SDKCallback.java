/**
 * What the SDK adaptors hand on to a client: frames, sound, errors and events of a camera or
 * session, tagged with the index the adaptor was made with.
 */
public interface SDKCallback {
	void VideoCallback(byte[] buffer, int length, int width, int height, long index);

	void AudioCallback(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, long index);

	void ErrorCallback(int error, long index);

	void EventCallback(Np_EventLogItem logItem);
}
