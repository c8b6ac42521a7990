import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvatia.util.FunctionSwitchHandler;
import com.ralleto.sdk.NpDefine.NpStreamProfile;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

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
public class LVAppletJobsTest extends AppletHarness {
	private LVApplet m_applet = new LVApplet();
	private Page m_page;

	@Before
	public void openPage() {
		m_page = new Page(m_applet, 1024, 768);
	}

	@After
	public void leavePage() {
		m_page.leave(m_applet.m_timer);
	}

	/** A copy of what the applet shows, a few frames on. */
	private BufferedImage picture() throws InterruptedException {
		Thread.sleep(300);
		return picture(m_applet);
	}

	@Test
	public void theRightAccountLogsInAndListsTheCameras() throws Exception {
		m_page.call("UserLoginServer admin admin");
		assertEquals("javascript:CameraInfoChanged(\"4\",\"0,CameraDisConnect;1,CameraDisConnect;2,CameraDisConnect;3,CameraDisConnect\")",
				m_page.await("javascript:CameraInfoChanged"));
		assertEquals("javascript:CameraNameInfo(\"0,Lobby PTZ;1,Parking Lot;2,Cash Desk;3,Warehouse\")",
				m_page.await("javascript:CameraNameInfo"));
		m_page.await("javascript:LoginUserAccount(\"admin\",\"admin\")");
		m_page.await("javascript:AsyncComplete(\"UserLoginServer\", 0)");
		m_page.call("CameraNameInfo_Callback 0,Bob's\"Bar\"");
		m_page.await("javascript:CameraNameInfo(\"0,Bob\\u0027s\\u0022Bar\\u0022\")");
		assertEquals(4, m_applet.m_nuPreview.GetGrids().size());
	}

	@Test
	public void aWrongPasswordFails() throws Exception {
		m_page.call("UserLoginServer admin wrong");
		m_page.await("javascript:LoginUserFailure()");
		assertFalse(m_page.printed().contains("CameraInfoChanged"));
		assertEquals(0, m_applet.m_nuPreview.GetGrids().size());
	}

	@Test
	public void withTheLoginDialogSwitchOnAWrongPasswordAsksAgain() throws Exception {
		FunctionSwitchHandler.functionSwitchMap.put("logindialog", "1");
		m_page.call("UserLoginServer admin wrong");
		JPasswordField password = shown(JPasswordField.class);
		assertNotNull(password);
		JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(password);
		assertTrue(dialog instanceof LoginDialog);
		password.setText("admin");
		find(dialog, JTextField.class).get(0).setText("admin");
		press(button(dialog, "OK"));
		m_page.await("javascript:LoginUserAccount(\"admin\",\"admin\")");
		assertFalse(dialog.isShowing());
		assertFalse(m_page.printed().contains("LoginUserFailure"));
		assertEquals(4, m_applet.m_nuPreview.GetGrids().size());
	}

	@Test
	public void eachLayoutShowsItsViewsWithTheCamerasInThem() throws Exception {
		m_page.login();
		m_page.call("SendWebCmd connectall");
		m_page.await("javascript:AsyncComplete(\"connectall\", 0)", "javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")",
				"javascript:TreeItemStatusChanged(\"1\",\"CameraPlay\")", "javascript:TreeItemStatusChanged(\"2\",\"CameraPlay\")",
				"javascript:TreeItemStatusChanged(\"3\",\"CameraPlay\")");
		for (LayoutType type : LayoutType.values()) {
			m_page.call("webSetLayout " + type);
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
		m_page.login();
		m_page.call("ConnectByTreeItemDoubleClick 1");
		m_page.await("javascript:TreeItemStatusChanged(\"1\",\"CameraStop\")", "javascript:TreeItemStatusChanged(\"1\",\"CameraSelected\")");
		m_page.await("javascript:TreeItemStatusChanged(\"1\",\"CameraPlay\")");
		Grid grid = m_applet.m_nuPreview.getGrid(1);
		assertEquals(0, m_applet.m_nuPreview.getViewIndex(grid));
		assertEquals(1, m_applet.m_nuPreview.getSelectGridIndex());
		// a camera that the recorder doesn't have fails and keeps no channel
		assertEquals(4, m_applet.m_LiveviewClient.CameraConnect(99L, NpStreamProfile.ORIGINAL));
		assertEquals(-1, m_applet.m_LiveviewClient.GetCameraChIndex(99L));

		m_page.call("SendWebCmd stop");
		m_page.await("javascript:TreeItemStatusChanged(\"1\",\"CameraStop\")");
		assertEquals(GridStatus.STOP, grid.getStatus());
		m_page.call("SendWebCmd play");
		m_page.await("javascript:TreeItemStatusChanged(\"1\",\"CameraPlay\")");
		m_page.call("SendWebCmd drop");
		m_page.await("javascript:TreeItemStatusChanged(\"1\",\"CameraDisConnect\")");
		assertEquals(GridStatus.DROP, grid.getStatus());
		assertFalse(m_applet.m_nuPreview.isGridAttached(grid));

		m_page.call("SelectGridByTreeItem 2");
		m_page.call("SendWebCmd connectall");
		m_page.await("javascript:AsyncComplete(\"connectall\", 0)", "javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")",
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
		m_page.login();
		m_page.connect(1);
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
		m_page.login();
		m_page.await("javascript:StatusWndChanged(\"\",\"\",\"Not Connected\"");
		m_page.connect(2);
		String status = m_page.await("javascript:StatusWndChanged(\"127.0.0.1\",\"Cash Desk\",\"Playing\"");
		assertTrue(status, status.matches(".*\"[1-9][0-9.]* kbps\",\"[1-9][0-9.]* fps\"\\)"));
		assertTrue(m_page.await("javascript:ShowFps(").matches("javascript:ShowFps\\([0-9.]+, [0-9.]+\\)"));
	}

	@Test
	public void theStreamProfileSwitchesFromThePopupMenuAndStays() throws Exception {
		m_page.login();
		m_page.connect(0);
		Grid grid = m_applet.m_nuPreview.getGrid(0);
		picture();
		assertEquals(800, grid.getWidth());
		m_applet.actionPerformed(new ActionEvent(m_applet, ActionEvent.ACTION_PERFORMED, NpStreamProfile.LOW.toString()));
		m_page.await("javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")");
		picture();
		assertEquals(320, grid.getWidth());
		assertEquals(NpStreamProfile.LOW, m_applet.m_nuPreview.getProfile(0));
		m_page.call("SendWebCmd stop");
		m_page.call("SendWebCmd play");
		m_page.await("javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")");
		picture();
		assertEquals(320, grid.getWidth());
	}

	@Test
	public void audioTurnsOnAndOffForTheSelectedCamera() throws Exception {
		m_page.login();
		m_page.connect(0);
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
		assertEquals("0", m_page.result("LiveView_SetAudioOn"));
		assertEquals(camAudioState.camAudio_On, m_applet.m_LiveviewClient.GetCameraAudioState(channel));
		Thread.sleep(500);
		assertTrue(sounds.get() > 0);

		// the view's right-click menu offers to switch it off
		onEdt(button(m_page.popup(200, 200), "Disable Audio")::doClick);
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
		m_page.login();
		m_page.connect(1);
		Thread.sleep(300);
		assertEquals("javascript:EnablePTZControl(\"false\",\"false\",\"false\",\"false\",\"false\",\"false\",\"false\")",
				m_page.last("javascript:EnablePTZControl("));
		m_page.call("ConnectByTreeItemDoubleClick 0");
		assertEquals("javascript:EnablePTZControl(\"true\",\"true\",\"true\",\"true\",\"true\",\"true\",\"false\")",
				m_page.await("javascript:EnablePTZControl(\"true\"", "javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")"));
		int[] home = position();
		for (String move : new String[] { "PTZLeft", "PTZUpRight", "PTZZoomTele", "PTZFocusNear" }) {
			m_page.call(move + " true");
			Thread.sleep(500);
			m_page.call(move + " false");
			int[] moved = position();
			assertFalse(move, Arrays.equals(home, moved));
			assertTrue(move, Arrays.equals(moved, position()));
			m_page.call("PTZHome true");
			assertTrue(move, Arrays.equals(home, position()));
		}
	}

	@Test
	public void afterTheRecorderIsLostTheCamerasComeBack() throws Exception {
		m_page.login();
		m_page.connect(1);
		m_page.connect(0);
		m_page.call("SelectGridByTreeItem 1");
		m_page.call("SendWebCmd drop");
		m_page.await("javascript:TreeItemStatusChanged(\"1\",\"CameraDisConnect\")");
		// the recorder's event: the server connection is lost
		m_applet.m_LiveviewClient.onEventArrival(2026, 0, 1, 0, 0, 0, 0, 3112, -1, -1, "", "");
		JOptionPane message = shown(JOptionPane.class);
		assertNotNull(message);
		assertEquals("Connection Lost", message.getMessage());
		m_page.await("javascript:TreeItemStatusChanged(\"0\",\"CameraStop\")");
		m_page.await("javascript:TreeItemStatusChanged(\"0\",\"CameraPlay\")");
		SwingUtilities.getWindowAncestor(message).dispose();
		m_page.await("javascript:AsyncComplete(\"connectlost\", 0)");
		assertFalse(m_applet.m_nuPreview.m_bPaused);
		assertEquals(GridStatus.RUNNING, m_applet.m_nuPreview.getGrid(0).getStatus());
		assertEquals(GridStatus.DROP, m_applet.m_nuPreview.getGrid(1).getStatus());
	}

	@Test
	public void leavingThePageEndsTheConnection() throws Exception {
		m_page.login();
		m_page.connect(0);
		int channel = m_applet.m_LiveviewClient.GetCameraChIndex(0L);
		m_page.call("LeavePage");
		Thread.sleep(1200);
		m_applet.m_nuPreview.getFps(channel);
		Thread.sleep(1200);
		assertEquals(0.0f, m_applet.m_nuPreview.getFps(channel), 0.0f);
		assertEquals(0.0, m_applet.m_LiveviewClient.GetSessionBitrate(channel), 0.0);
	}
}
