/*
 * Serves a date-and-time search view on top of a PlaybackClient. It reads server capabilities and
 * the camera count once at construction, then answers date, schedule, record and event queries by
 * turning the client's log lists into per-camera CameraRecordInfo data. previewPeriod attaches a
 * session with this object as both video and audio listener, so frames arrive in onImageArrival,
 * which draws them into the caller's Image and notifies the IPreviewListener, and sound arrives in
 * onSoundArrival, which feeds a SourceDataLine through an AudioPlayer thread. The object is also a
 * TimerTask that polls the player state every 33 ms on its own Timer thread until cancel is
 * called. setPlaybackPeriod stores a camera selection with per-camera periods, which the selection
 * helpers further down read, so they need it to have run first.
 */
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpSequencedRecord;
import com.dalvatia.util.FunctionSwitchHandler;

import galdabex.CameraRecordInfo;
import galdabex.CameraRecordInfo.EventInfo;
import galdabex.CameraRecordInfo.EventType;
import galdabex.CameraRecordInfo.RecordInfo;
import galdabex.CameraRecordInfo.ScheduleInfo;
import galdabex.CameraRecordInfo.ScheduleType;
import galdabex.IDateTimeSearcher;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class DateTimeSearchMgr extends TimerTask implements IDateTimeSearcher, VideoListenerPb, AudioListenerPb{
	
	/**
	 * Success status of the client calls; results are compared against it, though getDateList
	 * tests the literal 0.
	 */
	public static final int Np_Result_OK = 0;
	/**
	 * Milliseconds in a day: 1000 × 60 × 60 × 24 = 86,400,000.
	 */
	public static final long ONE_DAY = (long) 1000 * 60 * 60 * 24;
	
	private PlaybackClient m_playbackClient = null;
	private SDKHandle m_playerHandle = null;
	/**
	 * Session attached in previewPeriod; a nonzero handleValue marks it as attached, and it is set
	 * back to 0 after each detach so nothing is detached twice.
	 */
	private SDKHandle m_sessionHandle = new SDKHandle();
	/**
	 * Camera count from the server; fillDayRecordInfo returns one entry per camera, indexed by
	 * camera ID, and drops logs whose ID is not below this count.
	 */
	private int m_iCameraCount = 0;
	
	private NuUtil m_nuUtil = NuUtil.GetInstance();
	private Image m_imgPreview = null;
	/**
	 * Replaced by a buffer sized from the preview image on each previewPeriod, then filled with
	 * every arriving frame.
	 */
	private NuImageBuffer m_imageBuf = null;
	/**
	 * Lock taken around setting and reading m_imageBuf in onImageArrival.
	 */
	private Object m_imageBufLock = new Object();
	
	private IPreviewListener m_ipl;
	
	private SourceDataLine m_audioSourceLine = null;
	/**
	 * Refreshed by every run() call and only read there.
	 */
	private Np_PlayerState m_playerState;
	private Timer m_timer;
	
	private int m_dbType;
	private int m_maxChannel;
	/**
	 * Stays null if the server info query fails, and the fields below then keep their initial
	 * values.
	 */
	private ScheduleType[] m_aScheduleTypeList = null;
	private boolean m_bEventSupported = true;
	private boolean m_bMetadataSearchSupported = true;
	        
	/**
	 * Set by setPlaybackPeriod and cleared only through ResetCamSelectFlag, so IsCamSelected tells
	 * whether a new selection arrived since the last reset.
	 */
	private boolean m_bSelectionChanged = false;
	/**
	 * Parallel arrays indexed by camera: selection flag, period start and period end; null until
	 * setPlaybackPeriod stores copies.
	 */
	public boolean[] m_abCamSelected;
	public Date[] m_dtSelectStart;
	public Date[] m_dtSelectEnd;
	public NpSequencedRecord[] m_record;
	
	
	private AudioPlayer m_audio_player;        // AudioPlayer for play audio real time
	private Thread m_thread_audio_player;      // Thread for AudioPlayer

	public DateTimeSearchMgr(PlaybackClient playbackClient, SDKHandle playerHandle) {
	    m_playbackClient = playbackClient;
	    m_playerHandle = playerHandle;
	    
	    m_playerState = new Np_PlayerState();
	    m_timer = new Timer();
	    // Polling starts at once and repeats every 33 ms, about 30 times a second, on the Timer's
	    // own thread, so run() can already execute before the rest of this constructor finishes.
	    m_timer.scheduleAtFixedRate(this, 0, 33);
	    m_abCamSelected = null;
	    m_dtSelectStart = null;
	    m_dtSelectEnd = null;
	    
	    // On a failed server info query the schedule type list stays null and the channel count 0.
	    retrieveServerInfo();
	    initCameraList();
	}
	
	public void ResetCamSelectFlag() {
	    m_bSelectionChanged = false;
	}
	
	public boolean IsCamSelected() {
	    return m_bSelectionChanged;
	}
	   
	private void retrieveServerInfo() {
	    Np_ServerInfo serverInfo = new Np_ServerInfo();
	    if (m_playbackClient.GetServerInfo(serverInfo) == Np_Result_OK) {
	        m_dbType = serverInfo.dbType;
	            
	        // The switch value is capped at DEFAULT_MAX_CHANNEL: a value above the cap gives the
	        // cap, any other value is taken as it is.
	        int functionSwitchMaxChannel = FunctionSwitchHandler.getSwitchValueAsInt("maxChannel");
            if (functionSwitchMaxChannel > DEFAULT_MAX_CHANNEL) {
                m_maxChannel = DEFAULT_MAX_CHANNEL;
            }else {
                m_maxChannel = functionSwitchMaxChannel;
            }
            
            m_bEventSupported = FunctionSwitchHandler.getSwitchValueAsBool("eventSupported");
            m_bMetadataSearchSupported = FunctionSwitchHandler.getSwitchValueAsBool("metadataSearchSupported");
            
            int[] aiServerVersion = new int[4];
            // Splits on dots or commas and parses at most four numbers; e.g. "3,4" gives 3, 4, 0,
            // 0, with missing parts left 0 and extra parts ignored, while a non-numeric part
            // throws NumberFormatException.
            String[] astrVersionNumbers = serverInfo.serverVersion.split("[,.]");
            for (int i = 0; i < aiServerVersion.length && i < astrVersionNumbers.length ; i++) {
                aiServerVersion[i] = Integer.parseInt(astrVersionNumbers[i].trim());
            }
            // The list order is the order callers receive; record-only and record-on-event are
            // offered for every database type.
            Vector<ScheduleType> aList = new Vector<ScheduleType>();
            aList.add(ScheduleType.OP_RECORD_ONLY);
            aList.add(ScheduleType.OP_RECORD_ON_EVENT);
            // database type 1 only offers overlapped video
            if (eDBType_NAS != m_dbType) {
                if (aiServerVersion != null) {
                    // OP_RECORD_BOOST is available on servers from version 3.5 on
                    if (aiServerVersion[0] > 3 || 
                        (3 == aiServerVersion[0] && aiServerVersion[1] >= 5)) {
                        aList.add(ScheduleType.OP_RECORD_BOOST);
                    }
                }
                aList.add(ScheduleType.OP_RECORD_MOVING_ONLY);
                aList.add(ScheduleType.OP_RECORD_ON_EVENT);
            }
            else {
                aList.add(ScheduleType.OP_OVERLAPPED_VIDEO);
            }
            m_aScheduleTypeList = aList.toArray(new ScheduleType[0]);
	    }
	}
	
	private void initCameraList() {
	    CameraInfoClass info = new CameraInfoClass();
        m_playbackClient.GetCameraInfo(info);
        
        // Narrowed to int; this count sizes every array built by fillDayRecordInfo.
        m_iCameraCount = (int)info.cameraCount;
	}
	
	/*
     * (non-Javadoc)
     * @see galdabex.IDateTimeSearcher#IsEventSupported()
     */
	public boolean IsEventSupported() {
	    return m_bEventSupported;
	}
	
	public boolean IsMetadataSearchSupported() {
        return m_bMetadataSearchSupported;
	}
	
	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#getDBType()
	 */
	public int getDBType() {
	    return m_dbType;
	}
	
	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#getMaxChannel()
	 */
	public int getMaxChannel() {
	    return m_maxChannel;
	}
	
	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#getSupportedScheduleTypeList()
	 */
	public ScheduleType[] getSupportedScheduleTypeList() {
	    return m_aScheduleTypeList;
	}
	
	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#RefreshData()
	 */
	public void RefreshData() {
	    m_playbackClient.RefreshRecordLogs();
	}
	
	/* (non-Javadoc)
	 * @see galdabex.IDateTimeSearcher#getDateList()
	 */
    public Date[] getDateList() {
        List<Date> aDateList = new Vector<Date>();
        int iResult = m_playbackClient.GetRecordDateList(aDateList);
        // A nonzero status yields an empty array rather than null, so callers can loop over the
        // result without a check.
        if (iResult == 0) {
            Date[] aResult = aDateList.toArray(new Date[aDateList.size()]);
            
            // Sorted ascending; hasRecordInPeriod and getFirstPlayableDate rely on this to stop at
            // the first date past their period.
            Arrays.sort(aResult, new Comparator<Date>() {

                @Override
                public int compare(Date dt1, Date dt2) {
                    return dt1.compareTo(dt2);
                }
                
            });
            return aResult;
        }else {
            return new Date[] {};
        }
    }
    
    /**
     * Compares year and month in the default time zone; e.g. 31 January and 1 February of one year
     * are not the same month.
     */
    public static boolean theSameMonth(Date dt1, Date dt2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(dt1);
        calendar2.setTime(dt2);
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
            calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) {
            return true;
        }else {
            return false;
        }
    }
    
    /**
     * Compares year and day of year in the default time zone, so 31 December and the following 1
     * January differ even though they are adjacent days.
     */
    public static boolean theSameDay(Date dt1, Date dt2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(dt1);
        calendar2.setTime(dt2);
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
            calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }else {
            return false;
        }
    }
    
    /* (non-Javadoc)
     * @see galdabex.IDateTimeSearcher#getSequencedRecord(java.util.Date, java.util.Date, int[], java.util.List)
     */
    public int getSequencedRecord(Date start, Date end, int[] camera_id, List<NpSequencedRecord> list) {
        return m_playbackClient.GetSequencedRecord(start, end, camera_id, list);

    }
    
    /* (non-Javadoc)
     * @see galdabex.IDateTimeSearcher#fillDayRecordInfo(java.util.Date, boolean)
     */
    public CameraRecordInfo[] fillDayRecordInfo(Date dtSpecificDate, boolean bQueryEvent) {
        // Every camera gets an empty entry first, so cameras without logs still appear; the
        // entry's index is its camera ID.
        CameraRecordInfo[] acri = new CameraRecordInfo[m_iCameraCount];
        for (int i = 0; i < acri.length; i++) {
            acri[i] = new CameraRecordInfo(i,
                    new CameraRecordInfo.ScheduleInfo[] {},
                    new CameraRecordInfo.RecordInfo[] {},
                    new CameraRecordInfo.EventInfo[] {});
        }
       
        Vector<Np_ScheduleLogItem> anpsli = new Vector<Np_ScheduleLogItem>();
        Vector<Np_RecordLogItem> anprli = new Vector<Np_RecordLogItem>();
        Vector<Np_EventLogItem> anpeli = new Vector<Np_EventLogItem>();
        
        try {
            // Each kind of log is queried on its own; a failed status skips only that kind.
            if (m_playbackClient.GetScheduleLogs(dtSpecificDate, anpsli) == Np_Result_OK) {
                for (int i = 0 ; i < anpsli.size() ; i++) {
                    // Entries with an out-of-range camera ID, a type code with no enum constant,
                    // or an end not after the start are dropped; the code indexes
                    // ScheduleType.values(), so the enum order must match the server's codes.
                    if ((anpsli.get(i).m_camID < acri.length) && 
                        (anpsli.get(i).m_scheduleType < ScheduleType.values().length) &&
                        (anpsli.get(i).m_endTime.after(anpsli.get(i).m_startTime))) {
                        
                        ScheduleInfo si = new ScheduleInfo(ScheduleType.values()[anpsli.get(i).m_scheduleType],
                                                  anpsli.get(i).m_startTime,
                                                  anpsli.get(i).m_endTime);     
                        acri[anpsli.get(i).m_camID].AddSchedule(si);
                    }
                }
                // Schedules and events are sorted per camera after filling, while records keep the
                // order the client returned.
                for (int j = 0; j < acri.length; j++) {
                    acri[j].SortSchedule();
                }
            }
            
            if (m_playbackClient.GetRecordLogs(dtSpecificDate, anprli) == Np_Result_OK) {
                for (int i = 0 ; i < anprli.size() ; i++) {
                    if ((anprli.get(i).m_camID < acri.length) && 
                        (anprli.get(i).m_endTime.after(anprli.get(i).m_startTime))) {
                        RecordInfo ri = new RecordInfo(anprli.get(i).m_startTime,
                                                                    anprli.get(i).m_endTime);
                        acri[anprli.get(i).m_camID].AddRecord(ri);
                    }
                }
            }
            
            // Event logs are fetched only on request; otherwise each camera's event array stays
            // empty.
            if (bQueryEvent) {
                if (m_playbackClient.GetEventLogs(dtSpecificDate, anpeli) == Np_Result_OK) {
                    for (int i = 0 ; i < anpeli.size() ; i++) {
                        if ((anpeli.get(i).m_camID < acri.length) &&
                            (anpeli.get(i).m_eventType < EventType.values().length)) {
                            EventInfo ei = new EventInfo(EventType.values()[anpeli.get(i).m_eventType], 
                                    anpeli.get(i).m_logTime);
                            acri[anpeli.get(i).m_camID].AddEvent(ei); 
                        }
                    }
                    
                    for (int j = 0; j < acri.length; j++) {
                        acri[j].SortEvent();
                    }
                }
            }
        }catch (Exception e) {
            // An exception ends filling early, and the array is still returned with whatever was
            // added so far.
            e.printStackTrace();
        }
        
        return acri;
    }

    /* (non-Javadoc)
     * @see galdabex.IDateTimeSearcher#hasRecordInPeriod(boolean[], java.util.Date, java.util.Date)
     */
    public Date hasRecordInPeriod(boolean[] abCameraSelected, Date dtStart, Date dtEnd) {
        // Walks the days that have records, in ascending order, and stops at the first day on
        // which a selected camera has a record overlapping [dtStart, dtEnd].
        Date[] dtPresents = getDateList();
        int d = 0;
        boolean bHasRecord = false;
        for (d = 0; d < dtPresents.length; d++) {
            // Because the list is sorted, a date after dtEnd ends the walk; an earlier date is
            // skipped unless it falls on dtStart's day, whose logs can still reach into the
            // period.
            if (!dtPresents[d].after(dtEnd)) {
                if (dtPresents[d].before(dtStart) && !theSameDay(dtPresents[d], dtStart)) {
                    continue;
                }
                Vector<Np_RecordLogItem> anprli = new Vector<Np_RecordLogItem>();
                if (m_playbackClient.GetRecordLogs(dtPresents[d], anprli) == Np_Result_OK) {
                    for (int i = 0 ; i < anprli.size() ; i++) {
                        Np_RecordLogItem rli = anprli.get(i);
                        // abCameraSelected is indexed by camera ID, so it has to cover every ID in
                        // the logs.
                        if (abCameraSelected[rli.m_camID]) {
                            // A record counts when it overlaps the inclusive period, also one
                            // that starts before dtStart and ends after dtEnd.
                            if ((rli.m_startTime.getTime() <= dtEnd.getTime()  &&
                                 rli.m_endTime.getTime() >= dtStart.getTime()) ||
                                 
                                 (rli.m_endTime.getTime() >= dtStart.getTime() &&
                                 rli.m_endTime.getTime() <= dtEnd.getTime())) {
                                
                                // E.g. a record 09:30–10:15 against 10:00–11:00 matches, because
                                // 09:30 ≤ 11:00 and 10:15 ≥ 10:00.
                                bHasRecord = true;
                                break;
                            }
                        }                        
                    }
                    if (bHasRecord)
                        break;
                }
            }else {
                break;
            }
        }
        // With no match the result is one millisecond past dtEnd, which callers can detect with
        // after(dtEnd); with a match it is that day's date list entry, not the record's own time.
        return bHasRecord ? dtPresents[d] : new Date(dtEnd.getTime() + 1);
    }
    
    /* (non-Javadoc)
     * @see galdabex.IDateTimeSearcher#getCameraName(int)
     */
    public String getCameraName(int iCameraID) {
        return m_playbackClient.GetCameraName(iCameraID);
    }
    
    /* (non-Javadoc)
     * @see galdabex.IDateTimeSearcher#NpIdToChannelIndex(com.ralleto.sdk.NpID)
     */
    public int NpIdToChannelIndex(NpID id) {
        return m_playbackClient.NpIdToChannelIndex(id);
    }
    
    /* (non-Javadoc)
     * @see galdabex.IDateTimeSearcher#previewPeriod(int, com.ralleto.sdk.NpSequencedRecord[], java.util.Date, java.util.Date, java.awt.Image, galdabex.IDateTimeSearcher.IPreviewListener)
     */
    public void previewPeriod(int channel_index, NpSequencedRecord[] record, Date dtStart, Date dtEnd,
                    Image img, IPreviewListener ipl) {
        
        // Drops audio still queued from the last preview before the new one starts.
        flushAudioBuffer();
        m_ipl = ipl;
        m_imgPreview = img;
        m_imageBuf = new NuImageBuffer(null, img.getWidth(null), img.getHeight(null));
        
        try {
            // Any attached session is paused and detached first, so the player is bound to one
            // channel at a time.
            if(m_sessionHandle.handleValue != 0) {    
                m_playbackClient.Pause(m_playerHandle);
                m_playbackClient.DetachSession(m_playerHandle, m_sessionHandle);
                m_sessionHandle.handleValue = 0;
            }
            // This object is both the video and the audio listener, so frames reach onImageArrival
            // and sound reaches onSoundArrival.
            m_playbackClient.AttachSession(m_playerHandle, channel_index, m_sessionHandle, this, this);

            // The period is opened on the newly attached player and then played.
            m_playbackClient.OpenSequencedRecord(m_playerHandle, dtStart, dtEnd, record);
            m_playbackClient.Play(m_playerHandle);
        }catch(Exception e) {}
    }
    
    /* (non-Javadoc)
     * @see galdabex.IDateTimeSearcher#stopPreview()
     */
    public void stopPreview()
	{
	    // Does nothing unless a session is attached; otherwise it detaches it and tears down
	    // audio, ending the player before the line it writes to is closed.
	    if(m_sessionHandle.handleValue != 0) {
	        m_playbackClient.Pause(m_playerHandle);
	        m_playbackClient.DetachSession(m_playerHandle, m_sessionHandle);
	        m_sessionHandle.handleValue = 0;
	        
	        flushAudioBuffer();
	        if (m_audio_player != null) {
	            m_audio_player.terminate();
	            m_audio_player = null;
	            m_thread_audio_player = null;
	        }
	        // The next preview opens a line of its own.
	        if (m_audioSourceLine != null) {
	            m_audioSourceLine.close();
	            m_audioSourceLine = null;
	        }
	    }
	}
    
    /* (non-Javadoc)
     * @see galdabex.IDateTimeSearcher#setPlaybackPeriod(boolean[], java.util.Date[], java.util.Date[], com.ralleto.sdk.NpSequencedRecord[])
     */
    public void setPlaybackPeriod(boolean[] abCameraSelected, Date[] dtStart, Date[] dtEnd, NpSequencedRecord[] record) {
        m_bSelectionChanged = true;
        // The arrays are copied so later changes by the caller don't reach the stored selection;
        // array clones are shallow, so the Date objects themselves are shared.
        m_abCamSelected = abCameraSelected.clone();
        m_dtSelectStart = dtStart.clone();
        m_dtSelectEnd = dtEnd.clone();
        m_record = record.clone();
        // The client receives its own copy of the selection flags.
        m_playbackClient.m_availableBackupCamera = abCameraSelected.clone();
    }

    public void onSoundArrival(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, int channelIndex) {

        try {
            // The line is reopened when none exists or the incoming rate, sample size or channel
            // count differs; e.g. sound switching from 8000 Hz to 16000 Hz closes the old line and
            // opens a new one.
            if (null == m_audioSourceLine || null != m_audioSourceLine &&
                (m_audioSourceLine.getFormat().getSampleRate() != samplesPerSec ||
                 m_audioSourceLine.getFormat().getSampleSizeInBits() != bitsPerSample ||
                 m_audioSourceLine.getFormat().getChannels() != channels)) {
                
                if (null != m_audioSourceLine) {
                     m_audioSourceLine.close();
                }
                
                // The old player was built on the closed line, so it is ended here and a new one
                // is created below.
                if (m_audio_player != null) {
                    m_audio_player.terminate();
                    m_audio_player = null;
                    m_thread_audio_player = null;
                }
                
                // Signed, little-endian PCM in the exact format of the arriving sound.
                AudioFormat audioFormat = new AudioFormat(samplesPerSec, bitsPerSample, channels, true, false);
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);

                m_audioSourceLine = (SourceDataLine) AudioSystem.getLine(info);
                m_audioSourceLine.open(audioFormat);

                m_audioSourceLine.start();
            }
            
            // A player thread is started on the first sound after a stop or a format change.
            if (m_audio_player == null || m_thread_audio_player == null) {
                m_audio_player = new AudioPlayer(m_audioSourceLine);
                m_thread_audio_player = new Thread(m_audio_player);
                m_thread_audio_player.start();
            }
            
            m_audio_player.push(buffer);   
        }
        catch (Exception err) {
            // Errors, including an audio line that is unavailable, are printed and this buffer is
            // dropped.
            System.out.println(err.getMessage());
        }
    }

    /**
     * Each frame holds width × height pixels of 3 bytes each in row order; it is turned into ARGB
     * ints, drawn onto the preview image, and the listener is told to repaint and given the
     * current play time.
     */
    public void onImageArrival(byte[] buffer, int length, int width, int height, int channelIndex) {
        synchronized (m_imageBufLock){
            m_imageBuf.SetValue(buffer, width, height);
        }
        int[] intBuffer = new int[width * height];
        
        if(!m_imageBuf.IsBufferNull()){
            synchronized (m_imageBufLock){
                for (int y = 0; y < height; y++) {
                    // Source rows are width*3 bytes and destination rows width ints; e.g. with
                    // width 4, pixel (2,1) reads bytes 18 to 20 and writes int 6.
                    int src_y_offset = y * width * 3;
                    int dst_y_offset = y * width;
                    for (int x = 0; x < width; x++) {
                        int src_index = src_y_offset + (x * 3);
                        int dst_index = dst_y_offset + x;
                        
                        // pack the three bytes of each pixel into one int
                        byte r = buffer[src_index];      // red
                        byte g = buffer[src_index + 1];  // green
                        byte b = buffer[src_index + 2];  // blue
                        intBuffer[dst_index] = m_nuUtil.ByteToInt(r, g, b);
                    }
                }
            }
        }else{
            // Without buffer data the whole frame is filled with this fixed value instead.
            Arrays.fill(intBuffer, 0x80000000);
        }
        
        // The frame is built at its own size and then drawn scaled to the preview image's width
        // and height.
        BufferedImage imgTemp = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        imgTemp.setRGB(0, 0, width, height, intBuffer, 0, width);
        Graphics graphics = m_imgPreview.getGraphics();
        graphics.drawImage(imgTemp, 0, 0, m_imgPreview.getWidth(null), m_imgPreview.getHeight(null), null);
        graphics.dispose();
        m_ipl.updateImage();
        m_ipl.updateTime(m_playbackClient.GetCurrentTime(m_playerHandle));
    }

	/*
	 * (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	public void run() {
	    // state 2 is buffering; once it turns to 0 (playing) the time is refreshed
	    if(2 == m_playerState.state) {
            // Reading the state while it is 2 catches the switch to PLAYING on the first tick
            // after it, at most about 33 ms late, and only once per switch, since the next tick no
            // longer sees 2.
            m_playbackClient.GetPlayerState(m_playerHandle, m_playerState);
            if(m_playerState.state == Np_PlayerState.PLAYING) {
                m_ipl.updateTime(m_playbackClient.GetCurrentTime(m_playerHandle));
            }
        }
	    else {
	        // In any other state the state is only refreshed, which is how a later move into state
	        // 2 gets noticed.
	        m_playbackClient.GetPlayerState(m_playerHandle, m_playerState);
	    }
	}
	
	/**
	 * Ends the polling together with the manager's timer thread.
	 */
	@Override
	public boolean cancel() {
	    // A cancelled Timer cannot schedule again, so polling cannot resume on this instance.
	    m_timer.cancel();
	    return super.cancel();
	}
	
	/**
	 * Finds where playback of one channel should begin within [dtStart, dtEnd]: the start of the
	 * first record that starts inside the period, or dtStart itself when a record only reaches
	 * into the period or none is found.
	 */
	public Date getFirstPlayableDate(int channel, Date dtStart, Date dtEnd) {
        Date dtResult = dtStart;
        Date[] dtPresents = getDateList();
        int d = 0;
        boolean bHasRecord = false;
        for (d = 0; d < dtPresents.length; d++) {
            // Unlike in hasRecordInPeriod, a date equal to dtEnd also ends the walk.
            if (!dtPresents[d].before(dtEnd)) {
                break;
            }
            if (dtPresents[d].before(dtStart) && !theSameDay(dtPresents[d], dtStart)) {
                continue;
            }
            Vector<Np_RecordLogItem> anprli = new Vector<Np_RecordLogItem>();
            if (m_playbackClient.GetRecordLogs(dtPresents[d], anprli) == Np_Result_OK) {
                // Records are checked in the order the client lists them, so the first match in
                // that order decides.
                for (int i = 0 ; i < anprli.size() ; i++) {
                    Np_RecordLogItem rli = anprli.get(i);
                    if(channel == rli.m_camID) {
                        // E.g. for 10:00–11:00 a record 10:05–10:30 gives 10:05, while a record
                        // 09:50–10:20 ends the search and leaves 10:00.
                        if ((rli.m_startTime.getTime() >= dtStart.getTime()  &&
                             rli.m_startTime.getTime() <= dtEnd.getTime())) {
                            
                            bHasRecord = true;
                            dtResult = rli.m_startTime;
                            break;
                        }else if ((rli.m_endTime.getTime() >= dtStart.getTime() &&
                                   rli.m_endTime.getTime() <= dtEnd.getTime())) {
                            
                            bHasRecord = true;
                            break;
                        }
                    }                    
                }
                if (bHasRecord) {
                    break;
                }
            }
        }
        return dtResult;
    }
	
	/**
	 * Lists the selected camera indices whose stored start equals start_time to the millisecond;
	 * the selection arrays are null until setPlaybackPeriod has run.
	 */
	public Vector<Integer> getStartTimeMatchChannels(Date start_time) {
	    Vector<Integer> channel_list = new Vector<Integer>();
	    for(int i=0 ; i < m_abCamSelected.length ; i++) {
	        if(m_abCamSelected[i] && m_dtSelectStart[i].equals(start_time)) {
	            channel_list.add(i);
	        }
	    }
	    return channel_list;
	}
	
	/**
	 * Writes the earliest selected start and the latest selected end into the caller's two Date
	 * objects; e.g. 10:00–11:00 and 09:30–10:30 give 09:30–11:00, and with nothing selected both
	 * are left as passed.
	 */
	public void getUnionTimeInterval(Date start, Date end) {
	    boolean is_first_set = true;
	    for(int i=0 ; i < m_abCamSelected.length ; i++) {
            if(m_abCamSelected[i]) {
                // The first selected camera seeds the interval, so the values passed in never take
                // part in the comparison.
                if (is_first_set) {
                    start.setTime(m_dtSelectStart[i].getTime());
                    end.setTime(m_dtSelectEnd[i].getTime());
                    is_first_set = false;
                }
                else {
                    if(m_dtSelectStart[i].before(start)) {
                        start.setTime(m_dtSelectStart[i].getTime());
                    }
                    if(m_dtSelectEnd[i].after(end)) {
                        end.setTime(m_dtSelectEnd[i].getTime());
                    }
                }
            }
        } 
	}
	
	public int getSelectCameraAmount() {
	    int count = 0;
	    for(int i=0 ; i < m_abCamSelected.length ; i++) {
	        if(m_abCamSelected[i]) {
	            count++;
	        }
	    }
	    return count;
	}
	
	/**
	 * Returns the stored copy itself, so changes the caller makes to the array reach it.
	 */
	public NpSequencedRecord[] getSequencedRecord() {
	    return m_record;
	}
	
	/**
	 * Discards audio queued in the line without closing it; before any sound has arrived there is
	 * no line and nothing happens.
	 */
	public void flushAudioBuffer() {
        if(m_audioSourceLine != null) {
            m_audioSourceLine.flush();
        }
    }
}
