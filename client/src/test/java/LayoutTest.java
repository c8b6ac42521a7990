/*
 * Tests Layout and LayoutManager: the views of each LayoutType tile the screen without overlap,
 * grids fill the first empty view of each layout while skipping the hotspot, the hotspot only
 * displays a grid, and resizing keeps grids in place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.Test;

/**
 * The layouts' geometry and LayoutManager's placing of grids into their views.
 */
public class LayoutTest {

	@Test
	public void everyLayoutTilesTheScreenWithTheViewsItsNameCounts() {
		// The odd sizes make the splits leave remainders, which the tiling must still cover.
		int width = 1023, height = 767;
		LayoutManager manager = new LayoutManager(width, height);
		for (LayoutType type : LayoutType.values()) {
			manager.setActiveLayoutType(type);
			Layout layout = manager.getActiveLayout();
			assertEquals(type, layout.getType());
			// TYPE_12_1 has 12 + 1 views, TYPE_2_4 has 2 + 4
			int count = 0;
			// Counts the views from the name after its 5-character "TYPE_" prefix: TYPE_16 gives
			// 16 and TYPE_12_1 gives 12 + 1 = 13.
			for (String number : type.name().substring(5).split("_")) {
				count += Integer.parseInt(number);
			}
			View[] views = layout.getViews();
			assertEquals(type.name(), count, views.length);
			// each view keeps a one pixel line at its right and bottom; with it the views cover
			// the screen exactly once
			long area = 0;
			Rectangle screen = new Rectangle(0, 0, width, height);
			for (int i = 0; i < views.length; i++) {
				Rectangle rect = views[i].getPosition();
				assertTrue(type + " view " + i, screen.contains(rect.x, rect.y, rect.width + 1, rect.height + 1));
				// A long keeps the sum exact; the grown areas must add up to 1023 * 767 = 784641.
				area += (long) (rect.width + 1) * (rect.height + 1);
				for (int j = 0; j < i; j++) {
					// Each pair of views is checked once, with j < i.
					assertFalse(type + " views " + j + " and " + i, rect.intersects(views[j].getPosition()));
				}
			}
			assertEquals(type.name(), (long) width * height, area);
			// Only TYPE_12_1 and TYPE_16_1 are hotspot layouts.
			boolean has_hotspot = type == LayoutType.TYPE_12_1 || type == LayoutType.TYPE_16_1;
			assertEquals(type.name(), has_hotspot, layout.isHotspotLayout());
		}
	}

	@Test
	public void aGridGoesIntoTheFirstEmptyViewOfEveryLayoutPassingTheHotspot() {
		LayoutManager manager = new LayoutManager(800, 600);
		Grid[] grids = new Grid[7];
		for (int i = 0; i < grids.length; i++) {
			grids[i] = new Grid(i, 1);
			// Each grid goes into the first empty view of every layout, so grid i lands in view i
			// wherever there is room.
			manager.setGridToEmptyView(grids[i]);
		}
		assertSame(grids[0], manager.getGrid(LayoutType.TYPE_1, 0));
		assertSame(grids[3], manager.getGrid(LayoutType.TYPE_4, 3));
		assertSame(grids[6], manager.getGrid(LayoutType.TYPE_9, 6));
		// view 5 of TYPE_12_1 is the hotspot
		assertNull(manager.getGrid(LayoutType.TYPE_12_1, 5));
		// So grids from index 5 on sit one view later in this layout.
		assertSame(grids[5], manager.getGrid(LayoutType.TYPE_12_1, 6));
		// a full layout leaves the grid out
		assertSame(grids[0], manager.getGrid(LayoutType.TYPE_1, 0));

		// Dropping detaches the grid from every layout, so the next grid fills view 3 in both
		// TYPE_4 and TYPE_16.
		manager.dropGrid(grids[3]);
		assertFalse(manager.isGridAttached(grids[3]));
		assertNull(manager.getGrid(LayoutType.TYPE_4, 3));
		Grid later = new Grid(9, 1);
		manager.setGridToEmptyView(later);
		assertSame(later, manager.getGrid(LayoutType.TYPE_4, 3));
		assertSame(later, manager.getGrid(LayoutType.TYPE_16, 3));
	}

	@Test
	public void theHotspotShowsAGridWithoutHoldingItAndNeverSwaps() {
		LayoutManager manager = new LayoutManager(800, 600);
		manager.setActiveLayoutType(LayoutType.TYPE_16_1);
		Grid grid = new Grid(0, 1);
		manager.getHotspot().setGrid(grid);
		assertFalse(manager.isGridAttached(grid));
		assertEquals(-1, manager.getActiveLayout().getViewIndex(grid));
		// This swap fails, while (0, 16) with a grid in view 0 succeeds, moves it to view 16 and
		// leaves view 0 empty.
		assertFalse(manager.swapGridOfView(6, 0));

		Grid other = new Grid(1, 1);
		manager.setGridToView(other, LayoutType.TYPE_16_1, 0);
		assertTrue(manager.swapGridOfView(0, 16));
		assertSame(other, manager.getGrid(LayoutType.TYPE_16_1, 16));
		assertNull(manager.getGrid(LayoutType.TYPE_16_1, 0));
		// Clearing the hotspots empties the one returned by getHotspot().
		manager.clearHotspots();
		assertNull(manager.getHotspot().getGrid());
	}

	@Test
	public void resizingKeepsEachGridInItsView() {
		LayoutManager manager = new LayoutManager(800, 600);
		manager.setActiveLayoutType(LayoutType.TYPE_2_4);
		manager.setActiveViewIndex(1);
		Grid grid = new Grid(0, 1);
		manager.setGridToView(grid, LayoutType.TYPE_2_4, 1);
		// The grid stays in its view after the size doubles, and the active view 1 of TYPE_2_4 is
		// (800, 0) at 799 x 799, keeping its one-pixel line.
		manager.setSize(1600, 1200);
		assertSame(grid, manager.getGrid(LayoutType.TYPE_2_4, 1));
		assertEquals(LayoutType.TYPE_2_4, manager.getActiveLayoutType());
		assertEquals(new Rectangle(800, 0, 799, 799), manager.getActiveView().getPosition());
	}
}
