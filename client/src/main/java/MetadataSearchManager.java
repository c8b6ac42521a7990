/*
 * Runs metadata log searches and a short playback preview for a chosen log entry, working through
 * a PlaybackClient. Queries fill m_metadataLogList. Keyword filtering swaps in a narrowed copy,
 * and the getters and startPreview all index into whichever list is current. startPreview attaches
 * a playback session that sends video and audio back to this object: onImageArrival draws frames
 * into the registered image and notifies the listener, and onSoundArrival plays samples on a
 * SourceDataLine. onImageArrival uses the image and listener without null checks, so
 * registerMediaListener has to have set them before frames arrive.
 */
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpMetadataChannel;
import com.ralleto.sdk.NpMetadataLog;
import com.ralleto.sdk.NpMetadataSource;
import com.dalvatia.metadata.IMetadataPreviewListener;
import com.dalvatia.metadata.IMetadataSearcher;
import com.dalvatia.metadata.MetadataChannelInfo;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetadataSearchManager implements IMetadataSearcher, VideoListenerPb, AudioListenerPb{
	
	PlaybackClient 	m_playbackClient 	= null;
	private SDKHandle m_playerHandle = null;
	/**
	 * A nonzero handleValue marks a session as attached; startPreview and stopPreview detach the
	 * session and reset it to 0.
	 */
	private SDKHandle m_sessionHandle = null;
	IMetadataPreviewListener m_impl = null;
	private NuUtil m_nuUtil = null;
	private javax.sound.sampled.SourceDataLine m_audioSourceLine = null;
	/**
	 * Filled once in the constructor; getMetadataChannelInfo only reads this snapshot.
	 */
	private List<NpMetadataSource> metadataSources;
	
	private Image m_imgPreview = null;
	
	/**
	 * These dates and the camera IDs below are only stored and returned here; queryLog takes its
	 * own arguments instead.
	 */
	private Date m_startDate = null;
	private Date m_endDate = null;
	private NpID[] m_camera_id = null;
	
	/**
	 * filterLogsWithKeyword replaces this object, so a list taken earlier from getMetadataLogList
	 * keeps the unfiltered entries.
	 */
	public ArrayList<NpMetadataLog> m_metadataLogList = null;
	
	public MetadataSearchManager(PlaybackClient pbClient, SDKHandle pbHandle){
		this.m_sessionHandle = new SDKHandle();
		this.m_playbackClient = pbClient;
		this.m_playerHandle = pbHandle;
		this.m_impl = null;
		this.m_nuUtil = NuUtil.GetInstance();
		this.metadataSources = new ArrayList<NpMetadataSource>();
		this.m_metadataLogList = new ArrayList<NpMetadataLog>();
	
		this.m_playbackClient.GetMetadataSourceList(metadataSources);
	}

	@Override
	public void queryLog(Date dtStart, Date dtEnd, NpID[] metadataDeviceIDList, String filterString,
			boolean isREString, boolean isFilterResult, AtomicReference<Boolean> isMetadataLogExceedMaxLimit) {
		// A new query clears the list first. With isFilterResult set, the dates and IDs are
		// ignored and the current list is narrowed by filterString instead, taken as plain text
		// unless isREString is set.
		if(!isFilterResult) {
			m_metadataLogList.clear();
			// Results are appended to the list that was just cleared, and the client sets the
			// exceed flag.
			m_playbackClient.GetMetadataLogList(dtStart, dtEnd, metadataDeviceIDList, filterString, isREString, m_metadataLogList, isMetadataLogExceedMaxLimit);
		}
		else {
			// Pattern.quote makes plain text match literally, so "a.b" matches only "a.b" and not
			// "axb".
			filterLogsWithKeyword(isREString ? filterString : Pattern.quote(filterString));
		}
		
	}
	
	@Override
	public void filterLogsWithKeyword(String keyword) {
		ArrayList<NpMetadataLog> metadataLogListTemp = new ArrayList<NpMetadataLog>();
		for(int i = 0 ; i < m_metadataLogList.size(); i++) {
			String metadataString = "";
			// With no mapped code page name, the text is decoded with the platform default
			// charset. A code page the JVM does not support leaves the text empty, as the dialog
			// shows it.
			String codepageString = NuUtil.MapCodePageString(m_metadataLogList.get(i).m_codepage);
    		if (codepageString == null) {
    			metadataString = new String (m_metadataLogList.get(i).m_textData, Charset.defaultCharset ());
    		}
    		else {
    			try {
    				metadataString = new String (m_metadataLogList.get(i).m_textData, codepageString);
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
    		}
    		
			// The "(?i)" prefix makes the match case-insensitive, so "error" finds "ERROR". With
			// isREString set, an invalid expression makes Pattern.compile throw
			// PatternSyntaxException.
			Pattern pattern = Pattern.compile("(?i)"+keyword);
		      
			Matcher matcher = pattern.matcher(metadataString);
			// find() accepts a match anywhere in the text, not only across the whole string.
			if(matcher.find()) {
				metadataLogListTemp.add(m_metadataLogList.get(i));
			}
				
		}
		m_metadataLogList = metadataLogListTemp;
	}

	@Override
	public String getMetadataString(int index) {
		String metadataString = null;
		// Unlike the filter, which falls back to an empty string, this returns null when the code
		// page is unsupported.
		String codepageString = NuUtil.MapCodePageString(m_metadataLogList.get(index).m_codepage);
		try {
			if (codepageString == null) {
				metadataString = new String (m_metadataLogList.get(index).m_textData, Charset.defaultCharset ());
			}
			else {
				metadataString = new String (m_metadataLogList.get(index).m_textData, codepageString);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return metadataString;
	}

	@Override
	public NpMetadataLog getMetadataLog(int index) {
		return m_metadataLogList.get(index);
	}

	@Override
	public ArrayList<NpMetadataLog> getMetadataLogList() {
		return m_metadataLogList;
	}

	@Override
	public void clearMetadataLogList() {
		m_metadataLogList.clear();
		
	}

	@Override
	public void startPreview(int index) {
		// The log's centralID is used as the playback channel index.
		int channel_index = m_metadataLogList.get(index).m_camera_id.centralID;
		Date previewTime = m_metadataLogList.get(index).m_metadataTime;
				
		try {
			// Any earlier preview session is paused and detached before the new one is attached on
			// the same player.
			if (m_sessionHandle.handleValue != 0) {
				this.m_playbackClient.Pause(m_playerHandle);
				this.m_playbackClient.DetachSession(m_playerHandle, m_sessionHandle);
				m_sessionHandle.handleValue = 0;
			}
			// Flushing drops audio still queued from the previous clip.
			flushAudioBuffer();
	    	
	    	// Preview one minute before and after the metadata time
	    	Calendar cal_start = Calendar.getInstance();
	    	Calendar cal_end = Calendar.getInstance();
	    	
	    	cal_start.setTime(previewTime);
			// A time of 10:30:00 gives a window from 10:29:00 to 10:31:00.
			cal_start.add(Calendar.MINUTE, -1);
			cal_end.setTime(previewTime);
			cal_end.add(Calendar.MINUTE, 1);
			
			// This object is passed as both the video and the audio listener.
			this.m_playbackClient.AttachSession(m_playerHandle, channel_index, m_sessionHandle, this, this);
	    	this.m_playbackClient.OpenRecord(m_playerHandle,	cal_start.getTime(),	cal_end.getTime());
	    	this.m_playbackClient.Play(m_playerHandle);
		}
		catch ( Exception errNuExp )
		{
			
		}

	}

	@Override
	public void stopPreview() {
		// With no session attached, this call only flushes and closes the audio line.
		if (m_sessionHandle.handleValue != 0) {
			m_playbackClient.Pause(m_playerHandle);
			m_playbackClient.DetachSession(m_playerHandle, m_sessionHandle);
			m_sessionHandle.handleValue = 0;
		}
		flushAudioBuffer();
		// The next preview opens a line of its own.
		if (m_audioSourceLine != null) {
			m_audioSourceLine.close();
			m_audioSourceLine = null;
		}

	}

	@Override
	public void onImageArrival(byte[] buffer, int length, int width, int height, int channelIndex) {
		int[] intBuffer = new int[width*height];

		// Convert the 3-bytes-per-pixel frame into packed int pixels
		for (int y = 0; y < height; y++)
		{
			// Rows are read as tightly packed 3-byte pixels. With a width of 640, row 1 starts at
			// byte 1920, and its pixel x=2 starts at byte 1926.
			int src_y_offset = y*width*3;
			int dst_y_offset = y*width;

			for (int x = 0; x < width; x++)
			{
				int src_index = src_y_offset + (x*3);
				int dst_index = dst_y_offset + x;

				// The first byte of each pixel is passed as r, then g, then b.
				byte r = buffer[src_index];
				byte g = buffer[src_index+1];
				byte b = buffer[src_index+2];

				intBuffer[dst_index] = m_nuUtil.ByteToInt(r, g, b);
			}
		}
		
		BufferedImage imgTemp = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		imgTemp.setRGB(0, 0, width, height, intBuffer, 0, width);

		Graphics graphics = m_imgPreview.getGraphics();
		// drawImage scales the frame to the preview image's size, whatever size the source frame
		// has.
		graphics.drawImage(imgTemp, 0, 0, m_imgPreview.getWidth(null), m_imgPreview.getHeight(null), null);
		graphics.dispose();
		m_impl.updateImage();		
	}

	@Override
	public void onSoundArrival(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, int channelIndex) {
		try
		{
			// A line is opened on the first packet, and reopened whenever the sample rate, sample
			// size or channel count changes.
			if (m_audioSourceLine == null || 
				(m_audioSourceLine != null && (
				m_audioSourceLine.getFormat().getSampleRate() != samplesPerSec ||
				m_audioSourceLine.getFormat().getSampleSizeInBits() != bitsPerSample ||
				m_audioSourceLine.getFormat().getChannels() != channels)))
			{
				if (m_audioSourceLine != null)
					m_audioSourceLine.close();

				// Samples are treated as signed little-endian PCM.
				javax.sound.sampled.AudioFormat audioFormat = new javax.sound.sampled.AudioFormat(samplesPerSec, bitsPerSample, channels, true, false);
				javax.sound.sampled.DataLine.Info info = new javax.sound.sampled.DataLine.Info(javax.sound.sampled.SourceDataLine.class, audioFormat);

				m_audioSourceLine = (javax.sound.sampled.SourceDataLine)javax.sound.sampled.AudioSystem.getLine(info);
				m_audioSourceLine.open(audioFormat);
				m_audioSourceLine.start();
			}

			// SourceDataLine.write blocks until all the bytes are queued.
			m_audioSourceLine.write(buffer, 0, length);
		}catch(Exception err){
			System.out.println(err.getMessage());
		}
		
	}
	
	public void flushAudioBuffer()
	{
		// flush discards buffered audio but leaves the line open.
		if (m_audioSourceLine != null)
			m_audioSourceLine.flush();
	}

	@Override
	public void getMetadataChannelInfo(List<MetadataChannelInfo> list) {
		// Each channel becomes one entry named "source-channel"; source "NVR1" with channel "Cam2"
		// gives "NVR1-Cam2".
		list.clear();
		for (int i = 0; i < metadataSources.size(); ++i)
		{
			NpMetadataSource source = metadataSources.get(i);
			for (int j = 0; j < source.channels.size(); ++j)
			{
				NpMetadataChannel channel = source.channels.get(j);
				String name = String.format("%s-%s", source.name, channel.name);
				list.add(new MetadataChannelInfo(channel.id, name, source.type));
			}
		}
	}

	@Override
	public String getCodePageString(int codePage) {
		return NuUtil.MapCodePageString(codePage);
	}

	@Override
	public void setStartDate(Date startDate) {
		this.m_startDate = startDate;
	}
	
	@Override
	public Date getStartDate() {
		return this.m_startDate;
	}
	
	@Override
	public void setEndDate(Date endDate) {
		this.m_endDate = endDate;
	}
	
	@Override
	public Date getEndDate() {
		return this.m_endDate;
	}

	@Override
	public void setCameraIDList(NpID[] id) {
		m_camera_id = id;
	}

	@Override
	public NpID[] getCameraIDList() {
		return this.m_camera_id;
	}

	@Override
	public void registerMediaListener(Image img, IMetadataPreviewListener impl) {
		// onImageArrival draws into this image and calls updateImage on this listener.
		m_impl = impl;
		m_imgPreview = img;
	}
}
