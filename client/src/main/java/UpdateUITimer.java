/*
 * Periodic timer task that refreshes a playback UI through UpdateUIInterface. It calls
 * InitialVolumeSlider once on its first tick. While not paused, it lets the UI run its pending
 * async work each tick. Once setKernel has supplied a client and player, it reads start, end and
 * current times, maps them to a 0..SEEKBAR_MAX timeline position and reports the current time and
 * play speed. When any of the three times is missing, the status is cleared.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

class UpdateUITimer extends TimerTask
{
	UpdateUITimer(UpdateUIInterface updateInterface)
	{
		m_updateInterface = updateInterface;
	}
	
	public void setKernel(PlaybackClient playbackClient, SDKHandle playerHandle)
	{
		m_playbackClient= playbackClient;
		m_playerHandle = playerHandle;
	}
	
	public void pause(boolean pauseIt)
	{
		m_isPaused = pauseIt;
	}
	
	/**
	 * Only the listed powers of two between 1/16 and 16 get a label; any other speed gives an
	 * empty string.
	 */
	private String FormatSpeed(float speed)
	{
		String speedString = new String("");
		if (speed == 1.0f)
		{
  			speedString = "1x";
		}
		else if (speed == 2.0f)
		{
  			speedString = "2x";
		}
		else if (speed == 4.0f)
		{
  			speedString = "4x";
		}
		else if (speed == 8.0f)
		{
  			speedString = "8x";
		}
		else if (speed == 16.0f)
		{
  			speedString = "16x";
		}
		else if (speed == 0.5f)
		{
  			speedString = "1/2x";
		}
		else if (speed == 0.25f)
		{
  			speedString = "1/4x";
		}
		else if (speed == 0.125f)
		{
  			speedString = "1/8x";
		}
		else if (speed == 0.0625f)
		{
  			speedString = "1/16x";
		}
		
		return speedString;
	}
	
	public void run()
	{
		
		if (m_updateInterface == null)
			return;

		// Runs before the pause check, so the volume slider is set up even if the first tick
		// happens while paused.
		if (m_bIsFirstRun == true)
		{
			m_bIsFirstRun = false;
			m_updateInterface.InitialVolumeSlider();
		}
		
		if (m_isPaused)
			return;

		m_updateInterface.ProcessAsyncOperation();
		
		// Until setKernel has been called there is nothing to show, but async work still runs each
		// tick.
		if (m_playbackClient == null || m_playerHandle == null)
			return;

		Date startTime = m_playbackClient.GetStartTime(m_playerHandle);
		Date endTime = m_playbackClient.GetEndTime(m_playerHandle);
		Date currentTime = m_playbackClient.GetCurrentTime(m_playerHandle);
		
		if ((startTime != null) && (endTime != null) && (currentTime != null))
		{
			int sliderPos = CalculateSliderPos(startTime, endTime, currentTime);
			m_updateInterface.UpdateSliderPos_Callback("TRACKBAR_TIMELINE", sliderPos);

			float playSpeed = m_playbackClient.GetPlaySpeed(m_playerHandle);			
			m_updateInterface.UpdateStatusWnd_Callback(currentTime, new String(""), FormatSpeed(playSpeed));			
		}
		else
		{
			m_updateInterface.UpdateStatusWnd_Callback(null, new String(""), new String(""));
		}
	}
	
	
	private int CalculateSliderPos(Date startTime, Date endTime, Date currentTime)
	{
		// 保護一下，確保合理性
		if (!endTime.after(startTime))
			return 0;
		
		if (!currentTime.after(startTime))
			return 0;
		
		long startTimeTick = 0;
		long endTimeTick = 0;
		long currentTimeTick = 0;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		startTimeTick = calendar.getTimeInMillis();
		calendar.setTime(endTime);
		endTimeTick = calendar.getTimeInMillis();
		calendar.setTime(currentTime);
		currentTimeTick = calendar.getTimeInMillis();	
		
		// Linear position rounded to nearest, e.g. start 0 ms, end 10000 ms, current 2500 ms gives
		// 0.25 * 1000 + 0.5 = 250.5, which becomes 250.
		int sliderPos = (int)((float)(currentTimeTick - startTimeTick) / (endTimeTick - startTimeTick) * SEEKBAR_MAX + 0.5f);
		return sliderPos;
	}
	
	
	
//成员属性
	UpdateUIInterface m_updateInterface = null;
	PlaybackClient m_playbackClient = null;
	SDKHandle m_playerHandle = null;
	boolean m_isPaused = false;
	
	/**
	 * Slider value for the end time; positions run from 0 to this value.
	 */
	public static final int SEEKBAR_MAX = 1000;
	
	boolean m_bIsFirstRun = true;

}
