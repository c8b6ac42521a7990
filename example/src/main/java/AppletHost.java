/*
 * Builds the page around the applet in the constructor, so setStub, init() and start() all run
 * before main reads its first line from standard input. Each input line goes through call(), which
 * splits it into words, finds a public method by name and argument count through reflection and
 * converts each word to that parameter's type. Results and the javascript: URLs the applet passes
 * to showDocument both go through one synchronized print(), so output from the input thread and
 * from the applet's own threads comes out as whole lines.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

/**
 * Does for an applet what the browser page does: puts it into a window of the given size with the
 * given parameters, calls init() and start(), prints each "javascript:" callback it sends, one a
 * line, and calls its public methods as typed, one call a line ("UserLoginServer admin admin",
 * "webSetLayout TYPE_4", quotes around a text with spaces), printing what they return. End of
 * input stops and destroys the applet.
 *
 * Usage: AppletHost AppletClass width height [Name=Value ...]
 */
@SuppressWarnings({ "removal", "deprecation" })
public class AppletHost implements AppletStub, AppletContext {
	// A quoted run is taken without its quotes as group 1, anything else up to whitespace as group
	// 2; `webSetLayout "a b" 3` gives webSetLayout, a b and 3, and "" gives an empty argument.
	private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private Applet m_applet;
	// Names are stored lower-cased, so getParameter matches them whatever their case.
	private Map<String, String> m_params = new HashMap<String, String>();
	private PrintStream m_out;
	private JFrame m_frame;

	public AppletHost(Applet applet, int width, int height, String[] params, PrintStream out) {
		m_applet = applet;
		m_out = out;
		for (String param : params) {
			// Each entry needs an '='; the name ends at the first one, so a value may itself hold
			// '='.
			int equals = param.indexOf('=');
			m_params.put(param.substring(0, equals).toLowerCase(), param.substring(equals + 1));
		}
		m_frame = new JFrame(applet.getClass().getName());
		// Closing is left to the listener, so the applet gets stop() and destroy() before the
		// process exits.
		m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		m_frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
				System.exit(0);
			}
		});
		// The stub goes in before init() so the applet can read its parameters there.
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(width, height));
		m_frame.add(applet, BorderLayout.CENTER);
		m_frame.pack();
		m_frame.setVisible(true);
		applet.init();
		applet.start();
	}

	/** Calls the applet's public method named first on the line with the arguments after it. */
	public void call(String line) {
		List<String> words = new ArrayList<String>();
		Matcher matcher = ARGUMENT.matcher(line);
		while (matcher.find()) {
			words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
		}
		if (words.isEmpty()) {
			return;
		}
		String name = words.remove(0);
		// The first candidate whose words all convert is called; getMethods gives no set order, so
		// overloads of one name and argument count that both accept the words may be picked either
		// way.
		for (Method method : m_applet.getClass().getMethods()) {
			if (!method.getName().equals(name) || method.getParameterCount() != words.size()) {
				continue;
			}
			Object[] arguments = new Object[words.size()];
			try {
				for (int i = 0; i < arguments.length; i++) {
					arguments[i] = convert(words.get(i), method.getParameterTypes()[i]);
				}
			} catch (IllegalArgumentException e) {
				continue;
			}
			try {
				Object result = method.invoke(m_applet, arguments);
				// A null result prints as "null"; void methods print nothing.
				if (method.getReturnType() != void.class) {
					print(String.valueOf(result));
				}
			} catch (InvocationTargetException e) {
				// The applet method's own exception is printed, and the line still counts as
				// handled.
				e.getCause().printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return;
		}
		// Reached when no method has the name and count, or when no candidate's words all convert.
		System.err.println("no public method " + name + " taking " + words.size() + " such arguments");
	}

	private static Object convert(String text, Class<?> type) {
		if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(text);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		} else if (type == boolean.class || type == Boolean.class) {
			// Only true or false, in any case, count as a boolean, so a word like yes lets another
			// overload take the line.
			if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
				throw new IllegalArgumentException(text);
			}
			return Boolean.valueOf(text);
		}
		// Any other parameter type rules the method out.
		throw new IllegalArgumentException(type.getName());
	}

	// Called from the input thread and from applet threads through showDocument; the lock keeps a
	// line and its flush together.
	private synchronized void print(String text) {
		m_out.println(text);
		m_out.flush();
	}

	/** What the page does when it is left: stop() and destroy(), then the window goes. */
	public void close() {
		m_applet.stop();
		m_applet.destroy();
		m_frame.dispose();
	}

	public static void main(String[] args) throws Exception {
		// Class name, width and height are required; a short command line exits with status 2.
		if (args.length < 3) {
			System.err.println("usage: AppletHost AppletClass width height [Name=Value ...]");
			System.exit(2);
		}
		String[] params = new String[args.length - 3];
		System.arraycopy(args, 3, params, 0, params.length);
		// The applet class needs a public no-argument constructor.
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		AppletHost host = new AppletHost(applet, Integer.parseInt(args[1]), Integer.parseInt(args[2]), params, System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			host.call(line);
		}
		host.close();
		// Exits outright once the applet is closed, rather than waiting for threads still running.
		System.exit(0);
	}

	// AppletStub
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		// Both bases are the working directory as a file URL.
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new File(".").toURI().toURL();
		} catch (MalformedURLException e) {
			// null if the working directory cannot be made into a URL.
			return null;
		}
	}

	public String getParameter(String name) {
		return m_params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	// Resize requests are ignored; the window keeps its packed size.
	public void appletResize(int width, int height) {
	}

	// AppletContext: the page runs the javascript: URLs it is shown
	public void showDocument(URL url) {
		// Any URL that is not javascript: is dropped, so only callbacks reach the output.
		if ("javascript".equals(url.getProtocol())) {
			print(url.toString());
		}
	}

	public void showDocument(URL url, String target) {
		// The target frame is ignored; the URL is handled as if shown without one.
		showDocument(url);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// There are no other applets to find by name.
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(m_applet));
	}

	// Status text is dropped.
	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		// No streams are kept, so setStream stores nothing and getStream always returns null.
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}
}
