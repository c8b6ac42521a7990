/*
 * Drives the live view's tools through one applet that every test shares. logIn runs once before
 * all the tests and leave runs once after them, so each test starts from whatever the earlier ones
 * left. Commands go in as typed lines through call, and callAndAwait marks the page first so that
 * only callbacks sent after the command can end the wait. Results are read from those callbacks,
 * from the applet's managers and grids, and from captured pictures that are compared with
 * difference or counted by colour. Tests that change shared settings put them back in finally
 * blocks: the layout, the setup check boxes, the event text, the metadata interval and a stopped
 * camera.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvatia.ui.DIODialog;
import com.dalvatia.ui.FontSelectComboBox;
import com.dalvatia.ui.SetupDialog;

import galdabex.SnapShotDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import syvenia.SyveNia;

/**
 * Issue 6's jobs, each typed in as the page calls it, on one LVApplet in the host example, logged
 * in to the recorder stand-in as admin: Lobby PTZ (grid 0, with presets and a patrol), Parking Lot
 * (grid 1) and Cash Desk (grid 2) connected to the first three views of the four-view layout.
 */
public class LVAppletToolsTest extends AppletHarness {
	/**
	 * Created once in logIn and used by every test and helper, so grid indexes, presets and
	 * settings carry over from test to test.
	 */
	private static LVApplet s_applet;
	private static Page s_page;

	/**
	 * The layout is set before the three cameras are connected, so that connect places them in the
	 * four-view layout's views and not in whatever layout the applet opens with.
	 */
	@BeforeClass
	public static void logIn() {
		s_applet = new LVApplet();
		s_page = new Page(s_applet, 640, 480);
		s_page.login();
		s_page.call("webSetLayout TYPE_4");
		s_page.connect(0);
		s_page.connect(1);
		s_page.connect(2);
	}

	/**
	 * Runs once, after the last test, and hands the applet's timer to the page's leave.
	 */
	@AfterClass
	public static void leave() {
		s_page.leave(s_applet.m_timer);
	}

	private static LVApplet applet() {
		return s_applet;
	}

	private static void call(String line) {
		s_page.call(line);
	}

	/**
	 * Looks a grid up by its index in the preview; the same index is the tree item number that the
	 * page's commands take.
	 */
	private static Grid grid(int grid_index) {
		return applet().m_nuPreview.getGrid(grid_index);
	}

	/**
	 * Goes from grid index to camera id to the client's channel index, which the recording-state
	 * and metadata calls are keyed by.
	 */
	private static int channel(int grid_index) {
		return applet().m_LiveviewClient.GetCameraChIndex(grid(grid_index).getCameraId());
	}

	/** Calls the method and waits for the callback that starts with the text, sent since the call. */
	private static String callAndAwait(String line, String text) {
		// Marking before the call matters because the same callback text can come many times;
		// without it, an older callback would satisfy the wait before the command had any effect.
		s_page.mark();
		call(line);
		return s_page.await(text);
	}

	/** What the selected camera's preset menu gets: the presets, "name,number;" each. */
	private static String presets() {
		// Takes the text between the callback's first two quotes. For example,
		// javascript:JavaUpdatePresetMenu("Entrance,1;Stairs,3;", ...) gives
		// "Entrance,1;Stairs,3;", and a first argument of "" gives the empty string.
		return presetCallback().split("\"")[1];
	}

	/** The middle of view 0's picture, where the camera's scene is. */
	private static final Rectangle SCENE = new Rectangle(80, 60, 160, 40);

	/**
	 * The pause lets the camera finish moving and new frames reach the screen before the capture.
	 */
	private static BufferedImage pictureAfterAMoment() {
		sleep(400);
		return picture(applet());
	}

	/** The mean difference of the two images over the area, from 0 to 255. */
	private static double difference(BufferedImage a, BufferedImage b, Rectangle area) {
		// Adds up the absolute red, green and blue differences of every pixel in the area. For
		// example, 160 by 40 pixels that each differ by 30 in red alone give 30 × 6400 / (3 ×
		// 6400) = 10, just at the threshold the preset tests use to tell two scenes apart.
		long sum = 0;
		for (int y = area.y; y < area.getMaxY(); y++) {
			for (int x = area.x; x < area.getMaxX(); x++) {
				Color pa = new Color(a.getRGB(x, y));
				Color pb = new Color(b.getRGB(x, y));
				sum += Math.abs(pa.getRed() - pb.getRed()) + Math.abs(pa.getGreen() - pb.getGreen())
						+ Math.abs(pa.getBlue() - pb.getBlue());
			}
		}
		// The divisor is a double, so the mean keeps its fraction instead of being truncated by
		// long division.
		return sum / (3.0 * area.width * area.height);
	}

	@Test
	public void presetsAreListedAddedVisitedAndCleared() {
		// Parking Lot has no presets, so its callback carries an empty first argument.
		call("SelectGridByTreeItem 1");
		assertEquals("a camera with no PTZ has none", "", presets());
		call("SelectGridByTreeItem 0");
		assertEquals("Entrance,1;Reception,2;Stairs,3;", presets());

		call("webGoPtzPreset Entrance 1");
		BufferedImage entrance = pictureAfterAMoment();
		call("webGoPtzPreset Stairs 3");
		BufferedImage stairs = pictureAfterAMoment();
		// A mean difference above 10 over SCENE counts as a different camera position; below 5
		// counts as the same one.
		assertTrue(difference(entrance, stairs, SCENE) > 10);
		// Desk is stored at the camera's current position, which is still Stairs, so going to Desk
		// must give the Stairs picture again.
		call("webAddPtzPreset Desk 4");
		assertEquals("Entrance,1;Reception,2;Stairs,3;Desk,4;", presets());
		call("webGoPtzPreset Entrance 1");
		assertTrue(difference(entrance, pictureAfterAMoment(), SCENE) < 5);
		call("webGoPtzPreset Desk 4");
		assertTrue(difference(stairs, pictureAfterAMoment(), SCENE) < 5);

		// After Reception is deleted, the expected list also shows that preset 5, added with a
		// blank name, is never listed.
		call("webDeletePtzPreset 2");
		call("webAddPtzPreset \" \" 5");
		assertEquals("Entrance,1;Stairs,3;Desk,4;", presets());
		call("webClearAllPreset");
		assertEquals("", presets());

		// the three presets back, at places of their own, for the patrol
		call("PTZHome true");
		// The camera moves between the three adds, so the presets sit at different positions and
		// the patrol test can see the picture change from one to the next.
		call("webAddPtzPreset Entrance 1");
		call("PTZLeft true");
		sleep(300);
		call("PTZLeft false");
		call("webAddPtzPreset Reception 2");
		call("PTZRight true");
		sleep(600);
		call("PTZRight false");
		call("webAddPtzPreset Stairs 3");
	}

	@Test
	public void aPatrolIsSetInItsDialogReadBackAndRun() {
		call("SelectGridByTreeItem 0");
		s_page.mark();
		call("SendWebCmd setPatrol");
		// Waits for the patrol dialog that the command opens and returns it; its contents are then
		// touched only on the event thread.
		final SyveNia dialog = window(SyveNia.class);
		onEdt(new Runnable() {
			public void run() {
				List<JList> lists = find(dialog, JList.class);
				// The first list holds the camera's presets, three of them when the preset test
				// has run before.
				assertEquals(3, lists.get(0).getModel().getSize());
				JList patrol = lists.get(1);
				// Moves every entry out of the patrol list first, so that entries left by an
				// earlier run can't reach the saved patrol.
				while (patrol.getModel().getSize() > 0) {
					patrol.setSelectedIndex(0);
					button(dialog, "<<").doClick();
				}
				// Indexes 0 and 2 of Entrance, Reception and Stairs pick Entrance and Stairs,
				// which the reopened dialog must list in that order.
				lists.get(0).setSelectedIndices(new int[] { 0, 2 });
				button(dialog, ">>").doClick();
				// The spinner's value is read back as 1 when the dialog is opened again.
				find(dialog, JSpinner.class).get(0).setValue(1);
				button(dialog, "OK").doClick();
			}
		});
		s_page.await("javascript:AsyncComplete(\"setPatrol\"");

		// Opening the dialog a second time shows what the first OK saved.
		call("SendWebCmd setPatrol");
		final SyveNia again = window(SyveNia.class);
		onEdt(new Runnable() {
			public void run() {
				JList patrol = find(again, JList.class).get(1);
				assertEquals(2, patrol.getModel().getSize());
				assertEquals("Entrance", name(patrol, 0));
				assertEquals("Stairs", name(patrol, 1));
				assertEquals(1, find(again, JSpinner.class).get(0).getValue());
				button(again, "Cancel").doClick();
			}
		});

		call("webEnablePatrol 1");
		// Enabling the patrol flips the menu callback's last two arguments to "false" and "true";
		// disabling it flips them back.
		assertTrue(presetCallback().endsWith("\"false\", \"true\")"));
		// Each capture adds 0 if it still looks like the first picture and 1 if it differs by more
		// than 10, so two entries mean both states were seen. The loop allows up to 12 × 250 ms,
		// about 3 s.
		Set<Integer> seen = new HashSet<Integer>();
		BufferedImage first = picture(applet());
		for (int i = 0; i < 12 && seen.size() < 2; i++) {
			sleep(250);
			seen.add(difference(first, picture(applet()), SCENE) > 10 ? 1 : 0);
		}
		assertEquals("the camera went on to the next preset", 2, seen.size());
		call("webEnablePatrol 0");
		assertTrue(presetCallback().endsWith("\"true\", \"false\")"));
	}

	/**
	 * The patrol list's model holds the SDK's preset objects, and the check reads the name field
	 * of each.
	 */
	private static String name(JList list, int index) {
		return ((com.ralleto.sdk.NpPTZPreset) list.getModel().getElementAt(index)).m_preset_name;
	}

	/**
	 * Because of callAndAwait, each call gets a fresh menu callback, not one sent before a change.
	 */
	private static String presetCallback() {
		return callAndAwait("webGetPtzPreset", "javascript:JavaUpdatePresetMenu(");
	}

	@Test
	public void digitalPtzIsSwitchedOnZoomedByTheWheelAndReset() {
		call("SelectGridByTreeItem 0");
		Grid grid = grid(0);
		// The last argument of the PTZ control callback follows the digital PTZ state: "true" once
		// it is switched on, "false" after the reset.
		assertTrue(callAndAwait("SendWebCmd digitalptz", "javascript:EnablePTZControl(").endsWith("\"true\")"));
		assertTrue(grid.isEnableDptz());
		// One wheel notch up zooms from 1.0 to 1.2 while digital PTZ is on.
		wheel(-1);
		assertEquals(1.2f, grid.getZoomRatio(), 0.001f);

		assertTrue(callAndAwait("SendWebCmd resetdigitalptz", "javascript:EnablePTZControl(").endsWith("\"false\")"));
		assertEquals(1.0f, grid.getZoomRatio(), 0.0f);
		assertFalse(grid.isEnableDptz());
		// With digital PTZ off, the wheel leaves the zoom at 1.0.
		wheel(-1);
		assertEquals(1.0f, grid.getZoomRatio(), 0.0f);

		// The menu item acts after the press returns, so the state is polled instead of checked at
		// once.
		press(button(s_page.popup(100, 100), "Enable Digital PTZ"));
		waitUntil("digital PTZ on from the menu", grid::isEnableDptz);
		press(button(s_page.popup(100, 100), "Disable Digital PTZ"));
		waitUntil("digital PTZ off from the menu", () -> !grid.isEnableDptz());
	}

	/**
	 * Sends a wheel event at (100, 100), inside view 0, with a scroll amount of 1; in AWT a
	 * negative rotation means the wheel turned up, away from the user.
	 */
	private static void wheel(final int notches) {
		onEdt(new Runnable() {
			public void run() {
				applet().dispatchEvent(new java.awt.event.MouseWheelEvent(applet(), MouseEvent.MOUSE_WHEEL,
						System.currentTimeMillis(), 0, 100, 100, 0, false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, notches));
			}
		});
	}

	@Test
	public void aSnapshotIsSavedWithItsOsdAndCopied() throws Exception {
		call("SelectGridByTreeItem 0");
		s_page.mark();
		call("SendWebCmd saveimage");
		final SnapShotDialog dialog = window(SnapShotDialog.class);
		// A temporary file is created and then replaced by a directory, which gives a directory
		// with a unique name for the saved snapshots.
		File dir = File.createTempFile("snapshot", "");
		dir.delete();
		dir.mkdir();
		try {
			BufferedImage with_osd = save(dialog, new File(dir, "with"));
			// 800 by 600 is the size of Lobby PTZ's stream, so the saved image is at full stream
			// size, not the size of its view.
			assertEquals(800, with_osd.getWidth());
			assertEquals(600, with_osd.getHeight());
			onEdt(new Runnable() {
				public void run() {
					// Toggles the dialog's first check box; the yellow count further on shows that
					// the next save has no OSD.
					find(dialog, JCheckBox.class).get(0).doClick();
				}
			});
			// declining to save over "with" keeps it and offers the chooser again, here cancelled
			press(button(dialog, "Save"));
			// Choosing the existing with.jpg asks whether to overwrite it; the answer is No.
			choose(dialog, new File(dir, "with.jpg"));
			press(button(shown(JOptionPane.class), "No"));
			choose(dialog, null);
			BufferedImage without_osd = save(dialog, new File(dir, "without"));
			// A mean difference of 0 shows that the refused overwrite left with.jpg exactly as
			// first saved.
			assertEquals(0, difference(with_osd, ImageIO.read(new File(dir, "with.jpg")), new Rectangle(0, 0, 800, 600)), 0);
			// the OSD's date and time are yellow, at the top left
			Rectangle osd = new Rectangle(0, 0, 200, 20);
			// More than 20 yellow pixels in the top-left 200 by 20 band means the date and time
			// were drawn into the file.
			int yellow = count(with_osd, osd, Color.YELLOW, 100);
			assertTrue("yellow OSD pixels: " + yellow, yellow > 20);
			assertEquals(0, count(without_osd, osd, Color.YELLOW, 100));

			onEdt(new Runnable() {
				public void run() {
					button(dialog, "Copy").doClick();
				}
			});
			// The Copy button puts the snapshot on the system clipboard as an image.
			Image copied = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
			assertEquals(800, copied.getWidth(null));
			// the recorder's watermark, the camera's name and the time, is in the file's bottom left only
			BufferedImage picture = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
			// Drawing the copy into an 800 by 600 RGB image lets it be read pixel by pixel like
			// the saved files.
			picture.getGraphics().drawImage(copied, 0, 0, null);
			assertTrue(difference(picture, without_osd, new Rectangle(0, 540, 250, 60)) > 10);
			assertTrue(difference(picture, without_osd, new Rectangle(300, 100, 400, 300)) < 3);
		} finally {
			// Close runs even if an assertion failed, so the shared applet is not left with an
			// open dialog. The files are deleted before the directory because File.delete fails on
			// a directory that isn't empty.
			press(button(dialog, "Close"));
			for (File file : dir.listFiles()) {
				file.delete();
			}
			dir.delete();
		}
		// The dialog's Close is what lets the saveimage command report completion.
		s_page.await("javascript:AsyncComplete(\"saveimage\"");

		// the same dialog from the view's menu
		s_page.mark();
		// Opening from the menu shows the same dialog object as before, so its isShowing can be
		// polled.
		press(button(s_page.popup(100, 100), "Snapshot"));
		waitUntil("the snapshot dialog again", dialog::isShowing);
		press(button(dialog, "Close"));
		// When the dialog is opened from the menu, closing it sends endPseudoModality to the page.
		s_page.await("javascript:endPseudoModality()");
	}

	/** Saves the snapshot through the dialog's Save button and its file chooser; returns the file's picture. */
	private static BufferedImage save(SnapShotDialog dialog, File name) throws Exception {
		press(button(dialog, "Save"));
		// The chooser gets the name without an extension and the saved file has ".jpg" added, so
		// the wait is on that name.
		final File file = new File(name.getPath() + ".jpg");
		choose(dialog, name);
		// A length above 0 shows that writing has begun but not that it has ended, hence the steps
		// that follow.
		waitUntil(file.getName(), () -> file.length() > 0);
		// saved and watermarked by the Save button's action, which is then over
		onEdt(() -> {});
		// The short pause gives the writing time to end before ImageIO reads the file.
		sleep(100);
		return ImageIO.read(file);
	}

	/** Waits for the file chooser that the dialog's Save opens and approves the name in it, or cancels it for none. */
	private static void choose(final SnapShotDialog dialog, final File name) {
		// A one-element array lets the anonymous supplier hand back the chooser it finds.
		final JFileChooser[] chooser = new JFileChooser[1];
		waitUntil("file chooser", new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (Window window : Window.getWindows()) {
					// Any other showing window that holds a JFileChooser counts; the snapshot
					// dialog itself is excluded.
					if (window.isShowing() && !find(window, JFileChooser.class).isEmpty() && window != dialog) {
						chooser[0] = find(window, JFileChooser.class).get(0);
						return true;
					}
				}
				return false;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				// A null name cancels, which the overwrite test uses after refusing to replace a
				// file.
				if (name == null) {
					chooser[0].cancelSelection();
				} else {
					chooser[0].setSelectedFile(name);
					chooser[0].approveSelection();
				}
			}
		});
	}

	@Test
	public void setupSwitchesTheOverlaysOfTheLivePicture() {
		// Warehouse, not connected, is selected, so that no view is framed as the selected one
		call("SelectGridByTreeItem 3");
		// Waits for Cash Desk metadata and Lobby PTZ recording, so that the overlays under test
		// have something to draw.
		waitUntil("the Cash Desk's metadata", () -> applet().m_LiveviewClient.m_remoteCamMgr.GetCameraMetadata(grid(2).getCameraId()) != null);
		waitUntil("recording status of Lobby PTZ", () -> applet().m_LiveviewClient.GetCameraRecordingState(channel(0)) == NpDefine.CameraRecordingState.camRecord_Recording);
		Rectangle lobby = applet().m_nuPreview.getView(0).getPosition();
		Rectangle cash_desk = applet().m_nuPreview.getView(2).getPosition();
		// Kept so that the finally block can restore the event text that white() overwrites on
		// every call.
		String event = grid(0).getEventOsd();
		try {
			BufferedImage all = white();
			assertTrue("OSD", count(all, lobby, Color.YELLOW, 60) > 50);
			assertTrue("event", hasEventText());
			// The top-right pixel of the Lobby view is black while the recording status icon is
			// drawn.
			assertEquals("recording status icon", Color.BLACK.getRGB(), all.getRGB(lobby.x + lobby.width - 1, lobby.y));

			setup(false, false, false);
			BufferedImage none = white();
			// With everything off, every pixel of both views stays white: the count equals the
			// view's width times its height.
			assertEquals("nothing over Lobby PTZ", lobby.width * lobby.height, count(none, lobby, Color.WHITE, 0));
			assertEquals("nothing over the Cash Desk", cash_desk.width * cash_desk.height, count(none, cash_desk, Color.WHITE, 0));
			assertFalse(hasEventText());
			assertFalse(applet().m_OSDMgr.isOSDEnable());
			assertFalse(applet().m_MetadataMgr.isMetadataEnable());

			// With metadata alone on, Cash Desk gets non-white lines but no yellow OSD text.
			setup(false, true, false);
			BufferedImage metadata = white();
			assertTrue("metadata lines", count(metadata, cash_desk, Color.WHITE, 0) < cash_desk.width * cash_desk.height);
			assertEquals(0, count(metadata, cash_desk, Color.YELLOW, 60));
		} finally {
			// Switches everything back on and restores the event text even when an assertion
			// fails, since later tests share the applet.
			setup(true, true, true);
			grid(0).setEventOsd(event);
		}
	}

	/**
	 * Draws one frame of the live view as NuPreview does, with a plain picture of the colour in
	 * place of each running camera's, and returns what the applet shows.
	 */
	private static BufferedImage frame(Color picture) {
		NuPreview preview = applet().m_nuPreview;
		// Pausing stops the live drawing from painting over the frame drawn here, and the 100 ms
		// lets a frame already being drawn finish first.
		preview.pause(true);
		try {
			sleep(100);
			View[] views = preview.getActiveLayout().getViews();
			Image[] images = new Image[views.length];
			for (int i = 0; i < views.length; i++) {
				Rectangle rect = views[i].getPosition();
				// Each picture has its view's size, so it fills the view exactly.
				BufferedImage image = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = image.getGraphics();
				g.setColor(picture);
				g.fillRect(0, 0, rect.width, rect.height);
				images[i] = image;
			}
			// The flags array is as long as the preview's channel count, and every flag is set so
			// that each view draws its OSD.
			boolean[] draw_osd = new boolean[NuPreview.MAX_CHANNEL_NUMBER];
			java.util.Arrays.fill(draw_osd, true);
			applet().onImageDraw(images, draw_osd);
			return picture(applet());
		} finally {
			// Unpausing in finally means live drawing resumes even when the capture fails.
			preview.pause(false);
		}
	}

	/** A frame of the live view over white pictures, Lobby PTZ showing a motion event. */
	private static BufferedImage white() {
		// The event text is set again before each frame, so every frame should carry it.
		grid(0).setEventOsd("General Motion(Device)");
		return frame(Color.WHITE);
	}

	/** Whether the flickering event text shows in a frame within a flicker and a half. */
	private static boolean hasEventText() {
		// Three frames 500 ms apart, each judged by more than 50 red pixels in view 0, so text
		// that blinks still shows in at least one of them.
		for (int i = 0; i < 3; i++) {
			if (count(white(), applet().m_nuPreview.getView(0).getPosition(), Color.RED, 60) > 50) {
				return true;
			}
			sleep(500);
		}
		return false;
	}

	/** Sets the OSD, the metadata overlay and both notifications in the setup dialog, and presses OK. */
	private static void setup(final boolean osd, final boolean metadata, final boolean notification) {
		// Marks before opening, so the wait matches this opening's AsyncComplete and not one from
		// an earlier setup.
		s_page.mark();
		call("SendWebCmd config");
		final SetupDialog dialog = window(SetupDialog.class);
		s_page.await("javascript:AsyncComplete(\"config\"");
		onEdt(new Runnable() {
			public void run() {
				set(dialog, "Enable camera OSD", osd);
				set(dialog, "Enable Metadata overlay", metadata);
				set(dialog, "Show recording status", notification);
				set(dialog, "Show camera event", notification);
				button(dialog, "OK").doClick();
			}
		});
		// Waiting for the dialog to close means the next capture sees the settings that OK
		// applied.
		waitUntil("the setup dialog closed", () -> !dialog.isShowing());
	}

	private static void set(SetupDialog dialog, String check_box, boolean selected) {
		AbstractButton box = button(dialog, check_box);
		// doClick toggles the box, so it is clicked only when its state differs from the one
		// wanted, and a second call with the same value does nothing.
		if (box.isSelected() != selected) {
			box.doClick();
		}
	}

	@Test
	public void setupKeepsTheMetadataDisplayIntervalAndOffersNoFontBeforeOneIsChosen() {
		// A new font box has no font selected.
		assertNull(new FontSelectComboBox().getSelectFontName());
		applet().m_MetadataMgr.setMetadataAlwaysDisplay(false);
		// A timed display of 20 is set before setup opens, to check that pressing OK in setup
		// doesn't replace it; the finally block puts back always-display and 0.
		applet().m_MetadataMgr.setMetadataDisplayTimeout(20);
		try {
			setup(true, true, true);
			assertFalse(applet().m_MetadataMgr.getMetadataAlwaysDisplay());
			assertEquals(20, applet().m_MetadataMgr.getMetadataDisplayTimeout());
		} finally {
			applet().m_MetadataMgr.setMetadataAlwaysDisplay(true);
			applet().m_MetadataMgr.setMetadataDisplayTimeout(0);
		}
	}

	@Test
	public void anOutputIsSwitchedFromTheDioDialogAndItsWiredInputFollowsOntoThePicture() {
		s_page.mark();
		call("SendWebCmd dio");
		final DIODialog dialog = window(DIODialog.class);
		s_page.await("javascript:AsyncComplete(\"dio\"");
		final JButton door_lock = (JButton) tooltip(dialog, "Door Lock");
		final JButton door_contact = (JButton) tooltip(dialog, "Door Contact");
		// A Vector is synchronized, so the listener can add to it from whatever thread changes the
		// icon.
		final List<Boolean> on_edt = new java.util.Vector<Boolean>();
		// Records, for each icon change, whether it ran on the event thread; the check at the end
		// needs at least one entry and no false.
		door_lock.addPropertyChangeListener("icon", e -> on_edt.add(SwingUtilities.isEventDispatchThread()));
		try {
			assertFalse(applet().m_DIOMgr.getDoStatus(0));
			waitUntil("Door Lock shown off", () -> icon(door_lock).endsWith("iostatus_off.png"));
			// Switching Door Lock on also turns Door Contact on, and the input status reads true.
			clickOn(door_lock);
			waitUntil("Door Lock shown on", () -> icon(door_lock).contains("iostatus_on"));
			waitUntil("Door Contact shown on", () -> icon(door_contact).contains("iostatus_on"));
			assertTrue(applet().m_DIOMgr.getDiStatus(0));
			clickOn(door_lock);
			waitUntil("Door Lock shown off again", () -> icon(door_lock).endsWith("iostatus_off.png"));
			assertFalse(applet().m_DIOMgr.getDiStatus(0));
			assertFalse("the status icons are set on the event thread", on_edt.isEmpty() || on_edt.contains(false));
			// the opened door contact shows on the Lobby PTZ's picture
			waitUntil("Door Contact on the picture", () -> "Door Contact".equals(grid(0).getEventOsd()));
		} finally {
			onEdt(new Runnable() {
				public void run() {
					dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
				}
			});
		}
	}

	private static javax.swing.JComponent tooltip(final DIODialog dialog, final String name) {
		final javax.swing.JComponent[] found = new javax.swing.JComponent[1];
		// Polls until the dialog has a button whose tooltip is the name, since the dialog fills
		// its buttons in after it opens.
		waitUntil(name, new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (JButton each : find(dialog, JButton.class)) {
					if (name.equals(each.getToolTipText())) {
						found[0] = each;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	private static String icon(JButton button) {
		// An ImageIcon built from a URL or a file name takes that text as its description, so the
		// description ends with the image file's name.
		return ((ImageIcon) button.getIcon()).getDescription();
	}

	private static void clickOn(final JButton button) {
		onEdt(new Runnable() {
			public void run() {
				// A bare MOUSE_CLICKED at (5, 5) with one click reaches the button's mouse
				// listeners; it doesn't press the button model, so action listeners don't fire.
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			}
		});
	}

	@Test
	public void anOutputStaysAsItIsWithoutTheDoPrivilege() {
		// A second client, logged in separately as guest, so that the admin session and its DIO
		// state are not touched.
		LiveviewClient guest = new LiveviewClient();
		guest.RegistryEventListener(new EventListener() {
			public void onEventArrival(int eventID, long camID, String description, String auxiliaryCode) {
			}
		});
		// 0 is the login result that this test takes as success for the guest account.
		assertEquals(0, guest.UserLoginServer("guest", "guest", "127.0.0.1", 5150));
		try {
			DIOManager dio = new DIOManager(guest, "127.0.0.1");
			assertEquals("Door Lock", dio.getDODeviceName().get(0));
			// Without the privilege, switching output 0 leaves both the output and its wired input
			// off.
			dio.controlDO(0);
			assertFalse(dio.getDoStatus(0));
			assertFalse(dio.getDiStatus(0));
		} finally {
			guest.DisconnectServer();
		}
	}

	@Test
	public void motionEventsAndMetadataReachTheViews() {
		// Any of the three connected views showing a motion event passes.
		waitUntil("a motion event on a view", new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (int i = 0; i < 3; i++) {
					if ("General Motion(Device)".equals(grid(i).getEventOsd())) {
						return true;
					}
				}
				return false;
			}
		});
		final List<String> lines = Arrays.asList("Transaction start", "Coffee 1 x 2.50", "Croissant 1 x 1.70",
				"Total 4.20", "Cash 5.00", "Change 0.80", "Transaction end");
		final String[] first = new String[1];
		waitUntil("the Cash Desk's register lines, one after another", new BooleanSupplier() {
			public boolean getAsBoolean() {
				Np_MetadataItem item = applet().m_LiveviewClient.m_remoteCamMgr.GetCameraMetadata(grid(2).getCameraId());
				if (item == null) {
					return false;
				}
				// trim also strips trailing NUL characters, since they are below a space, so a
				// padded buffer still matches a listed line.
				String line = new String(item.m_textData).trim();
				// Failing here stops the wait at once if a line is not one of the expected
				// register lines.
				assertTrue(line, lines.contains(line));
				if (first[0] == null) {
					first[0] = line;
				}
				// The wait ends only when a line differs from the first one seen, which shows the
				// lines keep arriving.
				return !line.equals(first[0]);
			}
		});
	}

	@Test
	public void aCameraIsDuplicatedFromTheMenuAndTheCommandAndDeleted() {
		// The new duplicate takes the next index, equal to the count before it was made.
		int grids = applet().m_nuPreview.GetGrids().size();
		call("SelectGridByTreeItem 0");
		// the empty fourth view's menu offers each camera
		JPopupMenu menu = s_page.popup(500, 400);
		s_page.mark();
		// The point (500, 400) lies in the bottom-right quarter of the 640 by 480 page, the empty
		// fourth view. Its items are named as address, camera name and number, joined by
		// underscores.
		press(button(menu, "127.0.0.1_Lobby PTZ_1"));
		s_page.await("javascript:TreeItemStatusChanged(\"" + grids + "\",\"DuplicatePlay\")");
		// The first copy of Lobby PTZ has duplicate ID 2, and the one made by the command gets 3.
		assertEquals("2", s_page.result("GetDuplicateID " + grids));
		assertEquals("Lobby PTZ", s_page.result("GetCameraName " + grids));
		assertSame(grid(grids), applet().m_nuPreview.getView(3).getGrid());

		assertTrue(callAndAwait("SendWebCmd duplicate", "javascript:CameraInfoChanged(").contains((grids + 1) + ",DuplicateDisconnect"));
		assertEquals("3", s_page.result("GetDuplicateID " + (grids + 1)));
		call("SelectGridByTreeItem " + (grids + 1));
		// Two duplicates raised the count to grids + 2; the command removes the selected one and
		// leaves grids + 1.
		call("SendWebCmd deleteDuplicate");
		assertEquals(grids + 1, applet().m_nuPreview.GetGrids().size());

		// the duplicate's own menu deletes it
		press(button(s_page.popup(500, 400), "Delete Camera"));
		// Deleting the first duplicate from its own view's menu brings the count back to where it
		// started and empties view 3.
		waitUntil("the duplicate gone", () -> applet().m_nuPreview.GetGrids().size() == grids);
		assertEquals(null, applet().m_nuPreview.getView(3).getGrid());
	}

	@Test
	public void autoScanCyclesTheCamerasThroughTheView() {
		call("webSetLayout TYPE_1");
		try {
			call("webSetAutoScan 1");
			// a turn comes every two seconds, but not while a frame is being drawn
			Set<Long> shown = new HashSet<Long>();
			// Up to 100 checks 100 ms apart, about 10 s, to see two different cameras pass through
			// the single view.
			for (int i = 0; i < 100 && shown.size() < 2; i++) {
				Grid grid = applet().m_nuPreview.getView(0).getGrid();
				if (grid != null) {
					shown.add(grid.getCameraId());
				}
				sleep(100);
			}
			assertEquals(2, shown.size());

			// a click on the picture ends it, and the page hears so
			s_page.mark();
			// A left click on the picture ends the scan and the page is told so.
			s_page.click(100, 100, InputEvent.BUTTON1_MASK);
			s_page.await("javascript:JavaSetAutoScanStatus(\"false\")");
			assertFalse(applet().m_nuPreview.IsAutoScanning());

			// The autoscan command toggles the scan, so two calls switch it on and then off again.
			call("SendWebCmd autoscan");
			assertTrue(applet().m_nuPreview.IsAutoScanning());
			call("SendWebCmd autoscan");
			assertFalse(applet().m_nuPreview.IsAutoScanning());
		} finally {
			// Restored even on failure, so the later tests still have the four-view layout with
			// the connected cameras.
			call("webSetAutoScan 0");
			call("webSetLayout TYPE_4");
		}
	}

	@Test
	public void fullScreenOpensFromTheCommandAndTheMenuClosesIt() {
		// the full-screen window opens over the program's first window, the page's in the browser
		Assume.assumeTrue("the applet's window is not the first of this JVM", Window.getWindows()[0] == s_page.m_window);
		call("SelectGridByTreeItem 0");
		callAndAwait("SendWebCmd fullscreen", "javascript:AsyncComplete(\"fullscreen\"");
		JFrame full = (JFrame) SwingUtilities.getWindowAncestor(applet());
		assertNotEquals(s_page.m_window, full);
		assertTrue(full.isUndecorated());
		// A capture as wide as the screen shows that the applet now fills the screen.
		assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width, picture(applet()).getWidth());

		press(button(s_page.popup(100, 100), "Toggle Fullscreen"));
		// Back in the page also means the full-screen frame was disposed, so it is no longer
		// displayable.
		waitUntil("back in the page", () -> SwingUtilities.getWindowAncestor(applet()) == s_page.m_window && !full.isDisplayable());

		press(button(s_page.popup(100, 100), "Toggle Fullscreen"));
		waitUntil("full screen from the menu", () -> SwingUtilities.getWindowAncestor(applet()) != s_page.m_window);
		press(button(s_page.popup(100, 100), "Toggle Fullscreen"));
		waitUntil("back in the page again", () -> SwingUtilities.getWindowAncestor(applet()) == s_page.m_window);
	}

	/** The texts of the menu's items, in order. */
	private static List<String> items(JPopupMenu menu) {
		// Only buttons and menus are taken, so separators don't show up in the list.
		List<String> texts = new ArrayList<String>();
		for (Component each : menu.getComponents()) {
			if (each instanceof AbstractButton) {
				texts.add(((AbstractButton) each).getText());
			}
		}
		return texts;
	}

	@Test
	public void aViewsMenuOffersTheToolsItsCameraAllows() {
		call("SelectGridByTreeItem 1");
		// The point (400, 100) lies in the top-right view of the 640 by 480 four-view layout,
		// which shows Parking Lot.
		final JPopupMenu running = s_page.popup(400, 100);
		assertEquals(Arrays.asList("Enable Digital PTZ", "Enable Audio", "Snapshot", "Stream Profile", "Toggle Fullscreen"), items(running));
		javax.swing.JMenu profiles = (javax.swing.JMenu) button(running, "Stream Profile");
		assertEquals(2, profiles.getItemCount());
		assertEquals("LOW", profiles.getItem(1).getText());
		// The menu is hidden before the next one opens, so the lookups can't find its items.
		onEdt(() -> running.setVisible(false));

		// a stopped camera's view offers no picture tools
		call("SendWebCmd stop");
		try {
			final JPopupMenu stopped = s_page.popup(400, 100);
			assertEquals(Arrays.asList("Stream Profile", "Toggle Fullscreen"), items(stopped));
			onEdt(() -> stopped.setVisible(false));
		} finally {
			// Plays the camera again and waits until it runs, so later tests find Parking Lot
			// playing.
			call("SendWebCmd play");
			waitUntil("Parking Lot playing again", () -> grid(1).getStatus() == GridStatus.RUNNING);
		}
	}
}
