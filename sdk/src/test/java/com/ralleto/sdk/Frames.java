/*
 * Each image callback bumps an atomic count and releases a one-shot latch, so a test can await the
 * first frame and then sample the count; sound and errors are ignored.
 */
package com.ralleto.sdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** Test helper: counts the frames a session hands over. */
class Frames implements StreamingHandle
{
	AtomicInteger   m_Count = new AtomicInteger();
	CountDownLatch  m_First = new CountDownLatch(1);

	public void onImageArrival(byte[] buffer, int length, int width, int height)
	{
		m_Count.incrementAndGet();
		m_First.countDown();
	}

	public void onSoundArrival(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels)
	{
	}

	public void onErrorArrival(int error)
	{
	}
}
