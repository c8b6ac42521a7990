import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;

import org.junit.Test;

/**
 * NuUtil's conversions: a YV12 frame to the default ARGB pixels, and metadata lines decoded in
 * their Windows code page.
 */
public class NuUtilTest {
	@Test
	public void aRedYv12FrameComesOutRed() {
		// 2x2: the Y plane, then one V and one U byte, for pure red
		byte[] frame = { 76, 76, 76, 76, (byte) 255, 85 };
		int[] pixels = new int[4];
		NuUtil.GetInstance().YV12ToRGB(frame, 2, 2, pixels, false);
		assertEquals(0xff, (pixels[0] >> 16) & 0xff, 2);
		assertEquals(0, pixels[0] & 0xff, 2);
	}

	private static String[] lines(String text, String charset, int codepage) {
		return NuUtil.getMetadataLineStringList(text.getBytes(Charset.forName(charset)), codepage);
	}

	@Test
	public void metadataIsDecodedInItsCodePage() {
		// 12000 is little-endian UTF-32; 936 is GBK, wider than GB2312
		assertArrayEquals(new String[] { "Plate AB 123" }, lines("Plate AB 123", "UTF-32LE", 12000));
		assertArrayEquals(new String[] { "\u9555" }, lines("\u9555", "GBK", 936));
	}
}
