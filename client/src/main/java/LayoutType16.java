import java.awt.Rectangle;

// 16 layout (4x4 grid)
//           1 2 3 4
//           5 6 7 8
//           9 a b c
//           d e f g
class LayoutType16 extends Layout{
	
	// constructor
	public LayoutType16(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_16;
		
		m_views = new View[16];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(4, 4, width, height);
		// View index equals cell index in row order. There is no hotspot, so every view can hold a
		// grid.
		for (int i = 0; i < rects.length; i++) {
			m_views[i] = new View(rects[i], false);
		}
	}
}
