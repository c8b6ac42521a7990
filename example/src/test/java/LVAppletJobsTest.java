import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvatia.util.FunctionSwitchHandler;
import com.ralleto.sdk.NpDefine.NpStreamProfile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The live view's jobs as the page does them: LVApplet in AppletHost against the recorder
 * stand-in (127.0.0.1:5150, admin/admin, four cameras), calls typed as lines and the javascript:
 * callbacks read from what the host prints.
 */
public class LVAppletJobsTest {
	private ByteArrayOutputStream m_printed = new ByteArrayOutputStream();
	private LVApplet m_applet = new LVApplet();
	private AppletHost m_host;
	private int m_read = 0;

	@Before
	public void openPage() {
		m_host = new AppletHost(m_applet, 1024, 768, new String[] { "IP=127.0.0.1", "Port=5150", "Language=en" },
				new PrintStream(m_printed, true));
	}

	@After
	public void leavePage() {
		m_host.call("LeavePage");
		m_host.close();
		// the page's end would take the applet's threads with it
		m_applet.m_timer.cancel();
	}

	/** The lines printed so far, whole ones only. */
	private String[] printed() {
		String printed = m_printed.toString();
		return printed.substring(0, printed.lastIndexOf('\n') + 1).split("\n");
	}

	/**
	 * Waits until, after the lines already awaited, a line starting with each text is printed, in
	 * any order, and returns the line of the first text.
	 */
	private String await(String... texts) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			String[] lines = printed();
			int last = -1;
			boolean all = true;
			for (String text : texts) {
				int found = -1;
				for (int i = m_read; i < lines.length && found == -1; i++) {
					found = lines[i].startsWith(text) ? i : -1;
				}
				all &= found != -1;
				last = Math.max(last, found);
			}
			if (all) {
				String first = null;
				for (int i = m_read; first == null; i++) {
					first = lines[i].startsWith(texts[0]) ? lines[i] : null;
				}
				m_read = last + 1;
				return first;
			}
			Thread.sleep(50);
		}
		fail("no " + Arrays.toString(texts) + " in\n" + m_printed);
		return null;
	}

	/** The last line printed so far that starts with text. */
	private String last(String text) {
		String found = null;
		for (String line : printed()) {
			found = line.startsWith(text) ? line : found;
		}
		return found;
	}

	private void login() throws InterruptedException {
		m_host.call("UserLoginServer admin admin");
		await("javascript:LoginUserAccount(\"admin\",\"admin\")");
	}

	private void connect(int grid) throws InterruptedException {
		m_host.call("ConnectByTreeItemDoubleClick " + grid);
		await("javascript:TreeItemStatusChanged(\"" + grid + "\",\"CameraPlay\")");
	}

	/** A copy of what the applet shows, a few frames on. */
	private BufferedImage picture() throws InterruptedException {
		Thread.sleep(300);
		synchronized (LVApplet.m_imageLock) {
			BufferedImage image = (BufferedImage) m_applet.m_image;
			return new BufferedImage(image.getColorModel(), image.copyData(null), false, null);
		}
	}

	/** The first showing component of the type whose text, if asked, is text. */
	private static <T extends Component> T find(Class<T> type, String text) throws InterruptedException {
		for (int tries = 0; tries < 100; tries++) {
			for (Window window : Window.getWindows()) {
				T found = window.isShowing() ? find(window, type, text) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
				return type.cast(component);
			}
			T found = component instanceof Container ? find((Container) component, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(final AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	@Test
	public void theRightAccountLogsInAndListsTheCameras() throws Exception {
		m_host.call("UserLoginServer admin admin");
		assertEquals("javascript:CameraInfoChanged(\"4\",\"0,CameraDisConnect;1,CameraDisConnect;2,CameraDisConnect;3,CameraDisConnect\")",
				await("javascript:CameraInfoChanged"));
		assertEquals("javascript:CameraNameInfo(\"0,Lobby PTZ;1,Parking Lot;2,Cash Desk;3,Warehouse\")",
				await("javascript:CameraNameInfo"));
		await("javascript:LoginUserAccount(\"admin\",\"admin\")");
		await("javascript:AsyncComplete(\"UserLoginServer\", 0)");
		assertEquals(4, m_applet.m_nuPreview.GetGrids().size());
	}

	@Test
	public void aWrongPasswordFails() throws Exception {
		m_host.call("UserLoginServer admin wrong");
		await("javascript:LoginUserFailure()");
		assertFalse(m_printed.toString().contains("CameraInfoChanged"));
		assertEquals(0, m_applet.m_nuPreview.GetGrids().size());
	}

	@Test
	public void withTheLoginDialogSwitchOnAWrongPasswordAsksAgain() throws Exception {
		FunctionSwitchHandler.functionSwitchMap.put("logindialog", "1");
		m_host.call("UserLoginServer admin wrong");
		JPasswordField password = find(JPasswordField.class, null);
		assertNotNull(password);
		JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(password);
		assertTrue(dialog instanceof LoginDialog);
		password.setText("admin");
		find(dialog, JTextField.class, null).setText("admin");
		click(find(dialog, AbstractButton.class, "OK"));
		await("javascript:LoginUserAccount(\"admin\",\"admin\")");
		assertFalse(dialog.isShowing());
		assertFalse(m_printed.toString().contains("LoginUserFailure"));
		assertEquals(4, m_applet.m_nuPreview.GetGrids().size());
	}

	@Test
	public void eachLayoutShowsItsViewsWithTheCamerasInThem() throws Exception {
		login();
		m_host.call("SendWebCmd connectall");
		await("javascript:AsyncComplete(\"connectall\", 0)", "javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")",
				"javascript:TreeItemStatusChanged(\"1\",\"CameraPlay\")", "javascript:TreeItemStatusChanged(\"2\",\"CameraPlay\")",
				"javascript:TreeItemStatusChanged(\"3\",\"CameraPlay\")");
		for (LayoutType type : LayoutType.values()) {
			m_host.call("webSetLayout " + type);
			assertEquals(type, m_applet.m_nuPreview.getActiveLayoutType());
			BufferedImage picture = picture();
			View[] views = m_applet.m_nuPreview.getActiveLayout().getViews();
			int cameras = 0;
			for (View view : views) {
				Rectangle rect = view.getPosition();
				// each view's right and bottom lines
				assertEquals(type + " " + rect, 0xffffff, picture.getRGB((int) rect.getMaxX(), (int) rect.getCenterY()) & 0xffffff);
				assertEquals(type + " " + rect, 0xffffff, picture.getRGB((int) rect.getCenterX(), (int) rect.getMaxY()) & 0xffffff);
				if (view.getGrid() != null) {
					cameras++;
					assertTrue(type + " " + rect, (picture.getRGB((int) rect.getCenterX(), (int) rect.getCenterY()) & 0xffffff) != 0);
				}
			}
			int places = views.length - (m_applet.m_nuPreview.getActiveLayout().isHotspotLayout() ? 1 : 0);
			assertEquals(type.name(), Math.min(4, places), cameras);
		}
	}

	@Test
	public void aCameraConnectsToItsViewPlaysStopsAndDrops() throws Exception {
		login();
		m_host.call("ConnectByTreeItemDoubleClick 1");
		await("javascript:TreeItemStatusChanged(\"1\",\"CameraStop\")", "javascript:TreeItemStatusChanged(\"1\",\"CameraSelected\")");
		await("javascript:TreeItemStatusChanged(\"1\",\"CameraPlay\")");
		Grid grid = m_applet.m_nuPreview.getGrid(1);
		assertEquals(0, m_applet.m_nuPreview.getViewIndex(grid));
		assertEquals(1, m_applet.m_nuPreview.getSelectGridIndex());

		m_host.call("SendWebCmd stop");
		await("javascript:TreeItemStatusChanged(\"1\",\"CameraStop\")");
		assertEquals(GridStatus.STOP, grid.getStatus());
		m_host.call("SendWebCmd play");
		await("javascript:TreeItemStatusChanged(\"1\",\"CameraPlay\")");
		m_host.call("SendWebCmd drop");
		await("javascript:TreeItemStatusChanged(\"1\",\"CameraDisConnect\")");
		assertEquals(GridStatus.DROP, grid.getStatus());
		assertFalse(m_applet.m_nuPreview.isGridAttached(grid));

		m_host.call("SelectGridByTreeItem 2");
		m_host.call("SendWebCmd connectall");
		await("javascript:AsyncComplete(\"connectall\", 0)", "javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")",
				"javascript:TreeItemStatusChanged(\"1\",\"CameraPlay\")", "javascript:TreeItemStatusChanged(\"2\",\"CameraPlay\")",
				"javascript:TreeItemStatusChanged(\"3\",\"CameraPlay\")");
	}

	/** The rows of the picture's top band that hold the OSD's yellow text, counted as text lines. */
	private int osdLines() throws InterruptedException {
		BufferedImage picture = picture();
		int lines = 0;
		boolean last = false;
		for (int y = 0; y < 80; y++) {
			boolean yellow = false;
			for (int x = 0; x < 400 && !yellow; x++) {
				yellow = (picture.getRGB(x, y) & 0xffffff) == 0xffff00;
			}
			lines += yellow && !last ? 1 : 0;
			last = yellow;
		}
		return lines;
	}

	@Test
	public void theLivePictureShowsWithTheTimeCameraNameAndRecordingStatusOver() throws Exception {
		login();
		connect(1);
		int channel = m_applet.m_LiveviewClient.GetCameraChIndex(1L);
		for (int i = 0; i < 50 && m_applet.m_LiveviewClient.GetCameraRecordingState(channel) == NpDefine.CameraRecordingState.camRecord_NoRecord; i++) {
			Thread.sleep(100);
		}
		assertFalse(m_applet.m_LiveviewClient.GetCameraRecordingState(channel) == NpDefine.CameraRecordingState.camRecord_NoRecord);
		assertEquals(2, osdLines());
		assertEquals(640, m_applet.m_nuPreview.getGrid(1).getWidth());
		m_applet.m_OSDMgr.m_EnableCameraName = false;
		assertEquals(1, osdLines());
		m_applet.m_OSDMgr.m_EnableDate = false;
		m_applet.m_OSDMgr.m_EnableTime = false;
		assertEquals(0, osdLines());
	}

	@Test
	public void theStatusWindowAndTheFpsFollowTheSelectedCamera() throws Exception {
		login();
		await("javascript:StatusWndChanged(\"\",\"\",\"Not Connected\"");
		connect(2);
		String status = await("javascript:StatusWndChanged(\"127.0.0.1\",\"Cash Desk\",\"Playing\"");
		assertTrue(status, status.matches(".*\"[1-9][0-9.]* kbps\",\"[1-9][0-9.]* fps\"\\)"));
		assertTrue(await("javascript:ShowFps(").matches("javascript:ShowFps\\([0-9.]+, [0-9.]+\\)"));
	}

	@Test
	public void theStreamProfileSwitchesFromThePopupMenuAndStays() throws Exception {
		login();
		connect(0);
		Grid grid = m_applet.m_nuPreview.getGrid(0);
		picture();
		assertEquals(800, grid.getWidth());
		m_applet.actionPerformed(new ActionEvent(m_applet, ActionEvent.ACTION_PERFORMED, NpStreamProfile.LOW.toString()));
		await("javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")");
		picture();
		assertEquals(320, grid.getWidth());
		assertEquals(NpStreamProfile.LOW, m_applet.m_nuPreview.getProfile(0));
		m_host.call("SendWebCmd stop");
		m_host.call("SendWebCmd play");
		await("javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")");
		picture();
		assertEquals(320, grid.getWidth());
	}

	@Test
	public void audioTurnsOnAndOffForTheSelectedCamera() throws Exception {
		login();
		connect(0);
		final int channel = m_applet.m_LiveviewClient.GetCameraChIndex(0L);
		final AtomicInteger sounds = new AtomicInteger();
		final VideoListener preview = m_applet.m_LiveviewClient.m_videoListener;
		m_applet.m_LiveviewClient.m_videoListener = new VideoListener() {
			public void onSoundArrival(byte[] buffer, int length, int bits, int rate, int channels, int chIndex) {
				sounds.incrementAndGet();
				preview.onSoundArrival(buffer, length, bits, rate, channels, chIndex);
			}
			public void onImageArrival(byte[] buffer, int length, int width, int height, int chIndex) {
				preview.onImageArrival(buffer, length, width, height, chIndex);
			}
			public void onVideoDisconnect(int chIndex) {
				preview.onVideoDisconnect(chIndex);
			}
			public boolean HasEmptyChannel() {
				return preview.HasEmptyChannel();
			}
			public int AllocAvailableChannel() {
				return preview.AllocAvailableChannel();
			}
			public void ClearAllChannels() {
				preview.ClearAllChannels();
			}
		};
		Thread.sleep(500);
		assertEquals(0, sounds.get());
		m_host.call("LiveView_SetAudioOn");
		assertEquals("0", await("0"));
		assertEquals(camAudioState.camAudio_On, m_applet.m_LiveviewClient.GetCameraAudioState(channel));
		Thread.sleep(500);
		assertTrue(sounds.get() > 0);

		// the view's right-click menu offers to switch it off
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				m_applet.dispatchEvent(new MouseEvent(m_applet, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_MASK, 200, 200, 1, true, MouseEvent.BUTTON3));
			}
		});
		click(find(AbstractButton.class, "Disable Audio"));
		assertEquals(camAudioState.camAudio_Off, m_applet.m_LiveviewClient.GetCameraAudioState(channel));
		Thread.sleep(300);
		int heard = sounds.get();
		Thread.sleep(500);
		assertEquals(heard, sounds.get());
	}

	/** The bottom left of the picture, where the stand-in writes the camera's pan, tilt, zoom and focus. */
	private int[] position() throws InterruptedException {
		return picture().getRGB(0, 735, 500, 30, null, 0, 500);
	}

	@Test
	public void ptzMovesZoomsFocusesAndGoesHomeOnTheSelectedCamera() throws Exception {
		login();
		connect(1);
		Thread.sleep(300);
		assertEquals("javascript:EnablePTZControl(\"false\",\"false\",\"false\",\"false\",\"false\",\"false\",\"false\")",
				last("javascript:EnablePTZControl("));
		m_host.call("ConnectByTreeItemDoubleClick 0");
		assertEquals("javascript:EnablePTZControl(\"true\",\"true\",\"true\",\"true\",\"true\",\"true\",\"false\")",
				await("javascript:EnablePTZControl(\"true\"", "javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")"));
		int[] home = position();
		for (String move : new String[] { "PTZLeft", "PTZUpRight", "PTZZoomTele", "PTZFocusNear" }) {
			m_host.call(move + " true");
			Thread.sleep(500);
			m_host.call(move + " false");
			int[] moved = position();
			assertFalse(move, Arrays.equals(home, moved));
			assertTrue(move, Arrays.equals(moved, position()));
			m_host.call("PTZHome true");
			assertTrue(move, Arrays.equals(home, position()));
		}
	}

	@Test
	public void afterTheRecorderIsLostTheCamerasComeBack() throws Exception {
		login();
		connect(1);
		connect(0);
		m_host.call("SelectGridByTreeItem 1");
		m_host.call("SendWebCmd drop");
		await("javascript:TreeItemStatusChanged(\"1\",\"CameraDisConnect\")");
		// the recorder's event: the server connection is lost
		m_applet.m_LiveviewClient.onEventArrival(2026, 0, 1, 0, 0, 0, 0, 3112, -1, -1, "", "");
		JOptionPane message = find(JOptionPane.class, null);
		assertNotNull(message);
		assertEquals("Connection Lost", message.getMessage());
		await("javascript:TreeItemStatusChanged(\"0\",\"CameraStop\")");
		await("javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")");
		SwingUtilities.getWindowAncestor(message).dispose();
		await("javascript:AsyncComplete(\"connectlost\", 0)");
		assertFalse(m_applet.m_nuPreview.m_bPaused);
		assertEquals(GridStatus.RUNNING, m_applet.m_nuPreview.getGrid(0).getStatus());
		assertEquals(GridStatus.DROP, m_applet.m_nuPreview.getGrid(1).getStatus());
	}

	@Test
	public void leavingThePageEndsTheConnection() throws Exception {
		login();
		connect(0);
		int channel = m_applet.m_LiveviewClient.GetCameraChIndex(0L);
		m_host.call("LeavePage");
		Thread.sleep(1200);
		m_applet.m_nuPreview.getFps(channel);
		Thread.sleep(1200);
		assertEquals(0.0f, m_applet.m_nuPreview.getFps(channel), 0.0f);
		assertEquals(0.0, m_applet.m_LiveviewClient.GetSessionBitrate(channel), 0.0);
	}
}
