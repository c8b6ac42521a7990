import java.awt.Rectangle;

// 2 + 4 layout (3x4 grid)
//           1 1 2 2
//           1 1 2 2
//           3 4 5 6
class LayoutType2_4 extends Layout{
	
	// constructor
	public LayoutType2_4(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_2_4;
		
		m_views = new View[6];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(3, 4, width, height);
		
		// View 0 covers cells 0, 1, 4 and 5.
		Rectangle left_large_rect = new Rectangle();
		left_large_rect.setRect(rects[0].x, rects[0].y, rects[1].getMaxX() - rects[0].x, rects[4].getMaxY() - rects[0].y);
		m_views[0] = new View(left_large_rect, false);
		
		// View 1 covers cells 2, 3, 6 and 7.
		Rectangle right_large_rect = new Rectangle();
		right_large_rect.setRect(rects[2].x, rects[2].y, rects[3].getMaxX() - rects[2].x, rects[6].getMaxY() - rects[2].y);
		m_views[1] = new View(right_large_rect, false);
		
		// The bottom row, cells 8 to 11, become views 2 to 5.
		for (int i = 8; i < rects.length; i++) {
			m_views[i - 6] = new View(rects[i], false);
		}
	}
}
