import java.awt.Rectangle;

// 64 layout (8x8 grid)
//           one view a cell, 8 in a row
class LayoutType64 extends Layout{
	
	// constructor
	public LayoutType64(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_64;
		
		m_views = new View[64];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(8, 8, width, height);
		// View index equals cell index in row order, with no hotspot.
		for (int i = 0; i < rects.length; i++) {
			m_views[i] = new View(rects[i], false);
		}
	}
}
