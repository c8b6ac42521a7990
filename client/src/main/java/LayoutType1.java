import java.awt.Rectangle;

// 1 layout (1x1 grid)
//           1           
class LayoutType1 extends Layout{
	
	// constructor
	public LayoutType1(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_1;
		
		m_views = new View[1];
		// Rectangle takes a width and height, so the view is one pixel smaller than the screen on
		// each axis.
		m_views[0] = new View(new Rectangle(0, 0, width - 1, height - 1), false);
	}
}
