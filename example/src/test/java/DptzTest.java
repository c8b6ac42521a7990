import static org.junit.Assert.assertEquals;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rectangles of LVApplet's digital PTZ, worked out by hand for Lobby PTZ's 800x600 picture in
 * the single view of a 640x480 applet, the view being 639x479: the navigator at the view's bottom
 * right (outer 575,431 58x43; folded 620,465 13x10), the zoomed window inside it, and the region
 * a dragged area zooms to.
 */
public class DptzTest extends AppletHarness {
	private static LVApplet s_applet;
	private static Page s_page;

	@BeforeClass
	public static void logIn() {
		s_applet = new LVApplet();
		s_page = new Page(s_applet, 640, 480);
		s_page.login();
		s_page.connect(0);
		s_page.call("SelectGridByTreeItem 0");
		waitUntil("Lobby PTZ's 800x600 picture", () -> grid().getWidth() == 800 && grid().getHeight() == 600);
	}

	@AfterClass
	public static void leave() {
		s_page.leave(s_applet.m_timer);
	}

	@Before
	public void enableDigitalPtz() {
		s_page.call("SendWebCmd resetdigitalptz");
		s_page.call("SendWebCmd digitalptz");
	}

	private static Grid grid() {
		return s_applet.m_nuPreview.getGrid(0);
	}

	private static void waitZoom(final float zoom, final Point left_top) {
		try {
			waitUntil("zoom " + zoom + " at " + left_top, () -> Math.abs(grid().getZoomRatio() - zoom) < 0.001f && grid().getLeftTop().equals(left_top));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", not zoom " + grid().getZoomRatio() + " at " + grid().getLeftTop() + " of " + grid().getWidth() + "x" + grid().getHeight() + " dptz " + grid().isEnableDptz());
		}
		sleep(150); // a frame, for the navigator to follow
	}

	private static int cursorAt(int x, int y) {
		s_page.mouse(MouseEvent.MOUSE_MOVED, x, y, 0);
		return s_applet.getCursor().getType();
	}

	@Test
	public void aDraggedAreaZoomsToItsRegionOfThePicture() {
		// 160x120 from 100,100 in the view is 200x150 from 125,125 in the picture: zoom 4
		s_page.drag(100, 100, 260, 220);
		waitZoom(4.0f, new Point(125, 125));

		// dragged towards the top left from the bottom right corner: 98x98 from 701,501 takes the
		// picture's aspect, 131x98, and is pushed back inside the picture's right edge
		s_page.call("SendWebCmd resetdigitalptz");
		s_page.call("SendWebCmd digitalptz");
		s_page.drag(638, 478, 560, 400);
		waitZoom(800.0f / 131, new Point(668, 501));

		// too small a box does nothing
		s_page.drag(100, 100, 104, 104);
		sleep(200);
		assertEquals(new Point(668, 501), grid().getLeftTop());
	}

	@Test
	public void theZoomedWindowIsDraggedInsideTheNavigator() {
		s_page.drag(100, 100, 260, 220);
		waitZoom(4.0f, new Point(125, 125));
		// the window: 575 + 58*125/800, 431 + 43*125/600, 58/4 x 43/4, that is 584,439 15x11
		assertEquals(Cursor.MOVE_CURSOR, cursorAt(584, 439));
		assertEquals(Cursor.MOVE_CURSOR, cursorAt(598, 449));
		assertEquals(Cursor.CROSSHAIR_CURSOR, cursorAt(599, 449));
		assertEquals(Cursor.CROSSHAIR_CURSOR, cursorAt(584, 450));

		// taken at 6,5 inside it and dropped at 25,23 in the navigator: (19*800/58, 18*600/43)
		s_page.drag(590, 444, 600, 454);
		assertEquals(new Point(262, 251), grid().getLeftTop());
		assertEquals(4.0f, grid().getZoomRatio(), 0.0f);
	}

	@Test
	public void theNavigatorFoldsAndUnfoldsWhileDigitalPtzIsOff() {
		s_page.drag(100, 100, 260, 220);
		waitZoom(4.0f, new Point(125, 125));
		s_page.call("SendWebCmd digitalptz");
		assertEquals(Cursor.HAND_CURSOR, cursorAt(575, 431));
		assertEquals(Cursor.DEFAULT_CURSOR, cursorAt(574, 431));

		s_page.click(600, 450, InputEvent.BUTTON1_MASK);
		assertEquals(Cursor.DEFAULT_CURSOR, cursorAt(600, 450));
		assertEquals(Cursor.HAND_CURSOR, cursorAt(620, 465));
		assertEquals(Cursor.HAND_CURSOR, cursorAt(632, 474));
		assertEquals(Cursor.DEFAULT_CURSOR, cursorAt(619, 465));

		s_page.click(625, 470, InputEvent.BUTTON1_MASK);
		assertEquals(Cursor.HAND_CURSOR, cursorAt(600, 450));
		assertEquals(4.0f, grid().getZoomRatio(), 0.0f);
	}
}
