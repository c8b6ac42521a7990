/*
 * Live preview for up to 64 video channels: the video callbacks store each decoded frame in a
 * per-channel buffer, and a timer task turns the views of the active layout into scaled images for
 * the applet to draw. Each buffer is guarded by its own lock object, which is shared by the frame
 * writers, the preview builder and the snapshot code. Grids are camera tiles kept in m_grids, and
 * the layout manager places them into views. The selected grid index decides which camera gets
 * digital PTZ commands, audio playback, snapshots and patrol data. Setting the size and building a
 * frame both hold m_lock, so the two cannot overlap.
 */
import com.ralleto.sdk.NpDefine.NpStreamProfile;
import com.ralleto.sdk.NpPTZPatrol;
import com.ralleto.sdk.NpPTZPreset;
import com.ralleto.sdk.NpPTZPresetList;
import com.dalvatia.metadata.MetadataConfigManager;
import com.dalvatia.osd.OSDManager;
import com.dalvatia.util.FunctionSwitchHandler;

import galdabex.ISnapShotProvider;

import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import syvenia.IPatrolDataProvider;

public class NuPreview extends TimerTask implements VideoListener{
    public static final int MAX_CHANNEL_NUMBER = 64;
    /**
     * One lock object per channel index. Any code that reads or writes m_imageBuf or
     * m_bImageDrawOSD for a channel synchronizes on the matching entry. The field is static, so
     * all instances share it, and each constructor replaces every entry.
     */
    private static Object[] bufLock = new Object[MAX_CHANNEL_NUMBER];
    /**
     * Set to true when a frame arrives for a channel and to false when its buffer is cleared.
     * run() passes the whole array to the applet's onImageDraw.
     */
    private boolean[] m_bImageDrawOSD = new boolean[MAX_CHANNEL_NUMBER];
    /**
     * Stream profile per camera id. getProfile falls back to ORIGINAL for cameras that have no
     * entry.
     */
    private HashMap<Long, NpStreamProfile> m_profile = new HashMap<Long, NpStreamProfile>();
    //audio
    private SourceDataLine m_audioSourceLine = null;

    private LVApplet m_Applet = null;
    private int m_numCh = 0;

    /**
     * Index into m_grids, or -1 when no grid is selected. The PTZ, audio, snapshot and patrol code
     * all act on this grid.
     */
    private int m_select_grid_index = -1;

    //layout
    private int m_distImageWidth;

    private int m_distImageHeight;

    /*image buffer*/
    private NuImageBuffer[] m_imageBuf = new NuImageBuffer[MAX_CHANNEL_NUMBER];

    /*YUV to Image Converter*/
    private int bufRV[] = null;
    private int bufGV[] = null;
    private int bufGU[] = null;
    private int bufBU[] = null;

    /* bPause */
    public boolean m_bPaused = false;
    /* Lock */
    private ReentrantLock m_lock = new ReentrantLock();

    /* Layout Manager*/
    private LayoutManager m_layouts;

    private Vector<Grid> m_grids;
    private AutoScan m_autoscan = new AutoScan();
    public FpsCalculator[] m_fps = new FpsCalculator[MAX_CHANNEL_NUMBER];
    /* testing */
    public long m_run_counter;
    /**
     * Sum of m_elapse_time over all runs, so the average build time is m_accumulate_time /
     * m_run_counter.
     */
    public long m_accumulate_time;
    public long m_elapse_time;
    private AudioPlayer m_audio_player;
    private Thread m_thread_audio_player;
    public NuPreview(int width, int height, LVApplet parent) {
        int idx = 0;
        for (idx = 0; idx < MAX_CHANNEL_NUMBER; idx++) {
            m_bImageDrawOSD[idx] = false;
            // Each channel starts with an empty image buffer sized to the display, a fresh FPS
            // counter and its OSD flag off.
            bufLock[idx] = new Object();
            m_distImageWidth = width;
            m_distImageHeight = height;
            m_fps[idx] = new FpsCalculator();
            m_imageBuf[idx] = new NuImageBuffer(null, width, height);
        }

        bufRV = new int[256];
        bufGU = new int[256];
        bufGV = new int[256];
        bufBU = new int[256];

        for (int i = 0; i < 256; i++) {
            // The cast truncates toward zero. For example, i=200 gives 1.403*72=101.016, which
            // becomes 101. i=128 gives 0, and i=0 gives -179.584, which becomes -179.
            bufRV[i] = (int) (1.403 * (i - 128));
            bufGU[i] = (int) (-0.344 * (i - 128));
            bufGV[i] = (int) (-0.714 * (i - 128));
            bufBU[i] = (int) (1.773 * (i - 128));
        }

        m_grids = new Vector<Grid>();

        m_layouts = new LayoutManager(m_distImageWidth, m_distImageHeight);

        //external callback
        m_Applet = parent;
    }

    /* Pause/Resume */
    public void pause(boolean bPause) {
        m_bPaused = bPause;
    }

    /**
     * Holds m_lock so setSize cannot change sizes while a frame is built. Auto scan is paused only
     * between gathering the images and drawing them. If an exception is thrown in that span, the
     * catch below resumes it.
     */
    @Override
    public void run() {
        // ********************************** Time **********************************
        long begin_time = 0;
        long end_time = 0;
        // **************************************************************************

        if (m_bPaused == true) return;

        m_lock.lock();
        try {
            begin_time = System.currentTimeMillis();
            
            // Grid sizes must match the current buffer sizes before prepareSourceImages computes
            // the zoom source rectangles from them.
            updateGridImageSize();

            // pause auto scan
            m_autoscan.setPause(true);
            // Auto scan is paused while the images are gathered, so it cannot swap grids between
            // views partway through the loop.
            Image[] show_images = prepareSourceImages();

            m_Applet.onImageDraw(show_images, m_bImageDrawOSD);
            // resume auto scan
            m_autoscan.setPause(false);

            
            
            end_time = System.currentTimeMillis();
            m_elapse_time = end_time - begin_time;
            m_accumulate_time += m_elapse_time;
            // Only successful runs add to the timing totals. A run that throws skips them.
            m_run_counter++;
        } catch (Exception ev) {
            m_autoscan.setPause(false);
        }
        m_lock.unlock();
    }

    /**
     * Packs 0xFF into the top byte, then r, g, b, so b ends up in the lowest byte. Example:
     * r=0x10, g=0x20, b=0x30 gives 0xFF102030. Callers pick which source byte goes in which
     * argument to get the channel order they need.
     */
    public int ByteToInt(byte r, byte g, byte b) {
        int ret = 0xff;

        ret = (ret << 8) | (r & 0xFF);
        ret = (ret << 8) | (g & 0xFF);
        ret = (ret << 8) | (b & 0xFF);

        return ret;
    }

    /**
     * Converts planar YV12 into packed 0xFFRRGGBB ints. The layout is the full Y plane, then the V
     * plane, then the U plane, each chroma plane a quarter of the Y size and shared by 2x2 pixel
     * blocks. When bFlip is set, row i is written to row height-1-i. width and height are assumed
     * even, and destBuf must hold width*height ints.
     */
    public void YV12ToRGB(byte[] srcBuf, int width, int height, int[] destBuf, boolean bFlip) {
        /*
	        R = Y + 1.403V'
	        G = Y - 0.344U' - 0.714V'
	        B = Y + 1.773U'
	        
	         */

        int nY = width * height;
        // For a 4x2 image, nY=8 and nYV=8+2=10. So V samples start at byte 8 and U samples at byte
        // 10.
        int nYV = width * height + width * height / 4;
        int src_index = 0;
        int dst_index = 0;
        int uv_index = 0;

        // do conversion
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Each chroma sample covers a 2x2 block. For example, pixel row 1, column 3 in a
                // 4-wide image gives 0*2+1=1, the second chroma sample.
                uv_index = i / 2 * (width / 2) + j / 2;

                int y = (srcBuf[src_index] & 0x00FF);
                int v = (srcBuf[nY + uv_index] & 0x00FF);
                int u = (srcBuf[nYV + uv_index] & 0x00FF);

                int r = y + bufRV[v];
                int g = y + bufGV[v] + bufGU[u];
                int b = y + bufBU[u];

                // The chroma terms can push a channel outside 0..255, so each value is clamped
                // before it is narrowed to a byte.
                if (r > 255) r = 255;
                if (g > 255) g = 255;
                if (b > 255) b = 255;

                if (r < 0) r = 0;
                if (g < 0) g = 0;
                if (b < 0) b = 0;

                if (bFlip) {
                    dst_index = (height - i - 1) * width + j;
                } else {
                    dst_index = i * width + j;
                }
                destBuf[dst_index] = ByteToInt((byte) r, (byte) g, (byte) b);

                src_index++;
            }
        }
    }

    /**
     * Reads 3 bytes per pixel and passes them to ByteToInt in the order they sit in memory. The
     * first byte lands in bits 16-23 and the third in the lowest byte. srcBuf rows are width*3
     * bytes with no padding, and destBuf must hold width*height ints.
     */
    public void rgbToBgr(byte[] srcBuf, int width, int height, int[] destBuf, boolean bFlip) {
        int src_index = 0;
        int dst_index = 0;
        int src_offset, dst_offset;
        byte b, g, r;

        // do conversion
        for (int i = 0; i < height; i++) {
            src_offset = i * width * 3;
            dst_offset = i * width;

            for (int j = 0; j < width; j++) {
                src_index = src_offset + j * 3;
                dst_index = dst_offset + j;

                b = srcBuf[src_index];
                g = srcBuf[src_index + 1];
                r = srcBuf[src_index + 2];

                destBuf[dst_index] = ByteToInt(b, g, r);
            }
        }
    }

    /**
     * Video callback. Out-of-range channel indexes are dropped. The frame is stored, the OSD flag
     * raised and the FPS counter updated while the channel lock is held, so readers never see a
     * half-set frame.
     */
    public void onImageArrival(byte[] buffer, int length,
            int width, int height, int chIndex) {
        if (chIndex > -1 && chIndex < MAX_CHANNEL_NUMBER) {
            synchronized (bufLock[chIndex]) {
                m_bImageDrawOSD[chIndex] = true;
                m_imageBuf[chIndex].SetValue(buffer, width, height);
                m_fps[chIndex].update();
            }
        }
    }

    /**
     * Only audio from the channel of the selected grid is played. Sound from every other channel
     * is discarded on arrival.
     */
    public void onSoundArrival(byte[] buffer, int length,
            int bitsPerSample, int samplesPerSec, int channels, int chIndex) {
        int selectChIndex = getSelectChIndex();
        if (selectChIndex != chIndex) {
            return;
        }

        try {

            // The output line is rebuilt whenever none exists or the incoming rate, sample size or
            // channel count differs from the open line. The old player is stopped first so it no
            // longer writes to the line being closed.
            if (m_audioSourceLine == null || m_audioSourceLine.getFormat().getSampleRate() != samplesPerSec || m_audioSourceLine.getFormat().getSampleSizeInBits() != bitsPerSample || m_audioSourceLine.getFormat().getChannels() != channels) {
                if (m_audio_player != null) {
                    m_audio_player.terminate();
                    m_audio_player = null;
                    m_thread_audio_player = null;
                }
                if (m_audioSourceLine != null) {
                    m_audioSourceLine.close();
                }
                // Samples are treated as signed PCM in little-endian byte order.
                AudioFormat audioFormat = new AudioFormat(
                        samplesPerSec, // sample rate
                        bitsPerSample, // sample size in bits
                        channels, // channel numbers
                        true, // is signed
                        false); // isBigEndian
                DataLine.Info info = new DataLine.Info(
                        SourceDataLine.class, audioFormat);
                //config audio line
                m_audioSourceLine = (SourceDataLine) AudioSystem.getLine(info);
                m_audioSourceLine.open(audioFormat);
                m_audioSourceLine.start();
            }

            // A player thread is started when none exists, for example after a format change or
            // after flushAudioBuffer. Each buffer is then queued to it instead of being written on
            // the caller's thread.
            if (m_audio_player == null || m_thread_audio_player == null) {
                m_audio_player = new AudioPlayer(m_audioSourceLine);
                m_thread_audio_player = new Thread(m_audio_player);
                m_thread_audio_player.start();
            }

            m_audio_player.push(buffer);
        } catch (Exception err) {
            System.out.println(err.getMessage());
        }
    }

    public void onVideoDisconnect(int chIndex) {
        ClearFrameBuffer(chIndex);
        return;
    }

    /**
     * After the buffer is set to null, prepareSourceImages draws an empty placeholder for the
     * channel, and the OSD flag is cleared for the next draw.
     */
    public void ClearFrameBuffer(int chIndex) {
        if (chIndex > -1 && chIndex < MAX_CHANNEL_NUMBER) {
            synchronized (bufLock[chIndex]) {
                m_imageBuf[chIndex].m_buffer = null;
                m_bImageDrawOSD[chIndex] = false;
            }
        }
    }

    /**
     * Stops the player, then clears the line reference. The next onSoundArrival then sees a null
     * line, opens a new one and starts a new player.
     */
    public void flushAudioBuffer() {
        if (m_audio_player != null) {
            m_audio_player.terminate();
            m_audio_player = null;
            m_thread_audio_player = null;
        }
        m_audioSourceLine = null;	
    }

    /**
     * Runs for active grids whose camera has a channel. When the frame size changes, the grid's
     * left-top is rescaled to the same relative position. For example, x=100 in a 640-wide grid
     * becomes 200 for a 1280-wide frame. The position is kept unchanged when the new size is zero.
     */
    private void updateGridImageSize() {
        for (Grid grid : m_grids) {
            if (grid.isActive()) {
                int channel_index = m_Applet.m_LiveviewClient.GetCameraChIndex(grid.getCameraId());
                if (channel_index == -1) {
                    continue;
                }
                
                int width = m_imageBuf[channel_index].GetWidth();
                int height = m_imageBuf[channel_index].GetHeight();

                if (grid.getWidth() != width || grid.getHeight() != height) {
                    if (width != 0 && height != 0) {
                        int new_left = (int) ((float) grid.getLeftTop().x * width / grid.getWidth());
                        int new_top = (int) ((float) grid.getLeftTop().y * height / grid.getHeight());
                        grid.setLeftTop(new_left, new_top);
                    }
                    
                    grid.setImageSize(width, height);
                }
            }
        }
    }

    /**
     * Returns one entry per view of the active layout. An entry stays null when the view has no
     * grid, the camera has no valid channel or the grid is not RUNNING.
     */
    private Image[] prepareSourceImages() {
        View[] all_view = m_layouts.getActiveLayout().getViews();
        Image[] show_images = new Image[all_view.length];

        int channel_index;
        
        for (int i = 0; i < all_view.length; i++) {
            View view = all_view[i];
            Grid grid = view.getGrid();
            if (grid == null) {
                continue;
            }

            long camera_id = grid.getCameraId();            
            channel_index = m_Applet.m_LiveviewClient.GetCameraChIndex(camera_id);

            if (channel_index < 0 || channel_index >= MAX_CHANNEL_NUMBER) {
                continue;
            }

            if (grid.getStatus() != GridStatus.RUNNING || show_images[i] != null) {
                continue;
            }

            Rectangle view_rect = view.getPosition();
            int image_width = m_imageBuf[channel_index].GetWidth();
            int image_height = m_imageBuf[channel_index].GetHeight();
            // The source rectangle shrinks with the zoom. For a 1920x1080 frame at zoom 2.0, a
            // 960x540 region starting at the grid's left-top is scaled to fill the view.
            int src_width = (int) (image_width / grid.getZoomRatio());
            int src_height = (int) (image_height / grid.getZoomRatio());
            int dst_width = view_rect.width;
            int dst_height = view_rect.height;

            synchronized (bufLock[channel_index]) {
                if (!m_imageBuf[channel_index].IsBufferNull()) {
                    byte[] srcBuf = m_imageBuf[channel_index].GetBuffer();
                    // The row stride image_width*3 means the buffer holds 3 bytes per pixel.
                    show_images[i] = m_Applet.scaleImage(srcBuf, image_width * 3,
                            grid.getLeftTop(),
                            src_width, src_height,
                            dst_width, dst_height);

                } else {
                    // A channel with no frame still gets an image of the view's size, so the view
                    // is drawn as a blank tile.
                    BufferedImage image_buffer = new BufferedImage(
                            dst_width, dst_height, BufferedImage.TYPE_INT_BGR);
                    java.awt.Graphics gr = image_buffer.getGraphics();
                    gr.setColor(Color.black);
                    show_images[i] = image_buffer;
                }
            }
        }

        return show_images;
    }

    public boolean HasEmptyChannel() {
        if (m_numCh < MAX_CHANNEL_NUMBER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands out channel indexes 0, 1, 2 and so on in order, and returns -1 after 64. Indexes are
     * not reused until ClearAllChannels resets the counter to 0.
     */
    public int AllocAvailableChannel() {
        if (m_numCh < MAX_CHANNEL_NUMBER) {
            return m_numCh++;
        } else {
            return -1;
        }
    }

    public void ClearAllChannels() {
        m_numCh = 0;
    }

    /**
     * This and the following PTZ methods act only on the selected grid and do nothing when no
     * valid grid is selected.
     */
    public void EnableDigtalPTZ(boolean bEnable) {
        int select_grid_index = getSelectGridIndex();
        if (!isValidGridIndex(select_grid_index)) {
            return;
        }
        
        m_grids.get(select_grid_index).setEnableDptz(bEnable);
    }

    public boolean IsEnableDigtalPTZ() {
        boolean is_enable = false;
        
        int select_grid_index = getSelectGridIndex();
        if (!isValidGridIndex(select_grid_index)) {
            return is_enable;
        }

        is_enable = m_grids.get(select_grid_index).isEnableDptz();
        return is_enable;
    }

    public void ResetDigitalPTZ() {
        int select_grid_index = getSelectGridIndex();
        if (!isValidGridIndex(select_grid_index)) {
            return;
        }

        m_grids.get(select_grid_index).resetDptz();
    }

    /**
     * Returns 1.0, meaning no zoom, when no grid is selected.
     */
    public float GetZoomRatio() {
        float ratio = 1.0f;
        
        int select_grid_index = getSelectGridIndex();
        if (!isValidGridIndex(select_grid_index)) {
            return ratio;
        }

        ratio = m_grids.get(select_grid_index).getZoomRatio();
        return ratio;
    }

    public void ZoomIn(float dZoom) {
        int select_grid_index = getSelectGridIndex();
        if (!isValidGridIndex(select_grid_index)) {
            return;
        }

        // Factors of 1.0 or below are ignored, so a call cannot reverse the direction its name
        // gives.
        if (dZoom <= 1.0f) {
            return;
        }

        m_grids.get(select_grid_index).zoomIn(dZoom);
    }

    public void ZoomOut(float dZoom) {
        int select_grid_index = getSelectGridIndex();
        if (!isValidGridIndex(select_grid_index)) {
            return;
        }

        if (dZoom <= 1.0f) {
            return;
        }

        m_grids.get(select_grid_index).zoomOut(dZoom);
    }

    void stepLeftTop(int x, int y) {
        int select_grid_index = getSelectGridIndex();
        if (!isValidGridIndex(select_grid_index)) {
            return;
        }
        
        m_grids.get(select_grid_index).stepLeftTop(x, y);
    }

    void setLeftTop(int x, int y) {
        int select_grid_index = getSelectGridIndex();
        if (!isValidGridIndex(select_grid_index)) {
            return;
        }

        m_grids.get(select_grid_index).setLeftTop(x, y);
    }

    public Grid getGrid(int grid_index) {
        Grid grid = null;
        if (!isValidGridIndex(grid_index)) {
            return grid;
        }
        grid = m_grids.get(grid_index);

        return grid;
    }

    public Vector<Grid> GetGrids() {
        return m_grids;
    }

    public Layout getActiveLayout() {
        return m_layouts.getActiveLayout();
    }

    public LayoutType getActiveLayoutType() {
        return m_layouts.getActiveLayoutType();
    }

    /**
     * Auto scan is always stopped before the layout changes, then restarted only when asked, so it
     * never cycles through views of the old layout.
     */
    public void setActiveLayoutType(LayoutType type, boolean is_enable_autoscan) {
        EndAutoScan();
        m_layouts.setActiveLayoutType(type);
        if (is_enable_autoscan) {
            StartAutoScan();
        }
    }
    
    public void setActiveViewIndex(int view_index) {
        m_layouts.setActiveViewIndex(view_index);
    }

    public int getActiveViewIndex() {
        return m_layouts.getActiveViewIndex();
    }

    public View getActiveView() {
        return m_layouts.getActiveView();
    }

    public int getViewIndex(Grid grid) {
        return getActiveLayout().getViewIndex(grid);
    }

    public boolean isGridAttached(Grid grid) {
        return m_layouts.isGridAttached(grid);
    }
    
    /**
     * Returns -1 when the selection is out of range. Otherwise it returns the result of the
     * client's lookup of the selected grid's camera id.
     */
    public int getSelectChIndex() {
        int channel_index = -1;
        if (m_select_grid_index < 0 || m_select_grid_index >= m_grids.size()) {
            return channel_index;
        }

        long camera_id = m_grids.get(m_select_grid_index).getCameraId();
        channel_index = m_Applet.m_LiveviewClient.GetCameraChIndex(camera_id);
        return channel_index;
    }    

    public void dropGrid(Grid grid) {
        m_layouts.dropGrid(grid);
    }

    public Grid getSelectGrid() {
        int index = getSelectGridIndex();
        Grid grid = null;
        if (!isValidGridIndex(index)) {
            return grid;
        }

        grid = m_grids.get(index);
        return grid;
    }

    public int getSelectGridIndex() {
        return m_select_grid_index;
    }

    /**
     * Accepts -1, meaning no selection, up to size-1. Any other value is ignored and the previous
     * selection is kept.
     */
    public void setSelectGridIndex(int grid_index) {
        if (grid_index > -2 && grid_index < m_grids.size()) {
            m_select_grid_index = grid_index;
        }
    }

    /**
     * Matches by reference (==), not equals(). Two distinct grids for the same camera therefore
     * have different indexes.
     */
    public int getGridIndex(Grid grid) {
        if (grid == null) {
            return -1;
        }

        int found_index = -1;
        for (int i = 0; i < m_grids.size(); i++) {
            if (m_grids.get(i) == grid) {
                found_index = i;
                break;
            }
        }

        return found_index;
    }

    public View getView(int view_index) {
        return m_layouts.getActiveLayout().getView(view_index);
    }

    public boolean isValidGridIndex(int index) {
        if (m_grids == null || index < 0 || index >= m_grids.size()) {
            return false;
        }

        return true;
    }

    public void setGridToEmptyView(Grid grid) {
        if (grid == null) {
            return;
        }
        
        // Stops a grid that is already shown in the layout from being placed into a second empty
        // view.
        if (m_layouts.isGridAttached(grid)) {
            return;
        }
        
        m_layouts.setGridToEmptyView(grid);
        
    }
    
    public void setGridToView(Grid grid, LayoutType type, int view_index) {
        m_layouts.setGridToView(grid, type, view_index);
    }

    /**
     * When the swap succeeds, the active view moves to the destination, following the grid that
     * was moved there.
     */
    public void swapGridOfView(int src_view_index, int dst_view_index) {
        boolean is_succeed = m_layouts.swapGridOfView(src_view_index, dst_view_index);
        if (is_succeed) {
            setActiveViewIndex(dst_view_index);
        }
    }
    
    public void setProfile(long camera_id, NpStreamProfile profile) {
        m_profile.put(new Long(camera_id), profile);
    }

    public NpStreamProfile getProfile(long camera_id) {
        NpStreamProfile profile = m_profile.get(new Long(camera_id));
        if (profile == null) {
            profile = NpStreamProfile.ORIGINAL;
        }
        return profile;
    }            
        
    public void addGridToAutoScan(int grid_index) {
        if (!isValidGridIndex(grid_index)) {
            return;
        }
        Grid grid = m_grids.get(grid_index);
        m_autoscan.addGrid(grid);
    }

    public void deleteGridFromAutoScan(int grid_index) {
        if (!isValidGridIndex(grid_index)) {
            return;
        }
        Grid grid = m_grids.get(grid_index);
        m_autoscan.removeGrid(grid);
    }

    /**
     * Only duplicate grids can be removed. The grid is detached from the layout and auto scan
     * first, then taken out of m_grids, which shifts the index of every later grid down by one.
     */
    public void deleteDuplicateGrid(int grid_index) {
        if (!isValidGridIndex(grid_index)) {
            return;
        }
        if (m_grids.get(grid_index).isDuplicate()) {
            m_layouts.dropGrid(m_grids.get(grid_index));
            m_autoscan.removeGrid(m_grids.get(grid_index));
            m_grids.remove(grid_index);
        }
    }

    /**
     * The new duplicate id is one above the highest id among grids of the same camera. For
     * example, if ids 0 and 2 exist, the new grid gets 3. The event OSD text is copied and the new
     * grid's index, always the last, is returned, or -1 for an invalid source index.
     */
    public int addDuplicateGrid(int grid_index) {
        if (!isValidGridIndex(grid_index)) {
            return -1;
        }

        Grid src_grid = m_grids.get(grid_index);
        long src_grid_camera_id = src_grid.getCameraId();
        int max_duplicate_id = 0;
        for (int i = 0; i < m_grids.size(); i++) {
            Grid grid = m_grids.get(i);
            if (grid.getCameraId() == src_grid_camera_id && max_duplicate_id < grid.getDuplicateId()) {
                max_duplicate_id = grid.getDuplicateId();
            }
        }

        Grid duplicate_grid = new Grid((int) src_grid.getCameraId(), max_duplicate_id + 1);
        duplicate_grid.setEventOsd(new String(src_grid.getEventOsd()));
        m_grids.add(duplicate_grid);

        return m_grids.size() - 1;
    }

    public void StartAutoScan() {
        m_autoscan.start(m_layouts, m_grids);
    }
    
    public void EndAutoScan() {
        m_autoscan.end();
    }

    public boolean IsAutoScanning() {
        return m_autoscan.isAutoScanning();
    }
    
    /**
     * Returns 0 for indexes outside 0..63 instead of reading past the FPS array.
     */
    public float getFps(int channel_index) {
        float fps = 0.0f;
        
        if (channel_index < 0 || channel_index >= MAX_CHANNEL_NUMBER) {
            return fps;
        }
        
        fps = m_fps[channel_index].getFps();
        return fps;
    }
		
    public void setHotspotView(Grid grid) {
        if (getActiveLayout().getHotspot() != null) {
            getActiveLayout().getHotspot().setGrid(grid);
        }
    }            

    /**
     * Takes m_lock so run() never builds a frame while the layout and the target size are half
     * updated.
     */
    public void setSize(int width, int height) {
        m_lock.lock();
        
        m_layouts.setSize(width, height);
        m_distImageWidth = width;
        m_distImageHeight = height;
        
        m_lock.unlock();
    }
    
    /**
     * Snapshot data for the selected grid. updateData captures the frame, OSD text, metadata and
     * zoom insets together, and the getters return that captured state until the next updateData
     * call.
     */
    class SnapShotMgr implements ISnapShotProvider {

        String m_strOSD = "";
        String[] m_strMetadata = null;
        Insets m_insets = null;
        Image m_imageOriginal = null;
        Rectangle m_metadataShiftRectangle = null;
        boolean m_isMetadataOSDSupported = true;

        /**
         * The metadata OSD switch is read once at construction, and a first capture is taken right
         * away.
         */
        public SnapShotMgr() {
            // get the value from config
            m_isMetadataOSDSupported = FunctionSwitchHandler.getSwitchValueAsBool("snapshotMetadataOSDSupported");
            updateData();
        }

        public void updateData() {
            int selectChIndex = getSelectChIndex();

            // With no selected channel, a blank applet-sized image is created once and kept. The
            // OSD, metadata and insets from earlier captures are left unchanged.
            if (selectChIndex < 0) {
                if (m_imageOriginal == null) {
                    m_imageOriginal = m_Applet.createImage(m_Applet.getWidth(),
                            m_Applet.getHeight());
                    m_imageOriginal.getGraphics().clearRect(0, 0, m_Applet.getWidth(), m_Applet.getHeight());
                }
                return;
            }

            MemoryImageSource imageSourceBuffer; //for source
            int imageWidth;
            int imageHeight;
            int[] intBuffer;

            synchronized (bufLock[selectChIndex]) {
                imageWidth = m_imageBuf[selectChIndex].GetWidth();
                imageHeight = m_imageBuf[selectChIndex].GetHeight();
                // The whole conversion runs while the channel lock is held, so the size, pixels
                // and buffer all come from the same frame.
                intBuffer = new int[imageWidth * imageHeight];

                byte[] srcBuf = m_imageBuf[selectChIndex].GetBuffer();
                int src_index = 0;
                int dst_index = 0;
                int src_y_offset = 0;
                int dst_y_offset = 0;
                byte r, g, b;

                if (srcBuf == null) {
                    // A missing frame becomes a solid image of Integer.MIN_VALUE, which is
                    // 0x80000000: alpha 0x80 with zero red, green and blue.
                    Arrays.fill(intBuffer, Integer.MIN_VALUE);
                } else {
                    // do conversion
                    for (int y = 0; y < imageHeight; y++) {
                        src_y_offset = y * imageWidth * 3;
                        dst_y_offset = y * imageWidth;

                        for (int x = 0; x < imageWidth; x++) {
                            src_index = src_y_offset + x * 3;
                            dst_index = dst_y_offset + x;

                            b = srcBuf[src_index];
                            g = srcBuf[src_index + 1];
                            r = srcBuf[src_index + 2];

                            // The first source byte is passed as the last argument, so it lands in
                            // the lowest byte. The result is an 0xFFRRGGBB value for the default
                            // colour model that MemoryImageSource uses.
                            intBuffer[dst_index] = ByteToInt(r, g, b);
                        }
                    }
                }

                m_strOSD = SimpleDateFormat.getDateTimeInstance().format(new Date()) + " " + m_Applet.m_LiveviewClient.GetCameraName(selectChIndex);

                m_strMetadata = null;
                m_metadataShiftRectangle = null;

                Np_MetadataItem metadataItem = m_Applet.m_LiveviewClient.m_remoteCamMgr.GetCameraMetadata(m_grids.get(getSelectGridIndex()).getCameraId());
                if (metadataItem != null) {

                    // When the camera does not use the default rectangle, its corner points are
                    // turned into an x, y, width and height rectangle.
                    if (!metadataItem.m_isUseDefaultRect) {
                        m_metadataShiftRectangle = new Rectangle();
                        m_metadataShiftRectangle.x = metadataItem.m_topLeftX;
                        m_metadataShiftRectangle.y = metadataItem.m_topLeftY;
                        m_metadataShiftRectangle.width = metadataItem.m_bottomRightX - metadataItem.m_topLeftX;
                        m_metadataShiftRectangle.height = metadataItem.m_bottomRightY - metadataItem.m_topLeftY;
                    }

                    // UTF-16 text is decoded here and split on CRLF into lines. Other code pages
                    // are split by NuUtil.
                    if (metadataItem.m_codePage == NuUtil.METADATA_CODEPAGE_UTF16) {
                        String metadataString = null;
                        try {
                            metadataString = new String(metadataItem.m_textData, NuUtil.MapCodePageString(NuUtil.METADATA_CODEPAGE_UTF16));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        m_strMetadata = metadataString.split("\r\n");
                    } else {
                        m_strMetadata = NuUtil.getMetadataLineStringList(metadataItem.m_textData, metadataItem.m_codePage);
                    }
                }
            }

            imageSourceBuffer = new MemoryImageSource(imageWidth,
                    imageHeight, intBuffer, 0, imageWidth);

            m_imageOriginal = m_Applet.createImage(imageSourceBuffer);

            int selectGridIndex = getSelectGridIndex();
            Grid grid = m_grids.get(selectGridIndex);

            int selectedWidth = (int) (imageWidth / grid.getZoomRatio());
            int selectedHeight = (int) (imageHeight / grid.getZoomRatio());
            int left = grid.getLeftTop().x;
            int top = grid.getLeftTop().y;

            // The insets describe the zoomed region inside the full frame. For a 1920x1080 frame
            // at zoom 2 with left-top (100,50), the region is 960x540, giving top 50, left 100,
            // bottom 1080-50-540=490 and right 1920-100-960=860.
            m_insets = new Insets(top, left, imageHeight - top - selectedHeight, imageWidth - left - selectedWidth);
        }

        @Override
        // returns the name of the selected camera followed by a space
        public String getCameraInfo() {
            int selectChIndex = getSelectChIndex();

            if (selectChIndex < 0) {
                return ("");
            } else {
                return (m_Applet.m_LiveviewClient.GetCameraName(selectChIndex) + " ");
            }
        }

        @Override
        public Image getImage() {
            return m_imageOriginal;
        }

        @Override
        public String getOSD() {
            return m_strOSD;
        }

        @Override
        public Insets getDigitalPTZInsets() {
            return m_insets;
        }

        /**
         * Grabs the pixels, packs them as 3 bytes each with blue first, green next and red last,
         * and passes them to the client to save. The watermark is added only when the save returns
         * 0. Any exception leaves ret as it stood, which is the failure code if the save was never
         * reached.
         */
        @Override
        public int saveImage(String filename, Image img) {
            int ret = NpDefine.Np_Result_FAILED;
            int width = img.getWidth(null);
            int height = img.getHeight(null);
            int[] pixels = new int[width * height];

            PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height,
                    pixels, 0, width);
            try {
                pg.grabPixels();

                // An aborted grab skips the save, so the method returns Np_Result_FAILED.
                if ((pg.getStatus() & ImageObserver.ABORT) == 0) {
                    byte[] aBytePixels = new byte[pixels.length * 3];

                    for (int i = 0; i < pixels.length; i++) {
                        aBytePixels[i * 3 + 2] = (byte) ((pixels[i] & 0x0FF0000) >> 16);
                        aBytePixels[i * 3 + 1] = (byte) ((pixels[i] & 0x0FF00) >> 8);
                        aBytePixels[i * 3] = (byte) (pixels[i] & 0x0FF);
                    }
                    ret = m_Applet.m_LiveviewClient.SaveSnapShotImage(filename, aBytePixels, aBytePixels.length, width, height);

                }

                if (ret == 0) {
                    ret = m_Applet.m_LiveviewClient.AddImageWaterMark(filename, Calendar.getInstance().getTime(),
                            m_Applet.m_LiveviewClient.GetCameraName(getSelectChIndex()));
                }

            }
            catch (Exception e) {
            }
            return ret;
        }

        @Override
        public OSDManager getOsdManager() {
            return m_Applet.m_OSDMgr;
        }

        /**
         * Returns null when no channel is selected. Otherwise it returns the applet's current OSD
         * time, not a time tied to the captured frame.
         */
        @Override
        public Date getTime() {
            int channel_index = getSelectChIndex();
            if (channel_index == -1) {
                return null;
            }
            return m_Applet.getOsdTime();
        }

        @Override
        public String getCameraName() {
            int channel_index = getSelectChIndex();
            if (channel_index == -1) {
                return null;
            }

            return m_Applet.m_LiveviewClient.GetCameraName(channel_index);
        }

        /**
         * Returns an empty string, not null, when no grid is selected.
         */
        @Override
        public String getBitrate() {
            Grid grid = getSelectGrid();
            if (grid == null) {
                return new String("");
            }
            return m_Applet.getBitrate(grid.getCameraId());
        }

        @Override
        public MetadataConfigManager getMetadataManager() {
            return m_Applet.m_MetadataMgr;
        }

        @Override
        public String[] getMetadata() {
            return m_strMetadata;
        }

        @Override
        public Rectangle getMetadataRectangle() {
            return m_metadataShiftRectangle;
        }

        @Override
        public boolean isMetadataOSDSupported() {
            return m_isMetadataOSDSupported;
        }
    }

    /**
     * Reads and writes PTZ presets and patrol settings for the selected grid's channel. Each call
     * returns null, or does nothing, when no channel is selected.
     */
    public class PatrolDataMgr implements IPatrolDataProvider {

        public List<NpPTZPreset> getPreset() {
            int channel_index = getSelectChIndex();
            if (channel_index == -1) {
                return null;
            }

            // A fresh list is passed for the client to fill, and its m_preset list is returned.
            NpPTZPresetList preset_list = new NpPTZPresetList();
            m_Applet.m_LiveviewClient.getPresets(preset_list, channel_index);

            return preset_list.m_preset;
        }

        public NpPTZPatrol getPatrol() {
            int channel_index = getSelectChIndex();
            if (channel_index == -1) {
                return null;
            }

            // A fresh patrol object is passed for the client to fill for the selected channel.
            NpPTZPatrol info = new NpPTZPatrol();
            m_Applet.m_LiveviewClient.getPTZPatrolInfo(info, channel_index);

            return info;
        }

        public void setPatrol(NpPTZPatrol info) {
            int channel_index = getSelectChIndex();
            if (channel_index == -1) {
                return;
            }

            m_Applet.m_LiveviewClient.setPTZPatrolInfo(info, channel_index);
        }
    }
}
