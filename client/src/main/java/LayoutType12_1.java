/*
 * Builds a 13-view layout on a 4x4 grid with a 2x2 hotspot in the centre. Edge cells keep reading
 * order, so views 0 to 4 take cells 0 to 4, view 5 is the hotspot over cells 5, 6, 9 and 10, and
 * the remaining edge cells fill views 6 to 12.
 */
import java.awt.Rectangle;

// 12+1 layout (4x4 grid)
//              1 2 3 4
//              5 H H 6
//              7 H H 8
//              9 a b c
class LayoutType12_1 extends Layout{
	
	// constructor
	public LayoutType12_1(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_12_1;
		
		m_views = new View[13];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(4, 4, width, height);
		for (int i = 0; i < 5; i++) {
			m_views[i] = new View(rects[i], false);
		}
		
		// hotspot
		Rectangle center_rect = new Rectangle();
		// The hotspot runs from cell 5's top-left to the far corner of cells 6 and 9, covering the
		// middle 2x2 block.
		center_rect.setRect(rects[5].x, rects[5].y, rects[6].getMaxX() - rects[5].x , rects[9].getMaxY() - rects[5].y);
		m_views[5] = new View(center_rect, true);
		
		m_views[6] = new View(rects[7], false);
		m_views[7] = new View(rects[8], false);
		
		for (int i = 11; i < rects.length; i++) {
			// Cells 11 to 15 map to views 8 to 12 through the offset of 3.
			m_views[i - 3] = new View(rects[i], false);
		}
	}
}
