package com.ralleto.sdk;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Part of the recorder stand-in (see JniInterface): writes the files that StubArchiveExport and
 * StubArchiveBackup make, an AVI (RIFF) file of Motion-JPEG frames at a constant frame rate, with
 * a stream of PCM sound when one is given, and its index.
 */
class StubAviWriter 
{
	/** The bytes of the headers before the first chunk, without and with the sound stream. */
	private static final int HEADER = 224;
	private static final int HEADER_WITH_SOUND = 326;

	private RandomAccessFile       m_File;
	private int                    m_Width;
	private int                    m_Height;
	private double                 m_Fps;
	/** samples a second, bits a sample, channels; null without sound */
	private int[]                  m_Sound;
	private int                    m_Frames = 0;
	private long                   m_SoundBytes = 0;
	private int                    m_MaxChunk = 0;
	private ByteArrayOutputStream  m_Index = new ByteArrayOutputStream();

	StubAviWriter(File file, int width, int height, double fps, int[] sound) throws IOException
	{
		m_Width = width;
		m_Height = height;
		m_Fps = fps;
		m_Sound = sound;
		m_File = new RandomAccessFile(file, "rw");
		m_File.setLength(0);
		m_File.write(header());
	}

	/** The JPEG of image at quality (0 to 1). */
	static byte[] jpeg(BufferedImage image, float quality) throws IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes))
		{
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality);
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		finally
		{
			writer.dispose();
		}
		return bytes.toByteArray();
	}

	/** The size of a file without sound of frames frames of about frameBytes bytes each. */
	static long size(long frames, long frameBytes)
	{
		return HEADER + frames * (8 + frameBytes + (frameBytes & 1) + 16) + 8;
	}

	void addFrame(byte[] jpeg) throws IOException
	{
		chunk("00dc", jpeg);
		m_Frames++;
	}

	void addSound(byte[] pcm) throws IOException
	{
		chunk("01wb", pcm);
		m_SoundBytes += pcm.length;
	}

	/** Writes the index and the headers with the final counts, and closes the file. */
	void close() throws IOException
	{
		try
		{
			byte[] index = m_Index.toByteArray();
			m_File.seek(m_File.length());
			m_File.write(fourcc("idx1"));
			m_File.write(le(index.length));
			m_File.write(index);
			m_File.seek(0);
			m_File.write(header());
		}
		finally
		{
			m_File.close();
		}
	}

	private void chunk(String id, byte[] data) throws IOException
	{
		long offset = m_File.getFilePointer();
		ByteBuffer chunk = ByteBuffer.allocate(8 + data.length + (data.length & 1)).order(ByteOrder.LITTLE_ENDIAN);
		chunk.put(fourcc(id)).putInt(data.length).put(data);
		m_File.write(chunk.array());
		// Index offsets count from the 'movi' list type, 4 bytes before the first chunk.
		ByteBuffer entry = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		entry.put(fourcc(id)).putInt(0x10).putInt((int)(offset - headerSize() + 4)).putInt(data.length);
		m_Index.write(entry.array());
		m_MaxChunk = Math.max(m_MaxChunk, data.length);
	}

	private int headerSize()
	{
		return m_Sound == null ? HEADER : HEADER_WITH_SOUND;
	}

	/** RIFF 'AVI ', LIST 'hdrl' (avih, a strl per stream) and the head of LIST 'movi'. */
	private byte[] header() throws IOException
	{
		long length = Math.max(m_File.length(), headerSize());
		int blockAlign = m_Sound == null ? 0 : m_Sound[1] / 8 * m_Sound[2];
		ByteBuffer b = ByteBuffer.allocate(headerSize()).order(ByteOrder.LITTLE_ENDIAN);
		b.put(fourcc("RIFF")).putInt((int)(length - 8)).put(fourcc("AVI "));
		b.put(fourcc("LIST")).putInt(headerSize() - 32).put(fourcc("hdrl"));
		b.put(fourcc("avih")).putInt(56);
		b.putInt((int)Math.round(1000000 / m_Fps));                  // microseconds a frame
		b.putInt((int)(m_MaxChunk * m_Fps) + (m_Sound == null ? 0 : m_Sound[0] * blockAlign));
		b.putInt(0);                                                  // padding granularity
		b.putInt(m_Sound == null ? 0x10 : 0x110);                     // has index, interleaved
		b.putInt(m_Frames).putInt(0).putInt(m_Sound == null ? 1 : 2).putInt(m_MaxChunk);
		b.putInt(m_Width).putInt(m_Height).putInt(0).putInt(0).putInt(0).putInt(0);

		b.put(fourcc("LIST")).putInt(116).put(fourcc("strl"));
		b.put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(fourcc("MJPG"));
		b.putInt(0).putShort((short)0).putShort((short)0).putInt(0);
		b.putInt(1000).putInt((int)Math.round(m_Fps * 1000));       // scale, rate: frames a second
		b.putInt(0).putInt(m_Frames).putInt(m_MaxChunk).putInt(-1).putInt(0);
		b.putShort((short)0).putShort((short)0).putShort((short)m_Width).putShort((short)m_Height);
		b.put(fourcc("strf")).putInt(40);
		b.putInt(40).putInt(m_Width).putInt(m_Height).putShort((short)1).putShort((short)24);
		b.put(fourcc("MJPG")).putInt(m_Width * m_Height * 3).putInt(0).putInt(0).putInt(0).putInt(0);

		if (m_Sound != null)
		{
			b.put(fourcc("LIST")).putInt(94).put(fourcc("strl"));
			b.put(fourcc("strh")).putInt(56).put(fourcc("auds")).putInt(0);
			b.putInt(0).putShort((short)0).putShort((short)0).putInt(0);
			b.putInt(blockAlign).putInt(m_Sound[0] * blockAlign);    // scale, rate: bytes a second
			b.putInt(0).putInt((int)(m_SoundBytes / blockAlign)).putInt(m_Sound[0] * blockAlign).putInt(-1).putInt(blockAlign);
			b.putShort((short)0).putShort((short)0).putShort((short)0).putShort((short)0);
			b.put(fourcc("strf")).putInt(18);
			b.putShort((short)1).putShort((short)m_Sound[2]).putInt(m_Sound[0]).putInt(m_Sound[0] * blockAlign);
			b.putShort((short)blockAlign).putShort((short)m_Sound[1]).putShort((short)0);
		}

		long indexAndMovi = length - headerSize() - (m_File.length() > headerSize() ? 8 + m_Index.size() : 0);
		b.put(fourcc("LIST")).putInt((int)(indexAndMovi + 4)).put(fourcc("movi"));
		return b.array();
	}

	private static byte[] fourcc(String id)
	{
		return id.getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] le(int value)
	{
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}
}
