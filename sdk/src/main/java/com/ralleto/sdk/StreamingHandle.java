package com.ralleto.sdk;

/** Receives what an attached session streams: frames, PCM audio and errors. */
public interface StreamingHandle 
{
	/** buffer holds width * height pixels of 3 bytes each, top row first, in the session's pixel format. */
	public void onImageArrival(byte[] buffer, int length, int width, int height);

	public void onSoundArrival(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels);

	public void onErrorArrival(int error);
}
