/*
 * Drives the playback applet end to end from the test side. Most tests make page calls through the
 * harness's Page, wait for the javascript callbacks the applet sends back, and work the Swing
 * dialogs it opens by finding their components and pressing buttons or setting values on the event
 * thread. Shared helpers log in, open the search dialog on yesterday, choose cameras and a period,
 * and start playback, so playback, backup and export tests always search first. Results are read
 * from applet fields, from pixels of the applet's shared image or of the timeline's painted rows,
 * and from files written to temporary folders. setUp builds a fresh Page for each test, and
 * tearDown leaves it with the applet's timer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dalvatia.ui.BackupDialog;
import com.dalvatia.ui.BackupProgressDialog;
import com.dalvatia.ui.MetadataSearchDialog;
import com.dalvatia.ui.RecordSelectDialog;
import com.dalvatia.ui.VideoExportDialog;
import com.michaelbaranov.microba.calendar.CalendarPane;

import galdabex.CameraRecordInfo;
import galdabex.GaldaBex;
import galdabex.RecordDataPanel;
import galdabex.TimeLinePanel;

/**
 * The playback jobs as the page calls them on PBApplet in the host example, against the recorder
 * stand-in, with the dialogs driven through their components. The stand-in records cameras 0
 * (Lobby PTZ) and 1 (Parking Lot) all day, camera 2 (Cash Desk) from 08:00 to 20:00 and camera 3
 * (Warehouse) in short clips, among them 03:20-03:25 and 11:00-11:45 yesterday.
 */
public class PBAppletTest extends AppletHarness {
	/**
	 * JUnit 4 makes a new instance of the class for each test method, so every test starts with
	 * its own applet and no state carries over.
	 */
	private PBApplet m_applet = new PBApplet();
	private Page m_page;

	@Before
	public void setUp() {
		// The 640 by 480 size is the one viewRect assumes when it places the views.
		m_page = new Page(m_applet, 640, 480);
	}

	@After
	public void tearDown() {
		// Leaving the page with the applet's timer ends the search manager's timer thread, as the
		// timer test checks, so threads do not pile up across tests.
		m_page.leave(m_applet.m_timer);
	}

	/**
	 * Counts back one calendar day from now in the default time zone, so month and year boundaries
	 * are handled by Calendar. Seconds and milliseconds are zeroed so the result compares equal to
	 * whole-minute Dates the manager stores, for example yesterdayAt(8, 0) against
	 * m_dtSelectStart.
	 */
	static Date yesterdayAt(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	static boolean sameDay(Date a, Date b) {
		// Uses the manager's own day comparison, so the waits agree with how the applet itself
		// decides that two Dates fall on one day.
		return DateTimeSearchMgr.theSameDay(a, b);
	}

	/** Opens the search dialog on yesterday, the day before the last recorded one. */
	private GaldaBex openSearchOnYesterday() {
		// The dialog opens on the last recorded day, so one press of previous moves it to
		// yesterday. The change is waited for rather than asserted at once, because the calendar
		// is not assumed to update synchronously with the press.
		m_page.call("SendWebCmd search");
		final GaldaBex dialog = window(GaldaBex.class);
		final CalendarPane calendar = find(dialog, CalendarPane.class).get(0);
		press(button(dialog, GaldaBex.ACTION_PREVIOUS));
		waitUntil("yesterday", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return sameDay(calendar.getDate(), yesterdayAt(0, 0));
			}
		});
		return dialog;
	}

	/** Clicks the cameras' names on the timeline and types the period into the spinners. */
	private void choose(GaldaBex dialog, final Date start, final Date end, int... cameras) {
		// Camera n is clicked through the nth JLabel under the timeline, so the labels' order must
		// follow the camera order.
		final TimeLinePanel timeline = find(dialog, TimeLinePanel.class).get(0);
		for (final int camera : cameras) {
			// found and clicked in one go, as the dialog may still be refilling the timeline
			onEdt(new Runnable() {
				public void run() {
					JLabel name = find(timeline, JLabel.class).get(camera);
					// Click count 1 at (5, 5) with no modifiers; dispatching on the event thread
					// runs the label's mouse listeners before onEdt returns.
					name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
				}
			});
		}
		final java.util.List<JSpinner> spinners = find(dialog, JSpinner.class);
		// The first two spinners take the start and the last two the end, each pair given the same
		// Date, and all four are set in one event-thread task.
		onEdt(new Runnable() {
			public void run() {
				spinners.get(0).setValue(start);
				spinners.get(1).setValue(start);
				spinners.get(2).setValue(end);
				spinners.get(3).setValue(end);
			}
		});
	}

	/**
	 * A login is made only when no search manager exists yet, since the manager is null until a
	 * login succeeds. The wait on AsyncComplete("search", 0) holds the test until the applet
	 * reports the search dialog closed.
	 */
	private void playYesterday(Date start, Date end, int... cameras) {
		if (m_applet.m_DateTimeSearchMgr == null) {
			m_page.login();
		}
		GaldaBex dialog = openSearchOnYesterday();
		choose(dialog, start, end, cameras);
		press(button(dialog, "OK"));
		m_page.await("javascript:AsyncComplete(\"search\", 0)");
	}

	/** How many pixels of the colour the timeline draws in the camera's row. */
	private static int colored(TimeLinePanel timeline, int camera, Color color) {
		// The record panel is painted into an offscreen RGB image on the event thread, and pixels
		// are then counted in the camera's row only. Row height is the preferred height divided by
		// the camera count: if the preferred height were 160 with 4 cameras, rows would be 40
		// pixels and camera 2 would cover y 80 to 119.
		final RecordDataPanel panel = find(timeline, RecordDataPanel.class).get(0);
		final BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(new Runnable() {
			public void run() {
				panel.paint(image.getGraphics());
			}
		});
		int rowHeight = panel.getPreferredSize().height / timeline.getCameraCount();
		int count = 0;
		for (int y = camera * rowHeight; y < (camera + 1) * rowHeight; y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// An exact match: TYPE_INT_RGB pixels read back with full alpha, as an opaque
				// Color's getRGB does, so only the same colour counts.
				if (image.getRGB(x, y) == color.getRGB()) {
					count++;
				}
			}
		}
		return count;
	}

	/** Whether the applet shows a picture in the middle of the view. */
	private boolean viewShowsPicture(int view, int views) {
		Rectangle rect = viewRect(view, views);
		// Alpha is masked off, so any non-black pixel at the view's centre counts as a picture,
		// and a black centre counts as none.
		return (shown(rect.x + rect.width / 2, rect.y + rect.height / 2) & 0xffffff) != 0;
	}

	/** The colour of the frame the applet draws around the view, at its left edge. */
	private int frameColor(int view, int views) {
		Rectangle rect = viewRect(view, views);
		// The point is taken 100 pixels below the view's top, on its left edge, where the frame is
		// drawn.
		return shown(rect.x, rect.y + 100);
	}

	/** Where the applet shows the view of so many views. */
	private static Rectangle viewRect(int view, int views) {
		// Views sit in a square grid with ceil(sqrt(views)) columns and as many rows over the 640
		// by 480 area. With 2 views there are 2 columns, so view 1 is at (320, 0), 320 by 240;
		// with 1 view, view 0 fills the whole area.
		int columns = (int) Math.ceil(Math.sqrt(views));
		return new Rectangle((view % columns) * 640 / columns, (view / columns) * 480 / columns, 640 / columns, 480 / columns);
	}

	/** The colour the applet shows at the point. */
	private int shown(int x, int y) {
		// The read holds PBApplet.m_imageLock, so it does not interleave with applet code that
		// synchronizes on the same lock around m_image.
		synchronized (PBApplet.m_imageLock) {
			return ((BufferedImage) m_applet.m_image).getRGB(x, y);
		}
	}

	/**
	 * Answers whichever option pane is currently shown by pressing the button with the given text.
	 */
	private static void answerOptionPane(String answer) {
		JOptionPane pane = shown(JOptionPane.class);
		press(button(pane, answer));
	}

	@Test
	public void loginWithWrongPasswordFailsThenRightAccountLogsIn() {
		// A wrong password must bring the failure callback and leave the search manager unset.
		m_page.call("UserLoginServer admin wrong");
		m_page.await("javascript:LoginUserFailure()");
		assertNull(m_applet.m_DateTimeSearchMgr);

		m_page.login();
		assertNotNull(m_applet.m_DateTimeSearchMgr);
		// Camera 0's name shows that the client holds the recorder's camera list after the login.
		assertEquals("Lobby PTZ", m_applet.m_PlaybackClient.GetCamName(0));
	}

	/** The thread named as a java.util.Timer's that has started since before. */
	private static Thread timerThreadSince(Set<Thread> before) {
		// java.util.Timer names its threads "Timer-" plus a number, so a thread with that prefix
		// not in the earlier snapshot is one started since. If several qualify, the first one the
		// map yields is returned.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				return thread;
			}
		}
		throw new AssertionError("no new timer thread");
	}

	@Test
	public void theSearchManagersTimerEndsWhenALoginReplacesItAndWhenThePageIsLeft() throws Exception {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		m_page.login();
		Thread first = timerThreadSince(before);
		// The first timer joins the snapshot so the next search finds the second login's timer and
		// not the first again.
		before.add(first);
		m_page.login();
		Thread second = timerThreadSince(before);

		// Joining with a timeout and then checking isAlive makes a timer that never ends fail the
		// test rather than hang it.
		first.join(TIMEOUT_MS);
		assertFalse(first.isAlive());
		m_page.leave(m_applet.m_timer);
		second.join(TIMEOUT_MS);
		assertFalse(second.isAlive());
	}

	@Test
	public void searchDialogShowsTheDaysRecordsScheduleEventsAndPreview() {
		m_page.login();
		final GaldaBex dialog = openSearchOnYesterday();
		final CalendarPane calendar = find(dialog, CalendarPane.class).get(0);
		final TimeLinePanel timeline = find(dialog, TimeLinePanel.class).get(0);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		// The calendar's holiday policy marks days that have records: yesterday has them, and four
		// days before today has none.
		assertTrue(calendar.getHolidayPolicy().isHolliday(calendar, day));
		day.add(Calendar.DATE, -3);
		assertFalse(calendar.getHolidayPolicy().isHolliday(calendar, day));
		assertEquals(4, timeline.getCameraCount());
		// Red pixels in camera 0's row before events are shown; the device motion wait below needs
		// more than this count.
		final int records = colored(timeline, 0, Color.RED);
		assertTrue(records > 0);

		press(button(dialog, "Show Recording Schedule"));
		waitUntil("event schedule of Cash Desk", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Polls until the Cash Desk's row shows the colour of the record-on-event
				// schedule.
				return colored(timeline, 2, timeline.getScheduleColor(CameraRecordInfo.ScheduleType.OP_RECORD_ON_EVENT)) > 0;
			}
		});
		press(button(dialog, "Show Event Log"));
		final JTable events = find(dialog, JTable.class).get(0);
		onEdt(new Runnable() {
			public void run() {
				// Row 1's check box in column 0 is put into editing, painted twice with its width
				// checked unchanged, and then clicked to toggle that row's event type.
				events.setRowSelectionInterval(1, 1);
				events.editCellAt(1, 0);
				JCheckBox box = (JCheckBox) events.getEditorComponent();
				// painting it again and again leaves its width as the cell's
				int width = box.getWidth();
				box.paint(new BufferedImage(width, box.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
				box.paint(new BufferedImage(width, box.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
				assertEquals(width, box.getWidth());
				box.doClick();
			}
		});
		// the recorder is a NAS: its device motion events are drawn in red, as its records are
		waitUntil("device motion events", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Since these events share the records' red, they can only show up as more red
				// pixels than the records alone gave.
				return colored(timeline, 0, timeline.getEventColor(CameraRecordInfo.EventType.GENERAL_MOTION_DEVICE)) > records;
			}
		});

		// Moving to today, refreshing and moving back shows the dialog can return to yesterday's
		// data after a refresh.
		press(button(dialog, GaldaBex.ACTION_NEXT));
		waitUntil("today", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return sameDay(calendar.getDate(), new Date());
			}
		});
		press(button(dialog, GaldaBex.ACTION_REFRESH));
		press(button(dialog, GaldaBex.ACTION_PREVIOUS));
		waitUntil("yesterday again", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return sameDay(calendar.getDate(), yesterdayAt(0, 0));
			}
		});

		// Choosing 10:00 to 10:05 on the Lobby and pressing Set should show a visible label
		// starting with "10:0" as the preview's time.
		choose(dialog, yesterdayAt(10, 0), yesterdayAt(10, 5), 0);
		press(button(dialog, "Set"));
		waitUntil("the preview's time", new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (JLabel label : find(dialog, JLabel.class)) {
					if (label.isVisible() && label.getText() != null && label.getText().startsWith("10:0")) {
						return true;
					}
				}
				return false;
			}
		});
		// Cancelling the search dialog still brings AsyncComplete("search", 0), the same callback
		// as OK.
		press(button(dialog, "Cancel"));
		m_page.await("javascript:AsyncComplete(\"search\", 0)");
	}

	@Test
	public void aPeriodDraggedOnOneCameraIsTheOneACameraAddedAfterPlays() {
		m_page.login();
		GaldaBex dialog = openSearchOnYesterday();
		final TimeLinePanel timeline = find(dialog, TimeLinePanel.class).get(0);
		final RecordDataPanel panel = find(timeline, RecordDataPanel.class).get(0);
		// 06:00 to 10:00 on the Cash Desk's row, which it records from 08:00; then the Warehouse's name
		onEdt(new Runnable() {
			public void run() {
				// Press, drag and release run in one event-thread task, so no other event comes
				// between them; y 50 falls in the Cash Desk's row as the comment above states.
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 185, 50, 1, false));
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, 305, 50, 1, false));
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 305, 50, 1, false));
				JLabel name = find(timeline, JLabel.class).get(3);
				// Label 3 is the Warehouse's name, clicked after the drag so it is added to the
				// period already chosen.
				name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			}
		});
		press(button(dialog, "OK"));
		m_page.await("javascript:AsyncComplete(\"search\", 0)");
		// Only the dragged and the added cameras are selected, and both start at 08:00, not 06:00,
		// because the dragged start moved to the Cash Desk's first recorded time; the added camera
		// also takes the 10:00 end.
		assertEquals("[false, false, true, true]", Arrays.toString(m_applet.m_DateTimeSearchMgr.m_abCamSelected));
		assertEquals(yesterdayAt(8, 0), m_applet.m_DateTimeSearchMgr.m_dtSelectStart[2]);
		assertEquals(yesterdayAt(8, 0), m_applet.m_DateTimeSearchMgr.m_dtSelectStart[3]);
		assertEquals(yesterdayAt(10, 0), m_applet.m_DateTimeSearchMgr.m_dtSelectEnd[3]);
	}

	@Test
	public void chosenCamerasPlayInTheAppletWithTheRecordPickedWhereThereAreSeveral() {
		m_page.login();
		GaldaBex dialog = openSearchOnYesterday();
		// Between 03:00 and 12:00 the Warehouse has two clips, 03:20 to 03:25 and 11:00 to 11:45,
		// so Set opens a pick of two records, and the second picked is the 11:00 one.
		choose(dialog, yesterdayAt(3, 0), yesterdayAt(12, 0), 0, 3);
		press(button(dialog, "Set"));
		RecordSelectDialog pick = window(RecordSelectDialog.class);
		assertEquals(2, find(pick, JRadioButton.class).size());
		press(find(pick, JRadioButton.class).get(1));
		press(button(pick, "OK"));
		press(button(dialog, "OK"));
		m_page.await("javascript:AsyncComplete(\"search\", 0)");

		// After the pick only one sequenced record is kept, and it starts at hour 11.
		com.ralleto.sdk.NpSequencedRecord[] records = m_applet.m_DateTimeSearchMgr.getSequencedRecord();
		assertEquals(1, records.length);
		assertEquals(11, records[0].m_start.m_hour);
		waitUntil("the Lobby's picture", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return viewShowsPicture(0, 2);
			}
		});
		// 03:22 is in the Warehouse's other record, which was not picked
		m_page.call("SliderPosChanged TRACKBAR_TIMELINE 41");
		// A wait cannot prove that a picture stays absent, so the test sleeps and then asserts the
		// Warehouse's view is still black.
		sleep(1500);
		assertFalse(viewShowsPicture(1, 2));
		m_page.call("SliderPosChanged TRACKBAR_TIMELINE 900");
		waitUntil("the Warehouse's picture at 11:06", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return viewShowsPicture(1, 2);
			}
		});
	}

	@Test
	public void theRecordPickScrollsToRecordsBelowItsArea() {
		// Built straight on the page's window, with no login, from 20 default records, and packed
		// on the event thread.
		final RecordSelectDialog pick = new RecordSelectDialog(m_page.m_window);
		final java.util.List<com.ralleto.sdk.NpSequencedRecord> records = new java.util.ArrayList<com.ralleto.sdk.NpSequencedRecord>();
		for (int i = 0; i < 20; i++) {
			records.add(new com.ralleto.sdk.NpSequencedRecord());
		}
		onEdt(() -> {
			pick.addCameraRecord("Warehouse", records);
			pick.pack();
		});
		JRadioButton last = find(pick, JRadioButton.class).get(19);
		// The twentieth radio button must lie wholly inside its parent's height, so a list taller
		// than the dialog's area is still reachable.
		assertTrue(last.getY() + last.getHeight() <= last.getParent().getHeight());
		pick.dispose();
	}

	@Test
	public void playPauseStepJumpSpeedAndSeekFollowedByTheSliderAndStatus() {
		// Only the Warehouse plays, so its two clips are the records that next and previous move
		// between.
		playYesterday(yesterdayAt(3, 0), yesterdayAt(12, 0), 3);
		final PlaybackClient client = m_applet.m_PlaybackClient;
		final SDKHandle player = m_applet.m_playerHandle;
		// Holds until a status line shows 03:2x, so playback is in the 03:20 clip before any
		// command.
		m_page.awaitHolding("javascript:UpdateStatusWnd(", " 03:2");

		m_page.call("SendWebCmd next");
		waitUntil("the next record", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return client.GetCurrentTime(player).getTime() >= yesterdayAt(11, 0).getTime();
			}
		});
		// from 11:30 back to the start of the record playing
		m_page.call("SliderPosChanged TRACKBAR_TIMELINE 944");
		m_page.call("SendWebCmd previous");
		waitUntil("the record's start", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return client.GetCurrentTime(player).before(yesterdayAt(11, 1));
			}
		});

		// Pausing is checked through the player state; a step forward moves the time on, and a
		// step backward returns it exactly to the paused time.
		m_page.call("SendWebCmd pause");
		Np_PlayerState state = new Np_PlayerState();
		client.GetPlayerState(player, state);
		assertEquals(Np_PlayerState.PAUSED, state.state);
		long paused = client.GetCurrentTime(player).getTime();
		m_page.call("SendWebCmd stepforward");
		assertTrue(client.GetCurrentTime(player).getTime() > paused);
		m_page.call("SendWebCmd stepbackward");
		assertEquals(paused, client.GetCurrentTime(player).getTime());
		m_page.call("SendWebCmd play");

		// Each faster doubles the speed: 1x, 2x, 4x. The three slower commands below halve it: 4x,
		// 2x, 1x, 0.5x.
		m_page.call("SendWebCmd faster");
		m_page.call("SendWebCmd faster");
		assertEquals(4f, client.GetPlaySpeed(player), 0f);
		m_page.awaitHolding("javascript:UpdateStatusWnd(", "\"4x\")");
		m_page.call("SendWebCmd slower");
		m_page.call("SendWebCmd slower");
		m_page.call("SendWebCmd slower");
		assertEquals(0.5f, client.GetPlaySpeed(player), 0f);

		m_page.call("SliderPosChanged TRACKBAR_TIMELINE 500");
		m_page.mark();
		String slider = m_page.await("javascript:UpdateSliderPos(\"TRACKBAR_TIMELINE\", ");
		// Non-digits become spaces, so a reply such as UpdateSliderPos("TRACKBAR_TIMELINE", 503)
		// reduces to "503". The range up to 510 allows for playback moving on after the seek.
		int position = Integer.parseInt(slider.replaceAll("\\D+", " ").trim());
		assertTrue(slider, position >= 500 && position < 510);
		m_page.awaitHolding("javascript:UpdateStatusWnd(", " 07:3");
	}

	@Test
	public void theSelectedCameraIsFramedAtOnceAndOnlyItsSoundIsPlayed() {
		// the sound output of the tests, which every machine has
		System.setProperty("javax.sound.sampled.SourceDataLine", "SoundOutput");
		// The Lobby and the Cash Desk both record at 10:00; their sound is told apart by sample
		// rate, 8000 for the Lobby and 16000 for the Cash Desk, and none is written until the
		// audio command.
		playYesterday(yesterdayAt(10, 0), yesterdayAt(10, 5), 0, 2);
		waitUntil("the Cash Desk's picture", () -> viewShowsPicture(1, 2));
		assertEquals(0, SoundOutput.written(8000) + SoundOutput.written(16000));
		m_page.call("SendWebCmd audio");
		waitUntil("Lobby PTZ's sound", () -> SoundOutput.written(8000) > 0);
		assertEquals(0, SoundOutput.written(16000));

		m_page.call("SendWebCmd pause");
		sleep(500);
		// Selecting tree item 2 while paused moves the red frame to view 1 at once, with no wait,
		// and leaves view 0 framed in white.
		m_page.call("SelectCameraByTreeItemID 2");
		assertEquals(Color.WHITE.getRGB(), frameColor(0, 2));
		assertEquals(Color.RED.getRGB(), frameColor(1, 2));

		// Once the Cash Desk is selected only its sound plays, so the Lobby's count must stop
		// where it was.
		long lobby = SoundOutput.written(8000);
		m_page.call("SendWebCmd play");
		waitUntil("the Cash Desk's sound", () -> SoundOutput.written(16000) > 0);
		sleep(500);
		assertEquals(lobby, SoundOutput.written(8000));
		m_page.call("SendWebCmd audio");
		// The audio command turns sound off; after a 200 ms settle the Cash Desk's count must not
		// grow over the next half second.
		sleep(200);
		long cash_desk = SoundOutput.written(16000);
		sleep(500);
		assertEquals(cash_desk, SoundOutput.written(16000));
	}

	@Test
	public void snapshotIsSavedWithItsWatermark() throws Exception {
		playYesterday(yesterdayAt(10, 0), yesterdayAt(10, 5), 0);
		waitUntil("a picture", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return viewShowsPicture(0, 1);
			}
		});
		// A fresh temporary folder keeps the snapshot apart from other runs, and the file chooser
		// is filled and approved on the event thread.
		final File file = new File(Files.createTempDirectory("snapshot").toFile(), "lobby.jpg");
		m_page.call("SendWebCmd saveimage");
		final JFileChooser chooser = shown(JFileChooser.class);
		onEdt(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		m_page.await("javascript:AsyncComplete(\"saveimage\", 0)");
		BufferedImage image = ImageIO.read(file);
		// The saved picture is 800 pixels wide, which differs from the 320 by 240 view it was
		// shown in.
		assertEquals(800, image.getWidth());
		// the watermark's white text at the bottom left
		int white = 0;
		for (int y = image.getHeight() * 3 / 4; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth() / 2; x++) {
				// The packed RGB value is compared as one number, so a pixel passes when its value
				// is above 0xf0f0f0; pure white 0xffffff does.
				if ((image.getRGB(x, y) & 0xffffff) > 0xf0f0f0) {
					white++;
				}
			}
		}
		assertTrue(white > 50);
	}

	@Test
	public void metadataSearchByKeywordAndExpressionFilteredAndPreviewed() {
		m_page.login();
		final GaldaBex dialog = openSearchOnYesterday();
		press(button(dialog, GaldaBex.ACTION_METADATA_SEARCH));
		final MetadataSearchDialog search = window(MetadataSearchDialog.class);
		final java.util.List<JSpinner> spinners = find(search, JSpinner.class);
		// The keyword field is the last text field, and the results are in the dialog's second
		// table.
		final JTextField keyword = find(search, JTextField.class).get(find(search, JTextField.class).size() - 1);
		final JTable transactions = find(search, JTable.class).get(1);
		onEdt(new Runnable() {
			public void run() {
				spinners.get(0).setValue(yesterdayAt(7, 0));
				spinners.get(1).setValue(yesterdayAt(7, 0));
				spinners.get(2).setValue(yesterdayAt(9, 0));
				spinners.get(3).setValue(yesterdayAt(9, 0));
				keyword.setText("card 1041");
			}
		});
		press(button(search, "Search"));
		// Card 1041 at 07:30, 08:00, 08:30 and 09:00
		waitRows(transactions, 4);
		onEdt(new Runnable() {
			public void run() {
				keyword.setText("Plate [A-Z]{2} 987");
			}
		});
		// The two-letter pattern counts only with the regular expression option, giving 6 plate
		// rows.
		press(button(search, "Using regular expression"));
		press(button(search, "Search"));
		// Transactions at 08:05 plus 4 minutes each run to transaction 14 at 08:57, all inside
		// 07:00 to 09:00, hence 14 rows.
		waitRows(transactions, 6);
		// Cash Desk's transactions 1 to 14, from 08:05 every 4 minutes; within them 10 to 14
		onEdt(new Runnable() {
			public void run() {
				keyword.setText("Transaction");
			}
		});
		press(button(search, "Using regular expression"));
		press(button(search, "Search"));
		waitRows(transactions, 14);
		onEdt(new Runnable() {
			public void run() {
				keyword.setText("Transaction 1\\d");
			}
		});
		press(button(search, "Search within result"));
		press(button(search, "Search"));
		// as plain text no transaction holds it
		waitRows(transactions, 0);
		onEdt(() -> keyword.setText("Transaction"));
		press(button(search, "Search"));
		waitRows(transactions, 14);
		// In Java source "Transaction 1\\d" is the pattern Transaction 1\d, which as an expression
		// matches transactions 10 to 14, the 5 rows expected.
		onEdt(() -> keyword.setText("Transaction 1\\d"));
		press(button(search, "Using regular expression"));
		press(button(search, "Search within result"));
		press(button(search, "Search"));
		waitRows(transactions, 5);
		onEdt(new Runnable() {
			public void run() {
				// The first row is ticked in its check column and selected, which fills the
				// 320-pixel-wide preview label.
				transactions.setValueAt(Boolean.TRUE, 0, 0);
				transactions.setRowSelectionInterval(0, 0);
			}
		});
		final BufferedImage preview = (BufferedImage) ((javax.swing.ImageIcon) find(search, JLabel.class).stream()
				.filter(l -> l.getIcon() instanceof javax.swing.ImageIcon && ((javax.swing.ImageIcon) l.getIcon()).getIconWidth() == 320)
				.findFirst().get().getIcon()).getImage();
		waitUntil("the preview picture", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Polls the preview image's pixel at (160, 110) until it is no longer black.
				return (preview.getRGB(160, 110) & 0xffffff) != 0;
			}
		});
		press(button(search, "OK"));
		waitUntil("the found period set in the search dialog", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// OK writes the found period back into the search dialog, with its second spinner
				// holding 08:40.
				return ((Date) find(dialog, JSpinner.class).get(1).getValue()).equals(yesterdayAt(8, 40));
			}
		});
	}

	/**
	 * Polls until the table has exactly the given number of rows, so a count that overshoots is
	 * not accepted.
	 */
	private static void waitRows(final JTable table, final int rows) {
		waitUntil(rows + " rows", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return table.getRowCount() == rows;
			}
		});
	}

	/** Backs up the period played last into a new folder, through the backup dialog, with the event and metadata logs when asked. */
	private BackupProgressDialog startBackup(final File folder, final boolean logs) {
		m_page.call("SendWebCmd backup");
		final BackupDialog dialog = window(BackupDialog.class);
		// The destination is the backup dialog's last text field; the log boxes are clicked only
		// when logs are asked for.
		final JTextField path = find(dialog, JTextField.class).get(find(dialog, JTextField.class).size() - 1);
		onEdt(new Runnable() {
			public void run() {
				path.setText(folder.getAbsolutePath());
				if (logs) {
					button(dialog, "Backup Event Log").doClick();
					button(dialog, "Backup Metadata Transaction").doClick();
				}
			}
		});
		press(button(dialog, "OK"));
		return window(BackupProgressDialog.class);
	}

	@Test
	public void backupShowsSizeAndProgressTakesTheLogsAskedForAndIsPausedResumedAndAborted() throws Exception {
		// Parking Lot and Cash Desk, 10:00 to 10:10, give the two videos, and the two logs come
		// when asked.
		playYesterday(yesterdayAt(10, 0), yesterdayAt(10, 10), 1, 2);
		m_page.call("SendWebCmd backup");
		BackupDialog dialog = window(BackupDialog.class);
		press(button(dialog, "Calculate Size"));
		JOptionPane size = shown(JOptionPane.class);
		assertTrue(String.valueOf(size.getMessage()).startsWith("Minimal disk space required:"));
		press(button(size, "OK"));
		press(button(dialog, "Cancel"));
		// Cancelling the dialog after the size check reports AsyncComplete("backup", 4), not 0.
		m_page.await("javascript:AsyncComplete(\"backup\", 4)");

		File done = new File(Files.createTempDirectory("backup").toFile(), "backup");
		// The parent folder is given, and the backup writes into a "backup" folder inside it,
		// which done points at.
		JTable items = find(startBackup(done.getParentFile(), true), JTable.class).get(0);
		answerOptionPane("OK");
		m_page.await("javascript:AsyncComplete(\"backup\", 0)");
		assertEquals(4, items.getRowCount());
		for (int row = 0; row < 4; row++) {
			assertEquals("Done", items.getValueAt(row, 2));
		}
		String[] files = done.list();
		Arrays.sort(files);
		// %<t reuses the previous argument, so one Date gives year, month and day, followed by the
		// literal -100000.
		String day = String.format("%tY%<tm%<td-100000", yesterdayAt(0, 0));
		// Sorted names put the two videos first, then EventLog and MetadataLog, which is why
		// files[2] and files[3] are read below. The videos carry camera numbers counted from 1.
		assertEquals("[CAM2_Parking_Lot_" + day + ".avi, CAM3_Cash_Desk_" + day + ".avi, EventLog_" + day + ".txt, MetadataLog_" + day + ".txt]",
				Arrays.toString(files));
		// the entries of the data file from 10:00 to 10:10, in time order
		String date = String.format("%tF ", yesterdayAt(0, 0));
		assertEquals(Arrays.asList(date + "10:00:00\tCash Desk\t1", date + "10:00:00\tParking Lot\t1"),
				Files.readAllLines(new File(done, files[2]).toPath()));
		String card = "|Coffee 2 x 2.50|Total 5.00|Card 5.00";
		assertEquals(Arrays.asList(date + "10:01:00\tFront POS\tTransaction 30" + card, date + "10:05:00\tFront POS\tTransaction 31" + card,
				date + "10:05:00\tGate LPR\tPlate XY 987 ZT in", date + "10:09:00\tFront POS\tTransaction 32" + card),
				Files.readAllLines(new File(done, files[3]).toPath()));

		// A whole day of the Lobby makes a backup long enough to pause, resume and cancel while it
		// runs.
		playYesterday(yesterdayAt(0, 0), yesterdayAt(23, 0), 0);
		File aborted = Files.createTempDirectory("backup").toFile();
		BackupProgressDialog progress = startBackup(aborted, false);
		final AbstractButton pause = button(progress, "Pause");
		press(pause);
		// The Pause button's text switches to Resume while paused and back after resuming.
		waitUntil("resume offered", () -> "Resume".equals(pause.getText()));
		press(pause);
		waitUntil("pause offered", () -> "Pause".equals(pause.getText()));
		press(button(progress, "Canceled"));
		answerOptionPane("Yes");
		m_page.await("javascript:AsyncComplete(\"backup\", 0)");
		// Cancelling after the confirmation leaves the backup folder created but empty.
		assertEquals(0, new File(aborted, "backup").list().length);
	}

	private void startExport(final File file) {
		m_page.call("SendWebCmd export");
		VideoExportDialog dialog = window(VideoExportDialog.class);
		// The export path is the dialog's first text field, set on the event thread before OK.
		final JTextField path = find(dialog, JTextField.class).get(0);
		onEdt(new Runnable() {
			public void run() {
				path.setText(file.getAbsolutePath());
			}
		});
		press(button(dialog, "OK"));
	}

	/** The first picture of a Motion-JPEG AVI file. */
	private static BufferedImage firstFrame(File file) throws Exception {
		// Scans for the first 0xFF 0xD8 pair, the JPEG start-of-image marker, and decodes from
		// that point. An AssertionError is thrown when the file holds no such pair.
		byte[] bytes = Files.readAllBytes(file.toPath());
		for (int i = 0; i + 1 < bytes.length; i++) {
			if ((bytes[i] & 0xff) == 0xff && (bytes[i + 1] & 0xff) == 0xd8) {
				return ImageIO.read(new java.io.ByteArrayInputStream(bytes, i, bytes.length - i));
			}
		}
		throw new AssertionError("no picture in " + file);
	}

	@Test
	public void exportWritesTheVideoWithOsdAndMetadataAndCanBeCancelled() throws Exception {
		playYesterday(yesterdayAt(10, 0), yesterdayAt(10, 1), 0);
		File file = new File(Files.createTempDirectory("export").toFile(), "lobby.avi");
		startExport(file);
		m_page.await("javascript:AsyncComplete(\"export\", 0)");
		BufferedImage frame = firstFrame(file);
		// the date and time and the camera in yellow, then the card reader's 10:00 entry
		assertTrue(count(frame, new Rectangle(0, 0, frame.getWidth(), 60), Color.YELLOW, 59) > 30);
		assertTrue(count(frame, new Rectangle(0, 30, frame.getWidth(), 90), Color.decode("#F8F8D4"), 29) > 30);

		// A whole day's export lasts long enough for its progress pane to be cancelled, which
		// reports AsyncComplete("export", 4).
		playYesterday(yesterdayAt(0, 0), yesterdayAt(23, 0), 0);
		startExport(new File(file.getParentFile(), "day.avi"));
		JOptionPane progress = shown(JOptionPane.class);
		press(button(progress, "Cancel"));
		m_page.await("javascript:AsyncComplete(\"export\", 4)");
	}
}
