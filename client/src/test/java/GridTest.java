/*
 * Tests Grid's digital zoom window and status text, and NuPreview's grid list, duplicate ids,
 * selection and channel allocation; each NuPreview is built with null as its third argument, and
 * grids are added straight into GetGrids().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import org.junit.Test;

/**
 * A grid's digital PTZ window, and NuPreview's bookkeeping of grids, duplicates, selection and
 * channels.
 */
public class GridTest {

	@Test
	public void digitalZoomKeepsTheWindowCentredAndInsideTheImage() {
		Grid grid = new Grid(0, 1);
		grid.setImageSize(1920, 1080);
		// At 2x on 1920 x 1080 the window is 960 x 540 and centred, so its left top is ((1920 -
		// 960) / 2, (1080 - 540) / 2) = (480, 270).
		grid.zoomIn(2.0f);
		assertEquals(2.0f, grid.getZoomRatio(), 0.0f);
		assertEquals(new Point(480, 270), grid.getLeftTop());
		// A huge step is clamped so the window stays inside the image: x goes to 1920 - 960 = 960
		// and y to 0.
		grid.stepLeftTop(10000, -10000);
		assertEquals(new Point(960, 0), grid.getLeftTop());
		// The ratio is clamped at both limits, and zooming out to the minimum puts the left top
		// back at the origin.
		grid.zoomIn(100.0f);
		assertEquals(Grid.MAX_ZOOM_RATIO, grid.getZoomRatio(), 0.0f);
		grid.zoomOut(100.0f);
		assertEquals(Grid.MIN_ZOOM_RATIO, grid.getZoomRatio(), 0.0f);
		assertEquals(new Point(0, 0), grid.getLeftTop());
	}

	@Test
	public void thePageSeesAGridAsCameraOrDuplicateWithItsState() {
		Grid grid = new Grid(3, 1);
		// A new grid reads as disconnected; CONNECTING shows as CameraStop and RUNNING as
		// CameraPlay.
		assertEquals("CameraDisconnect", grid.getHtmlStatus());
		grid.setStatus(GridStatus.CONNECTING);
		assertEquals("CameraStop", grid.getHtmlStatus());
		grid.setStatus(GridStatus.RUNNING);
		assertEquals("CameraPlay", grid.getHtmlStatus());
		// A second constructor argument of 2 gives a duplicate, whose status text starts with
		// Duplicate.
		Grid duplicate = new Grid(3, 2);
		duplicate.setStatus(GridStatus.STOP);
		assertEquals("DuplicateStop", duplicate.getHtmlStatus());
	}

	@Test
	public void duplicatesTakeTheNextIdAndOnlyTheyAreDeleted() {
		NuPreview preview = new NuPreview(640, 480, null);
		preview.GetGrids().add(new Grid(0, 1));
		preview.GetGrids().add(new Grid(1, 1));
		// The event OSD text is carried to the duplicate, and also to the duplicate of that
		// duplicate.
		preview.GetGrids().get(1).setEventOsd("Motion");
		assertEquals(2, preview.addDuplicateGrid(1));
		assertEquals(3, preview.addDuplicateGrid(2));
		assertEquals(3, preview.getGrid(3).getDuplicateId());
		assertEquals(1, preview.getGrid(3).getCameraId());
		assertEquals("Motion", preview.getGrid(3).getEventOsd());
		// An index beyond the list gives -1.
		assertEquals(-1, preview.addDuplicateGrid(7));

		// Grid 2 is put in a view first, so the delete is also shown to detach it from the active
		// layout.
		preview.setGridToEmptyView(preview.getGrid(2));
		preview.deleteDuplicateGrid(2);
		assertEquals(3, preview.GetGrids().size());
		assertFalse(preview.isGridAttached(preview.getGrid(2)));
		assertEquals(-1, preview.getActiveLayout().getViewIndex(preview.getGrid(2)));
		// Grid 1 is a camera grid, not a duplicate, so the count stays at 3.
		preview.deleteDuplicateGrid(1);
		assertEquals(3, preview.GetGrids().size());
	}

	@Test
	public void aSelectionOutOfRangeKeepsTheLastOneAndMinusOneClearsIt() {
		NuPreview preview = new NuPreview(640, 480, null);
		preview.GetGrids().add(new Grid(0, 1));
		preview.GetGrids().add(new Grid(1, 1));
		preview.setSelectGridIndex(1);
		// Index 2 is out of range with two grids, so the selection stays at 1.
		preview.setSelectGridIndex(2);
		assertEquals(1, preview.getSelectGridIndex());
		assertSame(preview.getGrid(1), preview.getSelectGrid());
		preview.setSelectGridIndex(-1);
		assertEquals(-1, preview.getSelectGridIndex());
		assertEquals(null, preview.getSelectGrid());
		assertFalse(preview.IsEnableDigtalPTZ());
	}

	@Test
	public void channelsAreHandedOutInOrderUpTo64() {
		NuPreview preview = new NuPreview(640, 480, null);
		// Channels 0 to MAX_CHANNEL_NUMBER - 1 are handed out in order, the next request gets -1,
		// and after ClearAllChannels numbering starts again at 0.
		for (int i = 0; i < NuPreview.MAX_CHANNEL_NUMBER; i++) {
			assertTrue(preview.HasEmptyChannel());
			assertEquals(i, preview.AllocAvailableChannel());
		}
		assertFalse(preview.HasEmptyChannel());
		assertEquals(-1, preview.AllocAvailableChannel());
		preview.ClearAllChannels();
		assertEquals(0, preview.AllocAvailableChannel());
	}
}
