import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * RemoteCameraMgr's look-ups, the camera states LiveviewClient moves through as frames and
 * session errors arrive, and its reconnecting to the recorder stand-in.
 */
public class RemoteCameraMgrTest {

	/**
	 * Audio off and an empty PTZCapability; a test needing either builds its own camera.
	 */
	private static RemoteCamera camera(long id, int channel, camConnectState state) {
		return new RemoteCamera(id, id + 1, channel, state, camAudioState.camAudio_Off, new PTZCapability());
	}

	@Test
	public void camerasAreFoundByIdAsLongAndByChannelAsInt() {
		RemoteCameraMgr manager = new RemoteCameraMgr();
		RemoteCamera first = camera(5, 0, camConnectState.camState_Connected);
		manager.AddCamera(first);
		manager.AddCamera(camera(5, 1, camConnectState.camState_Running));
		manager.AddCamera(camera(2, 1, camConnectState.camState_Running));
		// Two cameras share id 5 and two share channel 1: the long overload matches the id and
		// returns the first added, the int overload matches the channel and returns id 2, and
		// FindCamera(5) as an int finds no channel 5.
		assertSame(first, manager.FindCamera(5L));
		assertEquals(2, manager.FindCamera(1).m_camID);
		assertNull(manager.FindCamera(5));
		assertNull(manager.FindCamera(-1));
		// An id maps to its channel, -1 when unknown.
		assertEquals(1, manager.GetCameraChIndex(2));
		assertEquals(-1, manager.GetCameraChIndex(7));

		// An unknown id is no exception: it reads as camState_Error and camPlay_Drop.
		assertEquals(camConnectState.camState_Error, manager.GetCameraConnectState(7));
		assertEquals(camPlayState.camPlay_Drop, manager.GetCameraPlayState(7));

		// Two sessions for three cameras, one per id; removing by id takes both id-5 cameras, and
		// with none left the list is null rather than empty.
		assertEquals(2, manager.GetSessionList().length);
		manager.RemoveCamera(5);
		manager.RemoveCamera(2);
		assertNull(manager.GetSessionList());
	}

	@Test
	public void theFirstFrameAfterConnectingRunsTheCameraAndSessionErrorsTakeItBack() {
		LiveviewClient client = new LiveviewClient();
		final List<String> events = new ArrayList<String>();
		client.RegistryEventListener(new EventListener() {
			public void onEventArrival(int eventType, long camera, String description, String auxiliary) {
				events.add(eventType + ":" + camera);
			}
		});
		NuPreview preview = new NuPreview(640, 480, null);
		client.RegistryVideoListener(preview);
		PTZCapability ptz = new PTZCapability();
		ptz.bPan = true;
		RemoteCamera cam = new RemoteCamera(3, 4, 0, camConnectState.camState_Connected, camAudioState.camAudio_On, ptz);
		client.m_remoteCamMgr.AddCamera(cam);
		byte[] frame = new byte[4 * 2 * 3];
		// Until its first frame a Connected camera reports no PTZ capability and audio off,
		// whatever it was added with.
		assertNull(client.GetPTZCapability(0));
		assertEquals(camAudioState.camAudio_Off, client.GetCameraAudioState(0));

		// Two frames but one event: only the first frame after Connected moves the camera to
		// Running and fires event 0.
		client.VideoCallback(frame, frame.length, 4, 2, 3);
		client.VideoCallback(frame, frame.length, 4, 2, 3);
		assertEquals(camConnectState.camState_Running, client.GetCameraConnectState(0));
		assertEquals("[0:3]", events.toString());
		assertEquals(true, client.GetPTZCapability(0).bPan);
		assertEquals(camAudioState.camAudio_On, client.GetCameraAudioState(0));

		// A lost session moves the camera to Connecting and fires 1005; frames then change nothing
		// and PTZ is hidden again.
		client.ErrorCallback(NpDefine.Np_ERROR_SESSION_LOST, 3);
		assertEquals(camConnectState.camState_Connecting, client.GetCameraConnectState(3L));
		client.VideoCallback(frame, frame.length, 4, 2, 3);
		assertEquals(camConnectState.camState_Connecting, client.GetCameraConnectState(3L));
		assertNull(client.GetPTZCapability(0));

		// Success fires 1001 and brings the camera back to Connected, and the next frame to
		// Running with a second event 0.
		client.ErrorCallback(NpDefine.Np_ERROR_CONNECT_SUCCESS, 3);
		assertEquals(camConnectState.camState_Connected, client.GetCameraConnectState(3L));
		client.VideoCallback(frame, frame.length, 4, 2, 3);
		assertEquals(camConnectState.camState_Running, client.GetCameraConnectState(3L));
		assertEquals("[0:3, 1005:3, 1001:3, 0:3]", events.toString());
		// frames of a camera the client does not track reach no channel
		client.VideoCallback(frame, frame.length, 4, 2, 8);
		assertEquals(camConnectState.camState_Error, client.GetCameraConnectState(8L));
	}

	@Test
	public void aReconnectWithNoCameraOpenLogsInAgain() {
		LiveviewClient client = new LiveviewClient();
		client.RegistryEventListener(new EventListener() {
			public void onEventArrival(int eventType, long camera, String description, String auxiliary) {
			}
		});
		client.RegistryVideoListener(new NuPreview(640, 480, null));
		// Login and reconnect both return 0, and a later UserLoginServer returns 4.
		assertEquals(0, client.UserLoginServer("admin", "admin", "127.0.0.1", 5150));
		assertEquals(0, client.ReconnectServer("admin", "admin", "127.0.0.1", 5150));
		assertEquals(4, client.UserLoginServer("admin", "admin", "127.0.0.1", 5150));
		// Ends the session the login opened.
		client.DisconnectServer();
	}
}
