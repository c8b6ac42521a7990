/*
 * Builds a 13-view layout on a 4x4 grid: view 0 covers the top-left 2x2 block, views 1 to 4 take
 * the four top-right single cells row by row, and the bottom two rows become views 5 to 12, none
 * of them a hotspot.
 */
import java.awt.Rectangle;

// 1 + 12 layout (4x4 grid)
//              1 1 2 3 
//              1 1 4 5
//              6 7 8 9
//              a b c d
class LayoutType13 extends Layout{
	
	// constructor
	public LayoutType13(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_13;
		
		m_views = new View[13];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(4, 4, width, height);
		
		// 0
		Rectangle rect0 = new Rectangle();
		rect0.setRect(rects[0].x, rects[0].y, rects[1].getMaxX(), rects[4].getMaxY());
		m_views[0] = new View(rect0, false);
		
		// 1 ~ 2 
		m_views[1] = new View(rects[2], false);		
		m_views[2] = new View(rects[3], false);
			
		// 3 ~ 4
		m_views[3] = new View(rects[6], false);
		m_views[4] = new View(rects[7], false);
		
		for (int i = 8; i < rects.length; i++) {
			// Cells 8 to 15 map to views 5 to 12 through the offset of 3.
			m_views[i - 3] = new View(rects[i], false);
		}
	}

}
