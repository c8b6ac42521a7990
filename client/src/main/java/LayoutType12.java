import java.awt.Rectangle;

// 12 layout (3x4 grid)
//           1 2 3 4
//           5 6 7 8
//           9 a b c
class LayoutType12 extends Layout{
	
	// constructor
	public LayoutType12(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_12;
		
		// divide layout to 3x4
		m_views = new View[12];
		// Three rows of four cells.
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(3, 4, width, height);
		
		for (int i = 0; i < rects.length; i++) {
			// View i is cell i, so numbering runs left to right, row by row, with no hotspot.
			m_views[i] = new View(rects[i], false);
		}
	}
}
