/*
 * Builds the nine views of a 1+8 layout on a 3x4 grid of equal cells: view 0 spans cells 0, 1, 4
 * and 5, and the other eight cells become single views. Calling initializeLayout again rebuilds
 * every view for a new size.
 */
import java.awt.Rectangle;

// 1 + 8 layout (3x4 grid)
//           1 1 2 3
//           1 1 4 5
//           6 7 8 9
class LayoutType1_8 extends Layout{
	
	// constructor
	public LayoutType1_8(int width, int height) {
		initializeLayout(width, height);
	}
	
	// public
	// init views window size by width/height
	@Override
	public void initializeLayout(int width, int height) {
		m_width = width;
		m_height = height;
		m_type = LayoutType.TYPE_1_8;
		
		m_views = new View[9];
		Rectangle[] rects = GenerateLayoutUtility.getEqualDivideWindows(3, 4, width, height);
		
		Rectangle rect0 = new Rectangle();
		// View 0 runs from cell 0's left and top edges to cell 1's right edge and cell 4's bottom
		// edge, so it is two cells wide and two high.
		rect0.setRect(rects[0].x, rects[0].y, rects[1].getMaxX() - rects[0].x, rects[4].getMaxY() - rects[0].y);
		m_views[0] = new View(rect0, false);
		
		// 1 ~ 2
		m_views[1] = new View(rects[2], false);
		m_views[2] = new View(rects[3], false);
		
		// 3 ~ 4
		m_views[3] = new View(rects[6], false);
		// Cells 6 and 7 sit right of view 0 on the second row.
		m_views[4] = new View(rects[7], false);
		
		// The bottom row, cells 8 to 11, become views 5 to 8.
		for (int i = 8; i < rects.length; i++) {
			// i - 3 maps cell 8 to view 5 and cell 11 to view 8.
			m_views[i - 3] = new View(rects[i], false);
		}
	}
}
