import java.awt.Rectangle;

// 4 layout (2x2 grid)
//           1 2
//           3 4
class LayoutType4 extends Layout{
	
	// constructor
	public LayoutType4(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_4;
		
		m_views = new View[4];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(2, 2, width, height);
		// View index equals cell index in row order, with no hotspot.
		for (int i = 0; i < rects.length; i++) {
			m_views[i] = new View(rects[i], false);
		}
	}
}
