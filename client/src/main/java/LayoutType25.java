import java.awt.Rectangle;

// 25 layout (5x5 grid)
//           one view a cell, 5 in a row
class LayoutType25 extends Layout{
	
	// constructor
	public LayoutType25(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_25;
		
		m_views = new View[25];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(5, 5, width, height);
		// View index equals cell index in row order, with no hotspot.
		for (int i = 0; i < rects.length; i++) {
			m_views[i] = new View(rects[i], false);
		}
	}
}
