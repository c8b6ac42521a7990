/**
 * Filled by GetCameraInfo: the camera count and one "id,status;" entry a camera.
 */
public class CameraInfoClass {
	public long cameraCount = 0;
	public String cameraInfo = "";
}
