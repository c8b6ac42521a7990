import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Test helper for issue 6's jobs: hosts an LVApplet in a window as the page does (the host
 * example's parameters for the recorder stand-in, the javascript: callbacks kept in a list),
 * clicks on its views, and finds and presses the components of the dialogs and menus it opens.
 */
class LVAppletToolsHarness {
	static final long TIMEOUT_MS = 30000;
	static final int WIDTH = 640;
	static final int HEIGHT = 480;

	/** An LVApplet in its window with the page's parameters; the callbacks it sends are kept. */
	static class Host {
		final List<String> m_callbacks = new CopyOnWriteArrayList<String>();
		final LVApplet m_applet = new LVApplet();
		final JFrame m_frame = new JFrame("LVApplet");

		Host() {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("IP", "127.0.0.1");
			params.put("Port", "5150");
			params.put("Language", "en");
			final AppletContext context = (AppletContext) proxy(AppletContext.class, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("showDocument")) {
						m_callbacks.add(args[0].toString());
					}
					return null;
				}
			});
			m_applet.setStub((AppletStub) proxy(AppletStub.class, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("getParameter")) {
						return params.get(args[0]);
					} else if (method.getName().equals("getAppletContext")) {
						return context;
					}
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}
			}));
			m_applet.setPreferredSize(new Dimension(WIDTH, HEIGHT));
			m_frame.add(m_applet);
			m_frame.pack();
			m_frame.setVisible(true);
			m_applet.init();
			m_applet.start();
		}

		void login(String user, String password) {
			int mark = mark();
			m_applet.UserLoginServer(user, password);
			waitCallback(mark, "javascript:LoginUserAccount(");
		}

		/** Connects the camera of the grid to a view, as a double click in the page's tree does, and waits for its picture. */
		void connect(final int grid_index) {
			m_applet.ConnectByTreeItemDoubleClick(grid_index);
			waitUntil("grid " + grid_index + " running", new BooleanSupplier() {
				public boolean getAsBoolean() {
					Grid grid = grid(grid_index);
					return grid.getStatus() == GridStatus.RUNNING;
				}
			});
		}

		Grid grid(int grid_index) {
			return m_applet.m_nuPreview.getGrid(grid_index);
		}

		int channel(int grid_index) {
			return m_applet.m_LiveviewClient.GetCameraChIndex(grid(grid_index).getCameraId());
		}

		void close() {
			m_applet.LeavePage();
			m_applet.m_timer.cancel();
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		}

		int mark() {
			return m_callbacks.size();
		}

		/** Waits for a callback sent after the mark that starts with the text; returns the last such. */
		String waitCallback(final int mark, final String start) {
			final String[] found = new String[1];
			waitUntil(start, new BooleanSupplier() {
				public boolean getAsBoolean() {
					for (int i = m_callbacks.size() - 1; i >= mark; i--) {
						if (m_callbacks.get(i).startsWith(start)) {
							found[0] = m_callbacks.get(i);
							return true;
						}
					}
					return false;
				}
			});
			return found[0];
		}

		/** Presses and releases a mouse button at a point of the applet, as a click on the live view. */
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
			final JPopupMenu[] menu = new JPopupMenu[1];
			waitUntil("popup menu", new BooleanSupplier() {
				public boolean getAsBoolean() {
					for (Window window : Window.getWindows()) {
						for (JPopupMenu each : find(window, JPopupMenu.class)) {
							if (each.isShowing()) {
								menu[0] = each;
								return true;
							}
						}
					}
					return false;
				}
			});
			return menu[0];
		}

		/**
		 * Draws one frame of the live view as NuPreview does, with a plain picture of the colour in
		 * place of each running camera's, and returns what the applet shows.
		 */
		BufferedImage frame(Color picture) {
			NuPreview preview = m_applet.m_nuPreview;
			preview.pause(true);
			try {
				sleep(100);
				View[] views = preview.getActiveLayout().getViews();
				Image[] images = new Image[views.length];
				for (int i = 0; i < views.length; i++) {
					Rectangle rect = views[i].getPosition();
					BufferedImage image = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_RGB);
					java.awt.Graphics g = image.getGraphics();
					g.setColor(picture);
					g.fillRect(0, 0, rect.width, rect.height);
					images[i] = image;
				}
				boolean[] draw_osd = new boolean[NuPreview.MAX_CHANNEL_NUMBER];
				java.util.Arrays.fill(draw_osd, true);
				m_applet.onImageDraw(images, draw_osd);
				return shown();
			} finally {
				preview.pause(false);
			}
		}

		/** A copy of what the applet shows now. */
		BufferedImage shown() {
			synchronized (LVApplet.m_imageLock) {
				Image image = m_applet.m_image;
				BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
				copy.getGraphics().drawImage(image, 0, 0, null);
				return copy;
			}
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

	/** The mean difference of the two images over the area, from 0 to 255. */
	static double difference(BufferedImage a, BufferedImage b, Rectangle area) {
		long sum = 0;
		for (int y = area.y; y < area.getMaxY(); y++) {
			for (int x = area.x; x < area.getMaxX(); x++) {
				Color pa = new Color(a.getRGB(x, y));
				Color pb = new Color(b.getRGB(x, y));
				sum += Math.abs(pa.getRed() - pb.getRed()) + Math.abs(pa.getGreen() - pb.getGreen())
						+ Math.abs(pa.getBlue() - pb.getBlue());
			}
		}
		return sum / (3.0 * area.width * area.height);
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(LVAppletToolsHarness.class.getClassLoader(), new Class<?>[] { type }, handler);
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
				for (int i = windows.length - 1; i >= 0; i--) {
					if (type.isInstance(windows[i]) && windows[i].isShowing()) {
						found.add(type.cast(windows[i]));
						return true;
					}
				}
				return false;
			}
		});
		return found.get(0);
	}

	static void waitHidden(final Window window) {
		waitUntil(window.getClass().getSimpleName() + " closed", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !window.isShowing();
			}
		});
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

	/** The button or menu item with this text, looked for in submenus too. */
	static AbstractButton button(Container root, String text) {
		List<Component> all = new ArrayList<Component>(find(root, Component.class));
		if (root instanceof MenuElement) {
			addMenuItems((MenuElement) root, all);
		}
		for (Component each : all) {
			if (each instanceof AbstractButton && text.equals(((AbstractButton) each).getText())) {
				return (AbstractButton) each;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void addMenuItems(MenuElement menu, List<Component> all) {
		for (MenuElement each : menu.getSubElements()) {
			all.add(each.getComponent());
			addMenuItems(each, all);
		}
	}

	/** The texts of the menu's items, in order. */
	static List<String> items(JPopupMenu menu) {
		List<String> texts = new ArrayList<String>();
		for (Component each : menu.getComponents()) {
			if (each instanceof AbstractButton) {
				texts.add(((AbstractButton) each).getText());
			}
		}
		return texts;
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
