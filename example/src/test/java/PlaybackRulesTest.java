import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dalvatia.util.FunctionSwitchHandler;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpSequencedRecord;

/**
 * The rules the playback jobs rest on, through PlaybackClient connected to the recorder stand-in:
 * the UI timer before a player is set and while paused, the two meanings of a camera ID, and the
 * period search of DateTimeSearchMgr. Yesterday the stand-in's camera 0 recorded all day and
 * camera 3 from 03:20 to 03:25 and from 11:00 to 11:45.
 */
public class PlaybackRulesTest {

	private PlaybackClient m_client;
	private SDKHandle m_player = new SDKHandle();

	@Before
	public void setUp() {
		FunctionSwitchHandler.loadConfig("config.xml", "PB");
		m_client = new PlaybackClient();
		// Any return code other than 0 fails the test before it runs.
		assertEquals(0, m_client.Create_Handle("admin", "admin", "127.0.0.1", 5150));
		assertEquals(0, m_client.CreatePlayer(m_player));
	}

	@After
	public void tearDown() {
		// The player goes first because it was created on the handle that Destroy_Handle releases.
		m_client.DestroyPlaye(m_player);
		m_client.Destroy_Handle();
	}

	private static Date yesterdayAt(int hour, int minute) {
		// Delegates to PBAppletTest, so both test classes compute yesterday's times the same way.
		return PBAppletTest.yesterdayAt(hour, minute);
	}

	/** Connects as a live viewer, where camera IDs are positions in the device list. */
	private void connectAsLiveViewer() throws Exception {
		// Drops the playback connection and its player before connecting again.
		tearDown();
		Method connect = PlaybackClient.class.getDeclaredMethod("Create_Handle_Java", int.class, String.class, String.class, String.class, long.class);
		connect.setAccessible(true);
		// The first argument 1 selects the live viewer login, and the port is passed as 5150L to
		// match the long parameter.
		assertEquals(0, connect.invoke(m_client, 1, "admin", "admin", "127.0.0.1", 5150L));
		// Later calls read m_handle, so without this copy they would still use the handle
		// destroyed above.
		m_client.m_handle = m_client._handle;
		assertEquals(0, m_client.CreatePlayer(m_player));
	}

	@Test
	public void uiTimerSetsTheVolumeOnceAndClearsTheStatusWhileNothingIsOpen() {
		final List<String> calls = new ArrayList<String>();
		UpdateUITimer timer = new UpdateUITimer(new UpdateUIInterface() {
			public void InitialVolumeSlider() {
				calls.add("volume");
			}

			public void UpdateSliderPos_Callback(String sliderName, int position) {
				calls.add(sliderName + " " + position);
			}

			public void UpdateStatusWnd_Callback(Date currentTime, String eventName, String speed) {
				calls.add(currentTime + " " + speed);
			}

			public void ProcessAsyncOperation() {
				calls.add("async");
			}
		});
		// Before a kernel is set, only the first run initialises the volume, and every run still
		// processes async operations.
		timer.run();
		timer.run();
		assertEquals("[volume, async, async]", calls.toString());

		calls.clear();
		timer.setKernel(m_client, m_player);
		timer.run();
		// With nothing open, the status callback gets a null time and an empty speed, which prints
		// as "null ".
		assertEquals("[async, null ]", calls.toString());

		calls.clear();
		timer.pause(true);
		timer.run();
		// While paused, a run makes no callback at all, not even the async one.
		assertEquals(0, calls.size());
	}

	@Test
	public void inPlaybackModeCameraIdsAreCentralIds() {
		List<NpSequencedRecord> records = new ArrayList<NpSequencedRecord>();
		// Here the IDs are central IDs: 99 matches nothing, and camera 3 gives its two periods,
		// 03:20 to 03:25 and 11:00 to 11:45.
		assertEquals(0, m_client.GetSequencedRecord(yesterdayAt(0, 0), yesterdayAt(23, 59), new int[] { 3, 99 }, records));
		assertEquals(2, records.size());
		for (NpSequencedRecord record : records) {
			assertEquals(3, record.m_id.centralID);
		}

		NpID sensor = new NpID();
		sensor.centralID = 3;
		sensor.localID = 1;
		// localID 1 is ignored, so central ID 3 alone maps to channel 3.
		assertEquals(Integer.valueOf(3), m_client.NpIdToChannelIndex(sensor));
		sensor.centralID = 9;
		assertNull(m_client.NpIdToChannelIndex(sensor));
	}

	@Test
	public void otherwiseCameraIdsArePositionsAndBothIdsMustMatch() throws Exception {
		connectAsLiveViewer();
		List<NpSequencedRecord> records = new ArrayList<NpSequencedRecord>();
		assertEquals(0, m_client.GetSequencedRecord(yesterdayAt(0, 0), yesterdayAt(23, 59), new int[] { -1, 3, 4 }, records));
		assertEquals(2, records.size());

		NpID camera = new NpID();
		camera.centralID = 3;
		assertEquals(Integer.valueOf(3), m_client.NpIdToChannelIndex(camera));
		camera.localID = 1;
		// With localID 1 the pair no longer matches, so no channel is found.
		assertNull(m_client.NpIdToChannelIndex(camera));
	}

	@Test
	public void periodSearchFindsRecordsThatOverlapThePeriod() {
		DateTimeSearchMgr search = new DateTimeSearchMgr(m_client, m_player);
		search.cancel();
		boolean[] warehouse = { false, false, false, true };
		Date end = yesterdayAt(10, 0);
		// No record of camera 3 meets 04:00 to 10:00, so the result is one millisecond past end.
		assertEquals(end.getTime() + 1, search.hasRecordInPeriod(warehouse, yesterdayAt(4, 0), end).getTime());
		// The 03:20 record lies inside 03:00 to 10:00, so the date found is before end.
		assertTrue(search.hasRecordInPeriod(warehouse, yesterdayAt(3, 0), end).before(end));
		// a period inside the lobby's all-day record
		boolean[] lobby = { true, false, false, false };
		assertTrue(search.hasRecordInPeriod(lobby, yesterdayAt(10, 0), yesterdayAt(10, 5)).before(yesterdayAt(10, 5)));

		assertEquals(yesterdayAt(3, 20), search.getFirstPlayableDate(3, yesterdayAt(3, 0), yesterdayAt(12, 0)));
		// From 04:00 the first playable time skips ahead to the start of the 11:00 record.
		assertEquals(yesterdayAt(11, 0), search.getFirstPlayableDate(3, yesterdayAt(4, 0), yesterdayAt(12, 0)));
		// Inside an all-day record, the period's own start is playable.
		assertEquals(yesterdayAt(10, 0), search.getFirstPlayableDate(0, yesterdayAt(10, 0), yesterdayAt(10, 5)));
	}
}
