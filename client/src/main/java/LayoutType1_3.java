import java.awt.Rectangle;

// 1 + 3 layout (3x3 grid)
//           1 1 1
//           1 1 1
//           2 3 4
class LayoutType1_3 extends Layout{
	
	// constructor
	public LayoutType1_3(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_1_3;
		
		m_views = new View[4];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(3, 3, width, height);
		
		// View 0 covers the top two rows, cells 0 to 5.
		Rectangle rect0 = new Rectangle();
		rect0.setRect(rects[0].x, rects[0].y, rects[2].getMaxX() - rects[0].x, rects[3].getMaxY() - rects[0].y);
		m_views[0] = new View(rect0, false);
		
		// The bottom row, cells 6 to 8, become views 1 to 3.
		for (int i = 6; i < rects.length; i++) {
			m_views[i - 5] = new View(rects[i], false);
		}
	}
}
