import java.awt.Rectangle;

// 16+1 layout (5x5 grid)
//              1 2 3 4 5
//              6 H H H 7
//              8 H H H 9
//              a H H H b
//              c d e f g
class LayoutType16_1 extends Layout{
	
	// constructor
	public LayoutType16_1(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_16_1;
		
		m_views = new View[17];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(5, 5, width, height);
		// Cells 0 to 5 (the top row plus the first cell of row two) are views 0 to 5.
		for (int i = 0; i < 6; i++) {
			m_views[i] = new View(rects[i], false);
		}
		
		// hotspot
		Rectangle center_rect = new Rectangle();
		// The hotspot covers the 3x3 block of cells 6 to 8, 11 to 13 and 16 to 18, and is view 6.
		center_rect.setRect(rects[6].x, rects[6].y, rects[8].getMaxX()-rects[6].x , rects[16].getMaxY()-rects[6].y);
		m_views[6] = new View(center_rect, true);
		
		// Side cells 9, 10, 14 and 15 become views 7 to 10.
		m_views[7] = new View(rects[9], false);
		m_views[8] = new View(rects[10], false);
		m_views[9] = new View(rects[14], false);
		m_views[10] = new View(rects[15], false);
		
		// Cells 19 to 24 become views 11 to 16.
		for (int i = 19; i < rects.length; i++) {
			m_views[i - 8] = new View(rects[i], false);
		}
	}
}
