package com.ralleto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ServerManager's calls that the live jobs rest on, against the recorder stand-in. */
public class ServerManagerTest 
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private static ServerManager connect(String user, String password)
	{
		ServerManager server = new ServerManager();
		assertEquals(0, server.ConnectServer(ServerManager.NpServerType.TITAN, "127.0.0.1", 5150, user, password));
		return server;
	}

	@Test
	public void wrongPasswordIsRefusedAndKeepsNoHandle()
	{
		ServerManager server = new ServerManager();
		assertNotEquals(0, server.ConnectServer(ServerManager.NpServerType.TITAN, "127.0.0.1", 5150, "admin", "wrong"));
		assertNotEquals(0, server.GetServerInfo(new NpServerInfo()));
		assertNull(server.CreateLiveViewPlayer());

		// A refused connect leaves an open connection as it was.
		server = connect("admin", "admin");
		assertNotEquals(0, server.ConnectServer(ServerManager.NpServerType.TITAN, "127.0.0.1", 5150, "admin", "wrong"));
		assertEquals(0, server.GetServerInfo(new NpServerInfo()));

		assertEquals(0, server.DisconnectServer());
		assertNotEquals(0, server.GetServerInfo(new NpServerInfo()));
	}

	@Test
	public void deviceListHoldsTheRecordersCameras() throws Exception
	{
		Properties data = new Properties();
		try (InputStream in = getClass().getResourceAsStream("recorder.properties"))
		{
			data.load(in);
		}
		ServerManager server = connect("admin", "admin");
		NpDeviceGroup group = new NpDeviceGroup();
		assertEquals(0, server.GetCameraDeviceList(group));

		assertTrue(group.camera.size() > 0);
		for (int n = 0; n < group.camera.size(); n++)
		{
			NpDevice camera = group.camera.get(n);
			assertEquals(data.getProperty("camera." + n + ".name"), camera.name);
			assertEquals(1, camera.sensorList.size());
		}
		assertNull(data.getProperty("camera." + group.camera.size() + ".name"));
		server.DisconnectServer();
	}

	/** The first camera with a digital output and an input wired to it. */
	private static NpDevice wiredCamera(ServerManager server)
	{
		NpDeviceGroup group = new NpDeviceGroup();
		assertEquals(0, server.GetCameraDeviceList(group));
		for (NpDevice camera : group.camera)
		{
			if (!camera.digitalOutputs.isEmpty() && !camera.digitalInputs.isEmpty())
			{
				return camera;
			}
		}
		throw new AssertionError("no camera with digital input and output");
	}

	private static boolean status(ServerManager server, NpID id)
	{
		NpDIOStatus status = new NpDIOStatus();
		assertEquals(0, server.GetDIOStatus(id, status));
		return status.m_is_on;
	}

	@Test
	public void digitalOutputSwitchesAndReadsBackWithItsInput()
	{
		ServerManager server = connect("admin", "admin");
		NpDevice camera = wiredCamera(server);
		NpID output = camera.digitalOutputs.get(0).id;
		NpID input = camera.digitalInputs.get(0).id;
		AtomicReference<Long> privilege = new AtomicReference<Long>(Long.valueOf(0));
		assertEquals(0, server.GetDOPrivilege(output, privilege));
		assertEquals(1, privilege.get().longValue() & 1);

		assertEquals(0, server.ControlDigitalOutput(output, 1));
		assertTrue(status(server, output));
		assertTrue(status(server, input));
		assertEquals(0, server.ControlDigitalOutput(output, 0));
		assertFalse(status(server, output));
		assertFalse(status(server, input));

		// An account without the DO privilege may not switch it.
		ServerManager guest = connect("guest", "guest");
		assertEquals(0, guest.GetDOPrivilege(output, privilege));
		assertEquals(0, privilege.get().longValue());
		assertNotEquals(0, guest.ControlDigitalOutput(output, 1));
		assertFalse(status(server, output));
		guest.DisconnectServer();
		server.DisconnectServer();
	}

	@Test
	public void eventsArriveOnlyWhileSubscribed() throws Exception
	{
		ServerManager server = connect("admin", "admin");
		NpDevice camera = wiredCamera(server);
		NpID output = camera.digitalOutputs.get(0).id;
		BlockingQueue<int[]> events = new LinkedBlockingQueue<int[]>();
		assertEquals(0, server.SubscribeEvent(new EventHandle()
		{
			public void onEventArrival(int year, int month, int day, int hour, int minute, int second, int milliSecond,
			                           int eventID, int centralID, int localID, String auxiliaryCode, String description)
			{
				if (eventID == 3400 || eventID == 3401)
				{
					events.add(new int[] { eventID, centralID, localID });
				}
			}
		}));

		assertEquals(0, server.ControlDigitalOutput(output, 1));
		int[] event = events.poll(2, TimeUnit.SECONDS);
		assertEquals(3400, event[0]);
		assertEquals(camera.sensorList.get(0).id.centralID, event[1]);
		assertEquals(camera.sensorList.get(0).id.localID, event[2]);

		assertEquals(0, server.UnsubscribeEvent());
		assertEquals(0, server.ControlDigitalOutput(output, 0));
		assertNull(events.poll(400, TimeUnit.MILLISECONDS));
		server.DisconnectServer();
	}

	@Test
	public void snapShotKeepsTheColoursAndRefusesAShortBuffer() throws Exception
	{
		ServerManager server = new ServerManager();
		byte[] buffer = new byte[2 * 1 * 3];
		buffer[0] = (byte)0xff;     // left pixel blue
		buffer[5] = (byte)0xff;     // right pixel red
		File file = new File(m_Folder.getRoot(), "snap.png");

		assertEquals(0, server.SaveSnapShotImage(file.getPath(), buffer, buffer.length, 2, 1));
		BufferedImage image = ImageIO.read(file);
		assertEquals(0x0000ff, image.getRGB(0, 0) & 0xffffff);
		assertEquals(0xff0000, image.getRGB(1, 0) & 0xffffff);

		assertEquals(4, server.SaveSnapShotImage(file.getPath(), buffer, buffer.length, 2, 2));
	}
}
