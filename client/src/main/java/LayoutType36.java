import java.awt.Rectangle;

// 36 layout (6x6 grid)
//           one view a cell, 6 in a row
class LayoutType36 extends Layout{
	
	// constructor
	public LayoutType36(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_36;
		
		m_views = new View[36];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(6, 6, width, height);
		// View index equals cell index in row order, with no hotspot.
		for (int i = 0; i < rects.length; i++) {
			m_views[i] = new View(rects[i], false);
		}
	}
}
