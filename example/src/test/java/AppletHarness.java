import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Test helper for the job tests: an applet in AppletHost as the page holds it, against the
 * recorder stand-in (127.0.0.1:5150, in English), the javascript: callbacks read from what the
 * host prints, and the windows, menus and buttons it opens found and pressed as a person would.
 */
class AppletHarness {
	static final long TIMEOUT_MS = 30000;

	/** An applet on the page: in AppletHost with the page's parameters, what the host prints kept. */
	static class Page {
		private final ByteArrayOutputStream m_printed = new ByteArrayOutputStream();
		private final Applet m_applet;
		private final AppletHost m_host;
		/** The page's window, where the applet is unless it is full screen. */
		final Window m_window;
		private int m_read = 0;

		Page(Applet applet, int width, int height) {
			m_applet = applet;
			m_host = new AppletHost(applet, width, height, new String[] { "IP=127.0.0.1", "Port=5150", "Language=en" },
					new PrintStream(m_printed, true));
			m_window = SwingUtilities.getWindowAncestor(applet);
		}

		/** Calls the applet's public method as the page does: its name and its arguments, in a line. */
		void call(String line) {
			m_host.call(line);
		}

		/** Calls the method and returns what it returns, as the host prints it. */
		String result(String line) {
			int before = lines().length;
			m_host.call(line);
			String[] lines = lines();
			for (int i = before; i < lines.length; i++) {
				if (!lines[i].startsWith("javascript:")) {
					return lines[i];
				}
			}
			throw new AssertionError(line + " returned nothing");
		}

		void login() {
			call("UserLoginServer admin admin");
			await("javascript:LoginUserAccount(\"admin\",\"admin\")");
		}

		/** Connects the camera of the grid to a view, as a double click in the page's tree does, and waits for its picture. */
		void connect(int grid) {
			call("ConnectByTreeItemDoubleClick " + grid);
			await("javascript:TreeItemStatusChanged(\"" + grid + "\",\"CameraPlay\")");
		}

		/** Leaves the page; its end takes the applet's timer and every window with it. */
		void leave(Timer timer) {
			call("LeavePage");
			m_host.close();
			timer.cancel();
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		}

		/** All printed so far. */
		String printed() {
			return m_printed.toString();
		}

		/** The lines printed so far, whole ones only. */
		private String[] lines() {
			String printed = printed();
			int end = printed.lastIndexOf('\n');
			return end < 0 ? new String[0] : printed.substring(0, end).split("\n", -1);
		}

		/** The last line printed so far that starts with text. */
		String last(String text) {
			String found = null;
			for (String line : lines()) {
				found = line.startsWith(text) ? line : found;
			}
			return found;
		}

		/** Takes the lines printed so far as awaited. */
		void mark() {
			m_read = lines().length;
		}

		/**
		 * Waits until, after the lines already awaited, a line starting with each text is printed, in
		 * any order, and returns the line of the first text.
		 */
		String await(String... texts) {
			return await(texts, "");
		}

		/** Waits, as await does, for a line that starts with text and holds part. */
		String awaitHolding(String text, String part) {
			return await(new String[] { text }, part);
		}

		private String await(String[] texts, String part) {
			long end = System.currentTimeMillis() + TIMEOUT_MS;
			do {
				String[] lines = lines();
				int last = -1;
				boolean all = true;
				for (String text : texts) {
					int found = find(lines, text, part);
					all &= found != -1;
					last = Math.max(last, found);
				}
				if (all) {
					String first = lines[find(lines, texts[0], part)];
					m_read = last + 1;
					return first;
				}
				sleep(50);
			} while (System.currentTimeMillis() < end);
			throw new AssertionError("no " + Arrays.toString(texts) + " holding \"" + part + "\" in\n" + printed());
		}

		private int find(String[] lines, String text, String part) {
			for (int i = m_read; i < lines.length; i++) {
				if (lines[i].startsWith(text) && lines[i].contains(part)) {
					return i;
				}
			}
			return -1;
		}

		/** Presses and releases a mouse button at a point of the applet, as a click on the picture. */
		void click(int x, int y, int button) {
			mouse(MouseEvent.MOUSE_PRESSED, x, y, button);
			mouse(MouseEvent.MOUSE_RELEASED, x, y, button);
		}

		void drag(int x, int y, int to_x, int to_y) {
			mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_MASK);
			for (int i = 1; i <= 4; i++) {
				mouse(MouseEvent.MOUSE_DRAGGED, x + (to_x - x) * i / 4, y + (to_y - y) * i / 4, InputEvent.BUTTON1_MASK);
			}
			mouse(MouseEvent.MOUSE_RELEASED, to_x, to_y, InputEvent.BUTTON1_MASK);
		}

		void mouse(final int id, final int x, final int y, final int modifiers) {
			onEdt(new Runnable() {
				public void run() {
					m_applet.dispatchEvent(new MouseEvent(m_applet, id, System.currentTimeMillis(), modifiers, x, y, 1,
							modifiers == InputEvent.BUTTON3_MASK));
				}
			});
		}

		/** Right-clicks the point and returns the popup menu that opens there. */
		JPopupMenu popup(int x, int y) {
			click(x, y, InputEvent.BUTTON3_MASK);
			return shown(JPopupMenu.class);
		}
	}

	/** A copy of what the live view shows now. */
	static BufferedImage picture(LVApplet applet) {
		synchronized (LVApplet.m_imageLock) {
			BufferedImage copy = new BufferedImage(applet.m_image.getWidth(null), applet.m_image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			copy.getGraphics().drawImage(applet.m_image, 0, 0, null);
			return copy;
		}
	}

	/** How many pixels of the area are of the colour, give or take the tolerance in each channel. */
	static int count(BufferedImage image, Rectangle area, Color color, int tolerance) {
		int count = 0;
		for (int y = area.y; y < area.getMaxY(); y++) {
			for (int x = area.x; x < area.getMaxX(); x++) {
				Color pixel = new Color(image.getRGB(x, y));
				if (Math.abs(pixel.getRed() - color.getRed()) <= tolerance
						&& Math.abs(pixel.getGreen() - color.getGreen()) <= tolerance
						&& Math.abs(pixel.getBlue() - color.getBlue()) <= tolerance) {
					count++;
				}
			}
		}
		return count;
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(50);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Waits for a showing window of the type, the newest first. */
	static <T extends Window> T window(final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		waitUntil(type.getSimpleName(), new BooleanSupplier() {
			public boolean getAsBoolean() {
				Window[] windows = Window.getWindows();
				for (int i = windows.length - 1; i >= 0 && found.isEmpty(); i--) {
					if (type.isInstance(windows[i]) && windows[i].isShowing()) {
						found.add(type.cast(windows[i]));
					}
				}
				return !found.isEmpty();
			}
		});
		return found.get(0);
	}

	/** Waits for a showing component of the type in any window, such as a message box or a menu. */
	static <T extends Component> T shown(final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		waitUntil(type.getSimpleName(), new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (Window window : Window.getWindows()) {
					for (T each : window.isShowing() ? find(window, type) : new ArrayList<T>()) {
						if (found.isEmpty() && each.isShowing()) {
							found.add(each);
						}
					}
				}
				return !found.isEmpty();
			}
		});
		return found.get(0);
	}

	static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	/** The button or menu item with this text or action command, looked for in submenus too. */
	static AbstractButton button(Container root, String name) {
		List<Component> all = new ArrayList<Component>(find(root, Component.class));
		if (root instanceof MenuElement) {
			addMenuItems((MenuElement) root, all);
		}
		for (Component each : all) {
			if (each instanceof AbstractButton
					&& (name.equals(((AbstractButton) each).getText()) || name.equals(((AbstractButton) each).getActionCommand()))) {
				return (AbstractButton) each;
			}
		}
		throw new AssertionError("no button " + name);
	}

	private static void addMenuItems(MenuElement menu, List<Component> all) {
		for (MenuElement each : menu.getSubElements()) {
			all.add(each.getComponent());
			addMenuItems(each, all);
		}
	}

	/** Presses the button on the event thread without waiting, as a modal dialog may open. */
	static void press(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	static void onEdt(Runnable runnable) {
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
