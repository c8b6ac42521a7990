import java.awt.Rectangle;

// 49 layout (7x7 grid)
//           one view a cell, 7 in a row
class LayoutType49 extends Layout{
	
	// constructor
	public LayoutType49(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_49;
		
		m_views = new View[49];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(7, 7, width, height);
		// View index equals cell index in row order, with no hotspot.
		for (int i = 0; i < rects.length; i++) {
			m_views[i] = new View(rects[i], false);
		}
	}
}
