/*
 * Each test connects to the recorder at the loopback address, loads its camera list and makes a
 * live player; afterwards the player is destroyed and the server disconnected. The tests check
 * that a failed attach leaves no session behind, and that a detach stops only the stream of the id
 * it names.
 */
package com.ralleto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** LiveViewPlayer's session list, whose rules PlaybackPlayer's shares, against the recorder stand-in. */
public class LiveViewPlayerTest 
{
	private ServerManager   m_Server;
	private LiveViewPlayer  m_Player;
	private NpDeviceGroup   m_Group = new NpDeviceGroup();

	@Before
	public void connect()
	{
		m_Server = new ServerManager();
		assertEquals(0, m_Server.ConnectServer(ServerManager.NpServerType.TITAN, "127.0.0.1", 5150, "admin", "admin"));
		assertEquals(0, m_Server.GetCameraDeviceList(m_Group));
		m_Player = m_Server.CreateLiveViewPlayer();
		assertNotNull(m_Player);
	}

	@After
	public void disconnect()
	{
		m_Server.DestroyLiveViewPlayer(m_Player);
		m_Server.DisconnectServer();
	}

	private NpID sensor(int camera)
	{
		return m_Group.camera.get(camera).sensorList.get(0).id;
	}

	@Test
	public void failedAttachIsTakenOffTheList()
	{
		// The test expects central ID 9999 to match no camera in the list, so the attach must
		// fail.
		NpID unknown = new NpID();
		unknown.centralID = 9999;
		int ret = m_Player.AttachCameraSession(unknown, NpDefine.NpStreamProfile.ORIGINAL, NpDefine.NpPixelFormat.BGR24, null, new Frames());
		assertNotEquals(0, ret);

		// Still listed, the session would reach the native detach, which refuses its handle 0.
		assertEquals(0, m_Player.DetachCameraSession(unknown));
	}

	@Test
	public void detachOfUnknownIdLeavesTheSessionsAlone() throws Exception
	{
		Frames frames = new Frames();
		assertEquals(0, m_Player.AttachCameraSession(sensor(1), NpDefine.NpStreamProfile.ORIGINAL, NpDefine.NpPixelFormat.BGR24, null, frames));
		assertTrue(frames.m_First.await(2, TimeUnit.SECONDS));

		assertEquals(0, m_Player.DetachCameraSession(sensor(2)));
		int before = frames.m_Count.get();
		// A count still rising 300 ms after detaching the camera at index 2 shows that the stream
		// of the camera at index 1 survived that detach.
		Thread.sleep(300);
		assertTrue(frames.m_Count.get() > before);

		assertEquals(0, m_Player.DetachCameraSession(sensor(1)));
		// The 200 ms pause lets frames already in flight land, so any rise in the next 300 ms
		// would mean the stream still runs.
		Thread.sleep(200);
		int after = frames.m_Count.get();
		Thread.sleep(300);
		assertEquals(after, frames.m_Count.get());
	}
}
