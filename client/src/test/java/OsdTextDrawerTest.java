import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galdabex.OsdTextAlign;
import galdabex.OsdTextDrawer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Where OsdTextDrawer puts the text of the live view's OSD: the status and event texts placed in
 * their rectangle by alignment and shrunk to fit, and the OSD and metadata lines drawn on their
 * background from a rectangle's top left.
 */
public class OsdTextDrawerTest {
	private static final Rectangle RECT = new Rectangle(40, 30, 300, 120);

	private static BufferedImage canvas() {
		return new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
	}

	private static Graphics graphics(BufferedImage canvas) {
		Graphics g = canvas.getGraphics();
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
		g.setColor(Color.WHITE);
		return g;
	}

	/** The bounds of what is not black on the canvas. */
	private static Rectangle ink(BufferedImage canvas) {
		Rectangle ink = null;
		for (int y = 0; y < canvas.getHeight(); y++) {
			for (int x = 0; x < canvas.getWidth(); x++) {
				if ((canvas.getRGB(x, y) & 0xffffff) != 0) {
					Rectangle pixel = new Rectangle(x, y, 1, 1);
					ink = ink == null ? pixel : ink.union(pixel);
				}
			}
		}
		return ink;
	}

	private static Rectangle draw(String text, Rectangle rect, OsdTextAlign align) {
		BufferedImage canvas = canvas();
		OsdTextDrawer.draw(graphics(canvas), rect, text, align);
		return ink(canvas);
	}

	@Test
	public void textIsPlacedInItsRectangleByAlignment() {
		Rectangle centre = draw("Stopped", RECT, OsdTextAlign.CENTER);
		assertTrue(centre.toString(), Math.abs((centre.x - RECT.x) - (RECT.getMaxX() - centre.getMaxX())) <= 2);
		// the baseline goes half the spare height above the bottom, so the text sits a little low
		assertTrue(centre.toString(), centre.getCenterY() >= RECT.getCenterY() && centre.getCenterY() - RECT.getCenterY() <= 12);

		Rectangle right_bottom = draw("4.0Xy", RECT, OsdTextAlign.RIGHT_BOTTOM);
		assertTrue(right_bottom.toString(), RECT.getMaxX() - right_bottom.getMaxX() <= 3);
		assertTrue(right_bottom.toString(), RECT.getMaxY() - right_bottom.getMaxY() <= 2 && right_bottom.getMaxY() <= RECT.getMaxY() + 1);

		Rectangle left_top = draw("Stopped", RECT, OsdTextAlign.LEFT_TOP);
		assertTrue(left_top.toString(), left_top.x - RECT.x <= 3 && left_top.x >= RECT.x);
		assertTrue(left_top.toString(), left_top.y >= RECT.y && left_top.y - RECT.y <= 12);
	}

	@Test
	public void textTooBigForItsRectangleIsShrunkAndNeverGrown() {
		Rectangle narrow = new Rectangle(100, 50, 80, 60);
		Rectangle shrunk = draw("General Motion(Device)", narrow, OsdTextAlign.CENTER);
		assertTrue(shrunk.toString(), shrunk.x >= narrow.x && shrunk.getMaxX() <= narrow.getMaxX() + 1);
		assertTrue(shrunk.toString(), shrunk.width >= narrow.width - 8);

		Rectangle low = new Rectangle(40, 50, 300, 10);
		Rectangle flat = draw("Stopped", low, OsdTextAlign.CENTER);
		assertTrue(flat.toString(), flat.height <= low.height + 1);

		Rectangle wide = draw("Stopped", new Rectangle(0, 0, 400, 200), OsdTextAlign.CENTER);
		assertEquals(draw("Stopped", RECT, OsdTextAlign.CENTER).width, wide.width);
	}

	@Test
	public void aLineIsDrawnOnItsBackgroundFromTheTopLeftAndItsHeightReturned() {
		BufferedImage canvas = canvas();
		Graphics g = graphics(canvas);
		int height = OsdTextDrawer.drawLineString(g, RECT, Color.YELLOW, Color.BLACK, Color.BLUE, "Lobby PTZ");
		int width = (int) g.getFontMetrics().getStringBounds("Lobby PTZ", g).getWidth();
		assertEquals((int) g.getFontMetrics().getStringBounds("Lobby PTZ", g).getHeight(), height);
		assertEquals(Color.BLUE.getRGB(), canvas.getRGB(RECT.x, RECT.y));
		assertEquals(Color.BLUE.getRGB(), canvas.getRGB(RECT.x + width - 1, RECT.y + height - 1));
		assertEquals(0, canvas.getRGB(RECT.x + width + 1, RECT.y) & 0xffffff);
		assertEquals(0, canvas.getRGB(RECT.x, RECT.y + height + 1) & 0xffffff);
		assertEquals(0, canvas.getRGB(RECT.x - 1, RECT.y) & 0xffffff);
		assertTrue(has(canvas, Color.YELLOW));

		// cut at the rectangle's width and height, which is then the height returned
		canvas = canvas();
		Rectangle small = new Rectangle(10, 10, 50, 12);
		assertEquals(12, OsdTextDrawer.drawLineString(graphics(canvas), small, Color.YELLOW, null, Color.BLUE, "Lobby PTZ"));
		assertEquals(small, ink(canvas));

		// an empty line draws nothing but still takes a line's height
		canvas = canvas();
		assertEquals(height, OsdTextDrawer.drawLineString(graphics(canvas), RECT, Color.YELLOW, null, Color.BLUE, ""));
		assertEquals(null, ink(canvas));
	}

	private static boolean has(BufferedImage canvas, Color color) {
		for (int y = 0; y < canvas.getHeight(); y++) {
			for (int x = 0; x < canvas.getWidth(); x++) {
				if (canvas.getRGB(x, y) == color.getRGB()) {
					return true;
				}
			}
		}
		return false;
	}
}
