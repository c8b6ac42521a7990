/**
 * Counts frames from the first update() after a reset and reports frames per elapsed second; a
 * getFps() call after more than one second restarts counting. Example: 45 frames over 1500 ms give
 * 30.
 */
class FpsCalculator 
{
	private final static long INTERVAL = 1000L;		// Check interval in ms
	private long m_start_time_ms;
	private long m_frame_count;
	
	public FpsCalculator() 
	{
		reset();
	}
	
	public void update() 
	{
		if (0 == m_frame_count)
			m_start_time_ms = System.currentTimeMillis();
		m_frame_count++;
	}
	
	public void reset() 
	{
		m_start_time_ms = 0L;
		m_frame_count = 0L;
	}
	
	public float getFps() 
	{
		float fps = 0f;
		long end_time = System.currentTimeMillis();
		long elapse_time = end_time - m_start_time_ms;
		
		if (elapse_time > 0L) 
		{
			fps = m_frame_count/(elapse_time/1000f);
		}
		
		if (elapse_time > INTERVAL) 
		{
			reset();
		}
		
		return fps;
	}
}
