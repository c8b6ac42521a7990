/*
 * Holds one camera tile's display state: ids, connection status, active flag, event text, and a
 * digital pan-tilt-zoom view made of a zoom ratio capped at 8 and a top-left offset into the
 * image. Every zoom and move method computes a new offset and passes it to setLeftTop, which
 * clamps it with adjustTopLeft so the visible window (image size divided by zoom) stays inside the
 * image. Set the image size first, because every zoom and clamp step is computed from it.
 */
import java.awt.Dimension;
import java.awt.Point;

public class Grid {
	// static
	public static final float MIN_ZOOM_RATIO = 1.0f;
	public static final float MAX_ZOOM_RATIO = 8.0f;

	// member
	private long m_camera_id = -1;
	private int  m_grid_id = -1;
	/**
	 * isDuplicate and getHtmlStatus treat only values above 1 as a duplicate, so 0 and 1 both
	 * count as the first copy.
	 */
	private int  m_duplicate_id = 0;
	/**
	 * Top-left of the visible window in image pixels, held within 0 to the image size minus the
	 * visible size.
	 */
	private Point m_left_top = new Point(0,0);
	private Dimension m_image_size = new Dimension(0,0);
	private boolean m_is_enable_dptz = false;
	/**
	 * The visible region is the image size divided by this ratio, so 1 shows the whole image.
	 */
	private float m_zoom_ratio = 1.0f;
	private String m_event_osd = new String("");
	private GridStatus m_status = GridStatus.DROP;
	private boolean m_is_active = false;
	
	public Grid(int camera_id, int duplicate_id){
		setCameraId(camera_id);
		m_duplicate_id = duplicate_id;
	}
	
	// for Dptz zoom in by drag
	public void zoomIn(int left, int top, int right, int bottom){
		int target_width = right - left;
		int target_height = bottom - top;
		
		// A zero-sized or inverted drag leaves the zoom and offset unchanged.
		if(target_width>0 && target_height>0){
			float x_ratio = (float)m_image_size.width / (float)target_width;
			float y_ratio = (float)m_image_size.height / (float)target_height;
			// Takes the smaller ratio so the whole dragged box fits: a 640x480 image dragged from
			// 0,0 to 160,240 gives 4 and 2, so zoom 2.
			m_zoom_ratio = Math.min(Math.min(x_ratio, y_ratio), MAX_ZOOM_RATIO);
			setLeftTop(left, top);
		}
	}
	
	// for Dptz zoom in
	public void zoomIn(float zoom_step){
		if(m_zoom_ratio < MAX_ZOOM_RATIO){
			float previous_zoom = m_zoom_ratio;
			m_zoom_ratio *= zoom_step;
			if(m_zoom_ratio > MAX_ZOOM_RATIO) m_zoom_ratio = MAX_ZOOM_RATIO;
			
			// Shifts by half the shrink in visible width so the centre stays put: width 640 going
			// from zoom 1 to 2 gives (640-320)/2+0.5 = 160.5, truncated to 160.
			int diff_x = (int)((m_image_size.width/previous_zoom-m_image_size.width/m_zoom_ratio)/2 + 0.5);
			int diff_y = (int)((m_image_size.height/previous_zoom-m_image_size.height/m_zoom_ratio)/2 + 0.5);
			setLeftTop(m_left_top.x+diff_x, m_left_top.y+diff_y);
		}
	}
	
	// for Dptz zoom out
	public void zoomOut(float zoom_step){
		if(m_zoom_ratio > MIN_ZOOM_RATIO){
			float previous_zoom = m_zoom_ratio;
			m_zoom_ratio /= zoom_step;
			if(m_zoom_ratio < MIN_ZOOM_RATIO) m_zoom_ratio = MIN_ZOOM_RATIO;
			
			// The visible area grows here, so the shift is negative: width 640 going from zoom 2
			// to 1 gives (320-640)/2+0.5 = -159.5, truncated to -159, and the clamp then brings
			// the offset to 0.
			int diff_x = (int)((m_image_size.width/previous_zoom-m_image_size.width/m_zoom_ratio)/2 + 0.5);
			int diff_y = (int)((m_image_size.height/previous_zoom-m_image_size.height/m_zoom_ratio)/2 + 0.5);
			setLeftTop(m_left_top.x+diff_x, m_left_top.y+diff_y);
		}
	}
	
	// for gesture move 
	public void setLetTop(int x, int y){
		// Goes through setLeftTop so a gesture position is clamped like any other.
		setLeftTop((int)(x+0.5f), (int)(y+0.5f));
	}
	
	// for continue move
	public void stepLeftTop(int x, int y){
        int move_x = x, move_y = y;
        
        if (move_x == 0 && x != 0) {
            if (x > 0)
                move_x = 1;
            else
                move_x = -1;
        }

        if (move_y == 0 && y != 0) {
            if (y > 0)
                move_y = 1;
            else
                move_y = -1;
        }
        // The move is relative, and the clamp stops repeated steps at the image border.
        setLeftTop(m_left_top.x+move_x, m_left_top.y+move_y);
    }
	
	// private
	// adjust the top-left offset if it's out of range
    private void adjustTopLeft(){
        // Width 640 at zoom 4 shows 160 pixels, so left_max is 480; at zoom 1 the maximum is 0 and
        // the offset is pinned to 0.
        int left_max = m_image_size.width - (int)(m_image_size.width/m_zoom_ratio);
        int top_max = m_image_size.height - (int)(m_image_size.height/m_zoom_ratio);
        
        if(m_left_top.x < 0)
        	m_left_top.x = 0;
        else if(m_left_top.x > left_max)
        	m_left_top.x = left_max;
        
        if(m_left_top.y < 0)
        	m_left_top.y = 0;
        else if(m_left_top.y > top_max)
        	m_left_top.y = top_max;
    }
	
	// public
	public void setGridId(int id){
		m_grid_id = id;
	}
	
	public int getGridId(){
		return m_grid_id;
	}
	
	private void setCameraId(int id){
		m_camera_id = id;
	}
	
	public long getCameraId(){
		return m_camera_id;
	}
	
	public int getDuplicateId(){
		return m_duplicate_id;
	}
	
	public void setStatus(GridStatus status){
		m_status = status;
	}
	
	public GridStatus getStatus(){
		return m_status;
	}
	
	public void setActive(boolean is_active){
		m_is_active = is_active;
	}
	
	public boolean isActive(){
		return m_is_active;
	}
	
	public boolean isDuplicate(){
		if(m_duplicate_id>1) return true;
		else return false;
	}
	
	public void setLeftTop(int x, int y){
		m_left_top.x = x;
		m_left_top.y = y;
		// Every offset write in this class except resetDptz passes through this clamp.
		adjustTopLeft();
	}
	
	public void resetDptz(){
		m_is_enable_dptz = false;
		m_zoom_ratio = 1.0f;
		// Writing 0,0 directly needs no clamp, since the origin is always in range.
		m_left_top.x = 0;
		m_left_top.y = 0;
	}
	
	public Point getLeftTop(){
		// Returns the live Point, so writes made through it skip the clamp.
		return m_left_top;
	}
	
    public float getZoomRatio(){
    	return m_zoom_ratio;
    }
    
    public void setEnableDptz(boolean is_enable){
    	m_is_enable_dptz = is_enable;
    }
    
    public boolean isEnableDptz(){
    	return m_is_enable_dptz;
    }
    
    public void setImageSize(int width, int height){
    	// The current offset is not re-clamped to the new size until the next setLeftTop call.
    	m_image_size.width = width;
    	m_image_size.height = height;
    }
    
	public int getWidth(){
		return m_image_size.width;
	}
	
	public int getHeight(){
		return m_image_size.height;
	}
    
    public String getHtmlStatus(){
    	String status = new String("");
    	
    	// Builds strings such as "CameraPlay" or "DuplicateDisconnect"; CONNECTING and STOP both
    	// give "Stop", and a null status yields only the prefix.
    	if(m_duplicate_id > 1){
    		status += "Duplicate";
    	}
    	else{
    		status += "Camera";
    	}
    	
    	if(m_status == GridStatus.DROP){
    		status += "Disconnect";
    	}
    	else if(m_status == GridStatus.RUNNING){
    		status += "Play";
    	}
    	else if(m_status == GridStatus.STOP || m_status == GridStatus.CONNECTING){
    		status += "Stop";
    	}
    	return status;
    }
    
    public void setEventOsd(String osd){
    	m_event_osd = osd;
    }
    
    public String getEventOsd(){
    	return m_event_osd;
    }
}
