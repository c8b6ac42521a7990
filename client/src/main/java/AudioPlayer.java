/*
 * Plays queued audio byte buffers on a sound output line from its own thread. A producer calls
 * push, and run, once started on a thread, drains one buffer per pass with a 1 ms sleep. terminate
 * stops the loop, empties the queue and closes the line. The queue lock also guards m_total_size,
 * the count of queued bytes. When a new buffer would exceed the cap, the whole backlog is dropped
 * before the buffer is added.
 */
import java.util.LinkedList;
import java.util.Queue;

import javax.sound.sampled.SourceDataLine;

class AudioPlayer implements Runnable
{
	private SourceDataLine m_audio_line;
	private Queue<byte[]> m_queue = new LinkedList<byte[]>();
	private boolean m_is_running = false;

	private int m_total_size = 0;
	/**
	 * Cap on queued bytes: with 19,999,000 bytes queued, a 2,000-byte push exceeds 20,000,000, so
	 * the queue is cleared first.
	 */
	private static int m_queue_size_limit = 20000000;
	
	public AudioPlayer(SourceDataLine audio_line)
	{
		m_audio_line = audio_line;
	}
	
	public void push(byte[] buffer)
	{
		synchronized(m_queue)
		{
			// clear if not enough space
			if (m_total_size + buffer.length > m_queue_size_limit)
			{
				m_queue.clear();
				m_total_size = 0;
			}
			
			m_queue.offer(buffer);
			
			m_total_size += buffer.length;
		}
	}
	
	public boolean isPlaying()
	{
		return m_is_running;
	}
	
	public void terminate()
	{
		m_is_running = false;
		synchronized(m_queue)
		{
			m_queue.clear();
		}

		if (m_audio_line != null)
		{
			m_audio_line.flush();
			m_audio_line.close();
			m_audio_line = null;
		}
	}

	public void run()
	{
		m_is_running = true;
		
		while (m_is_running)
		{
			try
			{
				byte[] buffer = null;
				synchronized(m_queue)
				{
					buffer = m_queue.poll();	
				}
				
				if (buffer != null)
				{
					if (m_audio_line != null)
					{
						m_audio_line.write(buffer, 0, buffer.length);
						synchronized(m_queue)
						{
							// The byte count drops only after write returns, so queued bytes still
							// count until the line has taken them.
							m_total_size -= buffer.length;
						}
					}
				}
				Thread.sleep(1);
			}
			catch (Exception e)
			{
				// Any exception, including an interrupted sleep, ends playback for good; run must
				// be started again.
				m_is_running = false;
				break;
			}
		}
	}
}
