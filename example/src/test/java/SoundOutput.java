import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test helper: a sound output for the machines that have none, registered as a mixer provider of
 * the tests' class path. It gives every line asked for; a line keeps the format it is opened in
 * and counts the bytes written to it while it is open.
 */
public class SoundOutput extends MixerProvider {
	/** A line given out. */
	static class Line {
		volatile AudioFormat m_format;
		volatile boolean m_open = false;
		final AtomicLong m_written = new AtomicLong();
	}

	static final List<Line> s_lines = new CopyOnWriteArrayList<Line>();
	private static final Mixer.Info INFO = new Mixer.Info("SoundOutput", "tests", "the tests' sound output", "1") {
	};

	/** The bytes written so far to the lines opened at the sample rate. */
	static long written(float rate) {
		long written = 0;
		for (Line line : s_lines) {
			written += line.m_format != null && line.m_format.getSampleRate() == rate ? line.m_written.get() : 0;
		}
		return written;
	}

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		return proxy(Mixer.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getMixerInfo":
				return INFO;
			case "isLineSupported":
				return true;
			case "getMaxLines":
				return AudioSystem.NOT_SPECIFIED;
			case "getLine":
				return line();
			default:
				return none(proxy, method, args);
			}
		});
	}

	private static SourceDataLine line() {
		Line line = new Line();
		s_lines.add(line);
		return proxy(SourceDataLine.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "open":
				line.m_format = (AudioFormat) args[0];
				line.m_open = true;
				return null;
			case "close":
				line.m_open = false;
				return null;
			case "isOpen":
				return line.m_open;
			case "getFormat":
				return line.m_format;
			case "write":
				line.m_written.addAndGet(line.m_open ? (Integer) args[2] : 0);
				return args[2];
			default:
				return none(proxy, method, args);
			}
		});
	}

	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(SoundOutput.class.getClassLoader(), new Class<?>[] { type }, handler));
	}

	/** Object's methods as for any object; any other call does nothing and returns zero or null. */
	private static Object none(Object proxy, java.lang.reflect.Method method, Object[] args) {
		switch (method.getName()) {
		case "equals":
			return proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "toString":
			return "SoundOutput";
		default:
			Class<?> type = method.getReturnType();
			return type == void.class ? null : Array.get(Array.newInstance(type, 1), 0);
		}
	}
}
