import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper: hosts a PBApplet in a window as the page does (parameters for the recorder
 * stand-in, the javascript: callbacks kept in a list), and finds and presses the components of
 * the dialogs it opens.
 */
class PBAppletHarness {
	static final long TIMEOUT_MS = 30000;

	/** A PBApplet in its window with the page's parameters; the callbacks it sends are kept. */
	static class Host {
		final List<String> m_callbacks = new CopyOnWriteArrayList<String>();
		final PBApplet m_applet = new PBApplet();
		final JFrame m_frame = new JFrame("PBApplet");

		Host() {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("IP", "127.0.0.1");
			params.put("Port", "5150");
			params.put("Language", "en");
			final AppletContext context = (AppletContext) proxy(AppletContext.class, new InvocationHandler() {
				public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
					if (method.getName().equals("showDocument")) {
						m_callbacks.add(args[0].toString());
					}
					return null;
				}
			});
			m_applet.setStub((AppletStub) proxy(AppletStub.class, new InvocationHandler() {
				public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
					if (method.getName().equals("getParameter")) {
						return params.get(args[0]);
					} else if (method.getName().equals("getAppletContext")) {
						return context;
					}
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}
			}));
			m_applet.setPreferredSize(new Dimension(640, 480));
			m_frame.add(m_applet);
			m_frame.pack();
			m_frame.setVisible(true);
			m_applet.init();
			m_applet.start();
		}

		void login() {
			m_applet.UserLoginServer("admin", "admin");
			waitCallback("javascript:LoginUserAccount(");
		}

		void close() {
			m_applet.LeavePage();
			m_applet.m_timer.cancel();
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		}

		String waitCallback(String prefix) {
			return waitCallback(prefix, "");
		}

		/** Waits for a callback that starts with the prefix, holds the part and was not taken before. */
		String waitCallback(final String prefix, final String part) {
			final String[] found = new String[1];
			waitUntil(prefix + part + " (got " + m_callbacks.stream().filter(c -> !c.contains("Update")).collect(java.util.stream.Collectors.toList()) + ")", new BooleanSupplier() {
				public boolean getAsBoolean() {
					for (String callback : m_callbacks) {
						if (callback.startsWith(prefix) && callback.contains(part)) {
							found[0] = callback;
							m_callbacks.remove(callback);
							return true;
						}
					}
					return false;
				}
			});
			return found[0];
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(PBAppletHarness.class.getClassLoader(), new Class<?>[] { type }, handler);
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

	/** Waits for a showing window that holds a component of the type, such as a message box. */
	static <T extends Component> T shown(final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		waitUntil(type.getSimpleName(), new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && find(window, type).size() > 0) {
						found.add(find(window, type).get(0));
						return true;
					}
				}
				return false;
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

	/** The button with this text or action command. */
	static AbstractButton button(Container root, String name) {
		for (AbstractButton button : find(root, AbstractButton.class)) {
			if (name.equals(button.getText()) || name.equals(button.getActionCommand())) {
				return button;
			}
		}
		throw new AssertionError("no button " + name);
	}

	/** Presses the button on the event thread without waiting, as a modal dialog may open. */
	static void press(final AbstractButton button) {
		onEdtLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	static void onEdtLater(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	static void onEdt(Runnable runnable) {
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
