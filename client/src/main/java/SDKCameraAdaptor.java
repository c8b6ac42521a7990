import java.util.List;

import com.ralleto.sdk.StreamingHandle;

/**
 * Forwards each stream event to the SDKCallback, tagged with the camera index given at
 * construction; the callback must not be null.
 */
public class SDKCameraAdaptor implements StreamingHandle 
{
	private long m_cameraID;
	private SDKCallback m_callbackHandle;
	
	public SDKCameraAdaptor(long cameraID, SDKCallback callbackHandle)
	{
		m_cameraID = cameraID;
		m_callbackHandle = callbackHandle;
	}
	
	public void onImageArrival(byte[] buffer, int length, int width, int height)
	{
		m_callbackHandle.VideoCallback(buffer, length, width, height, m_cameraID);
	}
	
	public void onSoundArrival(byte[] buffer, int length,
			int bitsPerSample, int samplesPerSec, int channels)
	{
		m_callbackHandle.AudioCallback(buffer, length, bitsPerSample, samplesPerSec, channels, m_cameraID);
	}
	
	public void onErrorArrival(int error)
	{
		m_callbackHandle.ErrorCallback(error, m_cameraID);
	}
	
	/**
	 * Takes the first adaptor with this ID (the camera index, or the callback ID in playback) off
	 * the list, as its session is detached.
	 */
	public static void RemoveAdaptor(List<SDKCameraAdaptor> adaptors, long cameraID)
	{
		for (int i = 0; i < adaptors.size(); i++)
		{
			if (adaptors.get(i).m_cameraID == cameraID)
			{
				adaptors.remove(i);
				return;
			}
		}
	}
}
