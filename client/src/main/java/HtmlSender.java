import java.applet.Applet;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Sends a "javascript:..." call to the page that holds the applet, through its AppletContext, as
 * a browser runs such a URL in the page.
 */
public class HtmlSender {

	/** Keeps the script as it is; the URL is only handed to the page, never opened. */
	private static final URLStreamHandler m_javascriptHandler = new URLStreamHandler() {
		@Override
		protected void parseURL(URL u, String spec, int start, int limit) {
			setURL(u, u.getProtocol(), null, -1, null, null, spec.substring(start, limit), null, u.getRef());
		}

		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			throw new IOException("javascript: URLs are run by the page");
		}
	};

	/** Text for the inside of a quoted script string: all but ASCII letters, digits and plain punctuation as Unicode escapes. */
	public static String quote(String text) {
		StringBuilder quoted = new StringBuilder();
		for (char c : String.valueOf(text).toCharArray()) {
			if (c < 128 && (Character.isLetterOrDigit(c) || " ,;.:_-/".indexOf(c) >= 0)) {
				quoted.append(c);
			} else {
				quoted.append(String.format("\\u%04x", (int) c));
			}
		}
		return quoted.toString();
	}

	public static void evalJavascript(Applet applet, String script) throws Exception {
		applet.getAppletContext().showDocument(new URL(null, script, m_javascriptHandler));
	}
}
