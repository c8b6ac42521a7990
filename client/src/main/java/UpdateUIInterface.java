/*
 * Callbacks that the timer task uses to refresh volume, timeline and status display.
 */
import java.util.Date;

public interface UpdateUIInterface
{
	void InitialVolumeSlider();
	void UpdateSliderPos_Callback(String sliderName, int position);
	void UpdateStatusWnd_Callback(Date currentTime, String eventName, String speed);
	void ProcessAsyncOperation();
}
