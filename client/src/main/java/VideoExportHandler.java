import com.ralleto.sdk.NpExportEvent;
import com.ralleto.sdk.NpExportEventHandle;
import com.ralleto.sdk.NpExportFormat;
import com.ralleto.sdk.NpExportOSDHandle;
import com.ralleto.sdk.NpExportProfile;
import com.ralleto.sdk.NpMetadataLog;
import com.dalvatia.export.IVideoExporter;
import com.dalvatia.metadata.MetadataConfigManager;
import com.dalvatia.osd.OSDManager;
import com.dalvatia.util.FunctionSwitchHandler;

import galdabex.OsdTextDrawer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Adapts the playback client's export to the exporter interface and receives its progress events
 * and frames. Each frame gets the date/time, camera and metadata overlays burned in before it is
 * written.
 */
public class VideoExportHandler implements IVideoExporter, NpExportEventHandle, NpExportOSDHandle
{
    private PlaybackClient client;
    private OSDManager osdManager;
    private MetadataConfigManager metadataOSDManager;
    private Vector<NpExportFormat> supportFormats;
    private int cameraIndex;
    private Date cueIn;
    private Date cueOut;
    private String fileName;
    private int format;
    private int profile;
    private boolean exportAudio;
    private boolean exportOSD;
    private boolean exportMetadata;
    private boolean needExportVideo;
    private ExportStateType state;
    private int exportPercentage;
    private int formatChanegedIndex;
    private String cameraName;
    private NuUtil m_nuUtil;
    private ArrayList<NpMetadataLog> metadataLogList;
    private boolean m_isMetadataSupported;

    /**
     * The numeric codes 0 to 4 follow the declaration order and are exposed through getCode().
     */
    public enum ExportStateType
    {
        EXPORTING(0),
        COMPLETE(1),
        FAIL(2),
        STOP(3),
        CANCEL(4);

        //store integer value
        int code;

        ExportStateType(int code)
        {
            this.code = code;
        }
        
        //return integer value
        public int getCode()
        {
            return code;
        }
    }

    public VideoExportHandler(PlaybackClient client, OSDManager osdManager, MetadataConfigManager metadataOSDManager, int cameraIndex, Date cueIn, Date cueOut, ArrayList<NpMetadataLog> metadataLogList)
    {
        this.client = client;
        // With a null client, supportFormats stays null. The format and profile queries below then
        // need a client to have been given.
        if (client != null)
        {
            //get export format
            this.supportFormats = new Vector<NpExportFormat>();
            client.getExportFormatList(this.supportFormats);
            //get camera name
            this.cameraName = new String(client.GetCamName(cameraIndex));
        } else
        {
            this.supportFormats = null;
        }
        //save OSD setting managers
        this.osdManager = osdManager;
        this.metadataOSDManager = metadataOSDManager;
        //initialize parameters
        this.cameraIndex = cameraIndex;
        this.cueIn = cueIn;
        this.cueOut = cueOut;
        this.metadataLogList = metadataLogList;
        this.fileName = null;
        this.format = 0;
        this.profile = 0;
        this.exportAudio = false;
        this.exportOSD = false;
        this.exportMetadata = false;
        this.needExportVideo = false;
        this.state = null;
        this.exportPercentage = 0;
        this.formatChanegedIndex = 0;
        this.m_nuUtil = NuUtil.GetInstance();
        this.m_isMetadataSupported = FunctionSwitchHandler.getSwitchValueAsBool("videoExportMetadataOSDSupported");
    }

    @Override
    public void getSupportFormatList(Vector<String> formats)
    {
        if (formats != null)
        {
            //clear input vector
            formats.clear();

            for (int i = 0; i < this.supportFormats.size(); i++)
            {
                //get support format
                NpExportFormat format = this.supportFormats.get(i);
                //modify original format string for display on GUI
                String formatName = null;
                // The display names are mapped only here. isOSDSupported still compares against
                // the raw descriptions "OriginalAVI" and "MOV".
                if (format.description.equals("OriginalAVI"))
                {
                    formatName = new String("AVI (original format)");
                } else if (format.description.equals("MicrosoftAVI"))
                {
                    formatName = new String("AVI (Microsoft Video 1)");
                } else
                {
                    formatName = new String(format.description);
                }
                //save format string to vector
                formats.add(formatName);
            }
        }
    }

    @Override
    public void getSupportProfileList(int formatIndex, Vector<String> profiles)
    {
        //check input parameter
        if (formatIndex < 0 || formatIndex >= this.supportFormats.size() || profiles == null)
        {
            // An out-of-range index or a null vector leaves the caller's vector untouched, not
            // cleared.
            return;
        }
        //clear input vector
        profiles.clear();
        //get profile from format index
        NpExportFormat format = this.supportFormats.get(formatIndex);
        for (int i = 0; i < format.profiles.size(); i++)
        {
            String description = format.profiles.get(i).description;
            // form local description
            profiles.add(new String(description));
        }
    }

    public String getFileName()
    {
        return this.fileName != null ? new String(this.fileName) : null;
    }

    @Override
    public Date getCueIn()
    {
        //force create a new date object to ensure date is not modify
        Date ret = null;
        // A null cue-in gives null.
        if (this.cueIn != null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.cueIn);
            ret = calendar.getTime();
        }
        return ret;
    }

    @Override
    public Date getCueOut()
    {
        //force create a new date object to ensure date is not modify
        Date ret = null;
        if (this.cueOut != null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.cueOut);
            ret = calendar.getTime();
        }
        return ret;
    }

    @Override
    public boolean isOSDSupported(int formatIndex)
    {
        // An out-of-range index counts as OSD supported. Only the OriginalAVI and MOV formats
        // refuse it.
        boolean ret = true;
        //check input parameter
        if (formatIndex >= 0 && formatIndex < this.supportFormats.size())
        {
            //get format from index
            NpExportFormat format = this.supportFormats.get(formatIndex);
            //check support OSD
            if (format.description.equals("OriginalAVI"))
            {
                ret = false;
            } else if (format.description.equals("MOV"))
            {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public boolean isMetadataSupported()
    {
        return this.m_isMetadataSupported;
    }

    private int getFormatValue(int formatIndex)
    {
        // An out-of-range index yields format value 0.
        int ret = 0;
        //check input parameter
        if (formatIndex >= 0 && formatIndex < this.supportFormats.size())
        {
            //get format from index
            NpExportFormat format = this.supportFormats.get(formatIndex);
            //get format value
            ret = format.format;
        }
        return ret;
    }

    private int getProfileValue(int formatIndex, int profileIndex)
    {
        // Yields 0 when either the format index or the profile index is out of range.
        int ret = 0;
        //check input parameter
        if (formatIndex >= 0 && formatIndex < this.supportFormats.size())
        {
            //get format from index
            NpExportFormat format = this.supportFormats.get(formatIndex);
            //get profile from index
            if (profileIndex >= 0 && profileIndex < format.profiles.size())
            {
                NpExportProfile profile = format.profiles.get(profileIndex);
                //get profile value
                ret = profile.profile;
            }
        }
        return ret;
    }

    /**
     * fileName must be non-null. Copying a null string throws before any field is set.
     */
    @Override
    public void setExportInfo(String fileName, int formatIndex, int profileIndex, boolean exportAudio, boolean exportOSD, boolean exportMetadata)
    {
        //get file name
        this.fileName = new String(fileName);
        //get format and profile information
        this.format = getFormatValue(formatIndex);
        // The profile index is resolved within the chosen format, so it must refer to that
        // format's profile list.
        this.profile = getProfileValue(formatIndex, profileIndex);
        //save audio and OSD settings
        this.exportAudio = exportAudio;
        this.exportOSD = exportOSD;
        this.exportMetadata = exportMetadata;
        //set need to export flag
        this.needExportVideo = true;
    }

    public boolean isNeedToExportVideo()
    {
        return this.needExportVideo;
    }
    
    public boolean isExportFileAlreadyExist()
    {
        boolean result = false;
        if (this.fileName != null)
        {
            File fileChecker = new File(this.fileName);
            result = fileChecker.exists();
        }
        return result;
    }

    public void updateExportPercentage(int value)
    {
        this.exportPercentage = value;
    }

    public int getExportPercentage()
    {
        return this.exportPercentage;
    }

    public int getFormatChangedIndex()
    {
        return this.formatChanegedIndex;
    }

    public ExportStateType getExportState()
    {
        return this.state;
    }

    /**
     * setExportInfo must have been called first. The file name must contain a dot, because the
     * extension is stripped: "clip.avi" becomes "clip". Without a dot, lastIndexOf returns -1 and
     * substring throws.
     */
    public int exportVideo()
    {
        //change export file name
        int dotPosition = fileName.lastIndexOf(".");
        String exportFileName = this.fileName.substring(0, dotPosition);
        //clear old export state and start new export
        this.state = ExportStateType.EXPORTING;
        //start export video
        return client.exportVideo(this.cameraIndex, this.cueIn, this.cueOut, !this.exportAudio, exportFileName, this.format, this.profile, this, this);
    }

    /**
     * The state is set before stopping, so a poll during the stop already sees CANCEL. A later
     * FAIL or SUCCESS event can still overwrite it.
     */
    public int cancelExport()
    {
        //mark export as cancelled
        this.state = ExportStateType.CANCEL;
        //stop export
        return client.stopExport();
    }

    public void restartExport()
    {
        this.state = ExportStateType.EXPORTING;
    }

    /**
     * The event type is derived from the error argument. Progress events change only the
     * percentage, not the state, and unrecognised types are ignored.
     */
    public void onExportEventArrival(int centralID, int localID, int error, int percentage, int formatChangedIndex)
    {
        //convert event type to enumeration
        NpExportEvent.NpExportEventType eventType = NpExportEvent.NpExportEventType.convertExportEventType(error);
        //create export event object
        NpExportEvent event = new NpExportEvent(eventType);
        if (NpExportEvent.NpExportEventType.FAIL == event.type)
        {
            this.state = ExportStateType.FAIL;
        } else if (NpExportEvent.NpExportEventType.FORMAT_CHANGED == event.type)
        {
            //save format changed Index
            this.formatChanegedIndex = formatChangedIndex;
            // A format change ends this export with STOP. The index is kept so the caller can read
            // it through getFormatChangedIndex.
            this.state = ExportStateType.STOP;
            while (this.state != ExportStateType.STOP)
            {
                try
                {
                    Thread.sleep(100);
                } catch (InterruptedException ex)
                {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        } else if (NpExportEvent.NpExportEventType.UPDATE_PROGRESS == event.type)
        {
            this.exportPercentage = percentage;
        } else if (NpExportEvent.NpExportEventType.SUCCESS == event.type)
        {
            this.state = ExportStateType.COMPLETE;
        }
    }

    /**
     * The frame arrives as 3 bytes per pixel with rows in reverse order. It is rebuilt as an image
     * for drawing, then written back into the same buffer, so the overlays end up in the exported
     * frame. The buffer must hold at least width * height * 3 bytes.
     */
    public void onImageArrival(int centralID, int localID, byte[] buffer, int width, int height,
            int year, int month, int day, int hour, int minute, int second, int milliSecond)
    {
        //convert buffer from BGR to RGB ordering
        //swap vertical order
        int intBufferLen = width * height;

        int[] intBuffer = new int[intBufferLen];

        for (int y = 0; y < height; y++)
        {
            int src_y_offset = y * width * 3;
            // Source row y lands on destination row height-1-y. With width 4 and height 2, source
            // row 0 (bytes 0 to 11) fills ints 4 to 7.
            int dst_y_offset = intBufferLen - (y + 1) * width;
            for (int x = 0; x < width; x++)
            {
                int src_index = src_y_offset + x * 3;
                int dst_index = dst_y_offset + x;
                //convert BGR to RGB
                byte b = buffer[src_index];
                byte g = buffer[src_index + 1];
                byte r = buffer[src_index + 2];
                //copy data to bigger int buffer for display on screen
                intBuffer[dst_index] = m_nuUtil.ByteToInt(r, g, b);
            }
        }
        //create buffered image
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        //copy buffer to buffered image
        image.setRGB(0, 0, width, height, intBuffer, 0, width);
        //create 2D drawing interface from image
        Graphics grahicsImage = image.getGraphics();
        //convert time to date object
        Calendar calendar = Calendar.getInstance();
        // set() leaves the milliseconds from getInstance() in place, so they are overwritten next
        // to give the exact frame time.
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, milliSecond);
        Date dateTime = calendar.getTime();
        //create view rect
        Rectangle view_rect = new Rectangle(width, height);
        // draw OSD for image
        this.drawOSD(grahicsImage, view_rect, dateTime);
        // draw Metadata on camera.
        this.drawMetadata(grahicsImage, view_rect, dateTime);
        //convert from BufferedImage to byte buffer
        int [] osdImage = new int[width * height];
        PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, osdImage, 0, width);
        try
        {
            pg.grabPixels();
            
            // If the grab was aborted, the buffer is returned as it arrived, without overlays.
            if ((pg.getStatus() & ImageObserver.ABORT) != 0)
            {
                return;
            }
            
             //reorder buffer rearrange to BGR and flip vertical
            for (int y = 0; y < height; y++)
            {
                // This flips the rows back, so the buffer keeps the row order it arrived with.
                int src_y_offset = intBufferLen - (y + 1) * width;
                int dst_y_offset = y * width * 3;
                for (int x = 0; x < width; x++)
                {
                    int src_index = src_y_offset + x;
                    int dst_index = dst_y_offset + x * 3;
                    //copy RGB from 8 counts begin from 16th digit
                    buffer[dst_index + 2] = (byte)((osdImage[src_index] & 0x00FF0000) >> 16);
                    //copy RGB from 8 counts begin from 8th digit
                    buffer[dst_index + 1] = (byte)((osdImage[src_index] & 0x0000FF00) >> 8); 
                    //copy RGB from 8 counts begin from 0th digit. So can't add shift word here
                    buffer[dst_index] = (byte)(osdImage[src_index] & 0x000000FF);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Draws up to two lines: date/time, then camera number and name. After each line, view_rect is
     * narrowed so the next text starts below it. osdManager must be non-null.
     */
    private void drawOSD(Graphics grahicsImage, Rectangle view_rect, Date frameTime)
    {
        //initialize shift value of y
        int shift_y = 0;
        //check OSD is enabled or not
        if (osdManager.isOSDEnable() && this.exportOSD)
        {
            //get OSD setting
            Color font_color = osdManager.getFontColor();
            Color edge_color = (osdManager.isEdge()) ? osdManager.getFontEdgeColor() : null;
            Color background_color = osdManager.getBackgroundColorWithOpacity();
            //create string for date and time
            String osd_time = new String("");
            if (osdManager.isShowDate())
            {
                //show date string
                osd_time += osdManager.getDateFormat().format(frameTime);
            }
            if (osdManager.isShowTime())
            {
                //add space between date and time if there is date
                if (osd_time.isEmpty() == false)
                {
                    osd_time += " ";
                }
                //show time string
                osd_time += osdManager.getTimeFormat().format(frameTime);
            }
            //create string for camera
            String osd_cam = new String("");
            // The camera number is one-based: index 0 shows "CAM1 ".
            if (osdManager.isShowCameraNumber())
            {
                //show camera number string
                osd_cam += String.format("CAM%d ", this.cameraIndex + 1);
            }
            if (osdManager.isShowCameraName())
            {
                //show camera name string
                osd_cam += new String(this.cameraName);
            }
            //set font to graphics image
            grahicsImage.setFont(osdManager.getFont(view_rect.width));
            //draw date and time if it is available
            if (osd_time.isEmpty() == false)
            {
                //draw OSD to image
                shift_y = OsdTextDrawer.drawLineString(grahicsImage, view_rect, font_color, edge_color, background_color, osd_time);
                //update start point and available size of view rect
                view_rect.y += shift_y;
                view_rect.height -= shift_y;
            }
            //draw camera if it is available
            if (osd_cam.isEmpty() == false)
            {
                //draw OSD to image
                shift_y = OsdTextDrawer.drawLineString(grahicsImage, view_rect, font_color, edge_color, background_color, osd_cam);
                //update start point and available size of view rect
                view_rect.y += shift_y;
                view_rect.height -= shift_y;
            }
        }
    }

    /**
     * Draws the single metadata log active at the frame time, one text line per row, below any OSD
     * lines. The caller's font and colour are restored before returning.
     */
    private void drawMetadata(Graphics grahicsImage, Rectangle view_rect, Date frameTime){
        if (this.metadataOSDManager.isMetadataEnable() && this.exportMetadata){
            Font old_font = grahicsImage.getFont(); // get current font of current video window.
            Color old_color = grahicsImage.getColor(); // get current color of current video window.
            
            // Nothing has been changed on the graphics yet, so this early return needs no restore.
            if (this.metadataLogList == null || this.metadataLogList.size() == 0) return;
            //get Metadata setting
            Color font_color = this.metadataOSDManager.getFontColor();
            Color edge_color = (this.metadataOSDManager.isEdge()) ? this.metadataOSDManager.getFontEdgeColor() : null;
            Color background_color = this.metadataOSDManager.getBackgroundColorWithOpacity();

            grahicsImage.setFont(this.metadataOSDManager.getFont(view_rect.width));
           
            // Because the best time starts at 0, only logs with a positive timestamp can be
            // picked. On equal times the first log wins.
            long lMostCloseTime = 0;
            int metadataLogSize = this.metadataLogList.size();
            int index = -1;
            long lFrameTime = frameTime.getTime();
            // A configured timeout of 0 is replaced by a fixed fallback value.
            long displayTimeout = this.metadataOSDManager.getMetadataDisplayTimeout() == 0 ? 31536000 : this.metadataOSDManager.getMetadataDisplayTimeout();
            //find the latest log that is still displayed at frame time
            for (int i = 0; i < metadataLogSize; i++){
                long lLogTime = this.metadataLogList.get(i).m_metadataTime.getTime();    
                // A log is shown from its own time up to, but not including, its time plus the
                // timeout. With a timeout of 5000, a log at 10000 shows for frame 14999 but not
                // for 15000.
                if (lLogTime <= lFrameTime && (lLogTime + displayTimeout) > lFrameTime  ){
                    if (lLogTime > lMostCloseTime){
                        lMostCloseTime = lLogTime;
                        index = i;
                    }
                }
            }
            
            //no log to display at this frame time
            if (index < 0){
                grahicsImage.setFont(old_font);
                grahicsImage.setColor(old_color);
                return;
            }
            
            NpMetadataLog log = this.metadataLogList.get(index);
            String[] metaStringArray = null;
            //if code page = 1200, split with \r\n.
            if (this.metadataLogList.get(index).m_codepage == NuUtil.METADATA_CODEPAGE_UTF16){
                String metadataString = null;
                try
                {
                    metadataString = new String(log.m_textData, NuUtil.MapCodePageString(NuUtil.METADATA_CODEPAGE_UTF16));
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                metaStringArray = metadataString.split("\r\n");
            } else {
                metaStringArray = NuUtil.getMetadataLineStringList(log.m_textData, log.m_codepage);
            }
            
            // limit line length and stop when the view has no more room.
            for (String element : metaStringArray) {
                // Lines over 255 characters are cut to their first 254.
                if (element.length() > 255){
                    element = element.substring(0, 254);
                }
                // Each line is drawn before the room check, so the line that fills the remaining
                // height is still drawn.
                int shitf_Y = OsdTextDrawer.drawLineString(grahicsImage, view_rect, font_color, edge_color, background_color, element);
                if (view_rect.height <= shitf_Y){
                    break;
                }
                view_rect.y += shitf_Y;
                view_rect.height -= shitf_Y;
            }
            
            grahicsImage.setFont(old_font);
            grahicsImage.setColor(old_color);
        }
    }
}
