/**
 * The last frame of a channel: its pixel bytes (3 a pixel, rows without padding) and size. The
 * bytes are copied, so the sender may reuse its buffer.
 */
public class NuImageBuffer {
	byte[] m_buffer;
	private int m_width;
	private int m_height;

	public NuImageBuffer(byte[] buffer, int width, int height) {
		SetValue(buffer, width, height);
	}

	public void SetValue(byte[] buffer, int width, int height) {
		if (buffer == null) {
			m_buffer = null;
		} else {
			if (m_buffer == null || m_buffer.length != buffer.length) {
				m_buffer = new byte[buffer.length];
			}
			System.arraycopy(buffer, 0, m_buffer, 0, buffer.length);
		}
		m_width = width;
		m_height = height;
	}

	public byte[] GetBuffer() {
		return m_buffer;
	}

	public int GetWidth() {
		return m_width;
	}

	public int GetHeight() {
		return m_height;
	}

	public boolean IsBufferNull() {
		return m_buffer == null;
	}
}
