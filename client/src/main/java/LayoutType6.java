import java.awt.Rectangle;

// 1 + 5 layout (3x3 grid)
//           1 1 2
//           1 1 3
//           4 5 6
class LayoutType6 extends Layout{
	
	// constructor
	public LayoutType6(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_6;
		
		m_views = new View[6];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(3, 3, width, height);
		
		// View 0 covers cells 0, 1, 3 and 4.
		Rectangle rect0 = new Rectangle();
		rect0.setRect(rects[0].x, rects[0].y, rects[1].getMaxX() - rects[0].x, rects[3].getMaxY() - rects[0].y);
		m_views[0] = new View(rect0, false);
		
		// Cells 2 and 5 flank it.
		m_views[1] = new View(rects[2], false);
		m_views[2] = new View(rects[5], false);
		
		// The bottom row, cells 6 to 8, become views 3 to 5.
		for (int i = 6; i < rects.length; i++) {
			m_views[i - 3] = new View(rects[i], false);
		}
	}
}
