/*
 * Builds a 10-view layout on a 4x4 grid of equal cells. View 0 covers the top-left 2x2 block, view
 * 1 the top-right 2x2 block, and the bottom two rows of cells become views 2 to 9 one cell each.
 */
import java.awt.Rectangle;

// 10 layout (4x4 grid)
//        1 1 2 2
//        1 1 2 2
//        3 4 5 6
//        7 8 9 a   
class LayoutType10 extends Layout{
	
	// constructor
	public LayoutType10(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_10;
		
		m_views = new View[10];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(4, 4, width, height);
		
		// 0
		Rectangle left_large_rect = new Rectangle();
		left_large_rect.setRect(rects[0].x, rects[0].y, rects[1].getMaxX(),rects[4].getMaxY());
		m_views[0] = new View(left_large_rect, false);
		
		// 1
		Rectangle right_large_rect = new Rectangle();
		// The width runs from the left edge of cell 2 to the right edge of cell 3, so the view
		// spans two columns.
		right_large_rect.setRect(rects[2].x, rects[2].y, rects[3].getMaxX() - rects[2].x, rects[6].getMaxY());
		m_views[1] = new View(right_large_rect, false);
		
		for (int i = 8; i < rects.length; i++) {
			// Cells 8 to 15 map to views 2 to 9 through the offset of 6.
			m_views[i - 6] = new View(rects[i], false);
		}
	}
}
