import java.awt.Rectangle;

// 9 layout (3x3 grid)
//           1 2 3
//           4 5 6
//           7 8 9
class LayoutType9 extends Layout{
	
	// constructor
	public LayoutType9(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_9;
		
		m_views = new View[9];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(3, 3, width, height);
		// View index equals cell index in row order, with no hotspot.
		for (int i = 0; i < rects.length; i++) {
			m_views[i] = new View(rects[i], false);
		}
	}
}
