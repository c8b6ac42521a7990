import java.awt.Rectangle;

// 48 layout (6x8 grid)
//           one view a cell, 8 in a row
class LayoutType48 extends Layout{
	
	// constructor
	public LayoutType48(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_48;
		
		m_views = new View[48];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(6, 8, width, height);
		// View index equals cell index in row order, with no hotspot.
		for (int i = 0; i < rects.length; i++) {
			m_views[i] = new View(rects[i], false);
		}
	}
}
