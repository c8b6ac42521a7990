package com.ralleto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PlaybackPlayer's sessions, playing and export, against the recorder stand-in. */
public class PlaybackPlayerTest 
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private ServerManager   m_Server;
	private PlaybackPlayer  m_Player;
	private NpRecordLog     m_Record;
	private NpRecordLog     m_First;

	@Before
	public void open()
	{
		m_Server = ArchiveTime.connect();
		m_Player = m_Server.CreatePlaybackPlayer();
		assertNotNull(m_Player);
		// The latest record a minute long at least, and the first record of all.
		m_Record = ArchiveTime.latestRecord(m_Server, 60);
		List<Date> dates = new ArrayList<Date>();
		assertEquals(0, m_Server.getRecordDateList(dates));
		for (NpRecordLog log : ArchiveTime.recordLogs(m_Server, dates.get(0)))
		{
			if (m_First == null || log.getStartTime().before(m_First.getStartTime()))
			{
				m_First = log;
			}
		}
	}

	@After
	public void close()
	{
		m_Server.DestroyPlaybackPlayer(m_Player);
		m_Server.DisconnectServer();
	}

	private NpPlayerState.NpPlayerStateType state()
	{
		NpPlayerState state = new NpPlayerState();
		assertEquals(0, m_Player.getState(state));
		return state.getType();
	}

	private long time()
	{
		NpDateTime time = new NpDateTime();
		assertEquals(0, m_Player.getTime(time));
		return StubArchive.millis(time);
	}

	@Test
	public void failedAttachIsTakenOffTheList()
	{
		NpID unknown = new NpID();
		unknown.centralID = 9999;
		assertNotEquals(0, m_Player.attachCameraSession(unknown, NpDefine.NpPixelFormat.RGB24, null, new Frames()));

		// Still listed, the session would reach the native snapshot with its handle 0.
		assertEquals(4, m_Player.getScaleSnapShotImage(new byte[16], unknown, NpDefine.NpPixelFormat.RGB24, null));
		assertEquals(0, m_Player.detachCameraSession(unknown));
	}

	@Test
	public void playsTheRecordedPicturesAtItsSpeedAndStopsAtTheEnd() throws Exception
	{
		Frames frames = new Frames();
		NpID camera = m_Record.getDeviceID();
		assertEquals(0, m_Player.attachCameraSession(camera, NpDefine.NpPixelFormat.RGB24, null, frames));
		long start = m_Record.getStartTime().getTime() + 10000;
		assertEquals(0, m_Player.openRecord(ArchiveTime.at(start), ArchiveTime.at(start + 4000)));
		assertEquals(0, m_Player.setSpeed(16f));
		assertEquals(0, m_Player.play());
		assertEquals(NpPlayerState.NpPlayerStateType.PLAY, state());

		assertTrue(frames.m_First.await(2, TimeUnit.SECONDS));
		Thread.sleep(400);
		assertEquals(NpPlayerState.NpPlayerStateType.STOP, state());
		assertEquals(start + 4000, time());

		// The session's last picture, scaled, in the format asked.
		NpScale scale = new NpScale();
		scale.width = frames.m_Width / 2;
		scale.height = frames.m_Height / 2;
		byte[] image = new byte[scale.width * scale.height * 3];
		assertEquals(0, m_Player.getScaleSnapShotImage(image, camera, NpDefine.NpPixelFormat.BGR24, scale));
		assertEquals(4, m_Player.getScaleSnapShotImage(new byte[image.length - 1], camera, NpDefine.NpPixelFormat.BGR24, scale));

		// Once detached, the session gets nothing more.
		assertEquals(0, m_Player.detachCameraSession(camera));
		assertEquals(0, m_Player.seek(ArchiveTime.at(start)));
		assertEquals(0, m_Player.play());
		int count = frames.m_Count.get();
		Thread.sleep(300);
		assertEquals(count, frames.m_Count.get());
	}

	@Test
	public void nothingRecordedGivesNoPicturesUntilNextMovesToTheRecord() throws Exception
	{
		Frames frames = new Frames();
		assertEquals(0, m_Player.attachCameraSession(m_First.getDeviceID(), NpDefine.NpPixelFormat.BGR24, null, frames));
		long first = m_First.getStartTime().getTime();
		assertEquals(0, m_Player.openRecord(ArchiveTime.at(first - 5000), ArchiveTime.at(first + 5000)));
		assertEquals(0, m_Player.play());
		Thread.sleep(300);
		assertEquals(0, frames.m_Count.get());

		assertEquals(0, m_Player.pause());
		assertEquals(0, m_Player.next());
		assertEquals(first, time());
		assertTrue(frames.m_First.await(1, TimeUnit.SECONDS));
		assertNotEquals(0, m_Player.next());
	}

	@Test
	public void exportWritesTheOsdDrawnFramesToAnAviWithProgressThenSuccess() throws Exception
	{
		Vector<NpExportFormat> formats = new Vector<NpExportFormat>();
		assertEquals(0, m_Player.getExportFormatList(formats));
		NpExportFormat format = formats.get(0);
		NpExportContent content = new NpExportContent();
		content.id = m_Record.getDeviceID();
		long start = m_Record.getStartTime().getTime();
		content.start = ArchiveTime.at(start);
		content.end = ArchiveTime.at(start + 2000);
		content.excludeAudio = true;
		BlockingQueue<int[]> events = new LinkedBlockingQueue<int[]>();
		File name = new File(m_Folder.getRoot(), "clip");

		// The OSD handle paints the bottom rows (first in the buffer) pure red.
		assertEquals(0, m_Player.exportVideo(content, name.getPath(), format.format, format.profiles.get(0).profile, 
			new NpExportEventHandle()
			{
				public void onExportEventArrival(int centralID, int localID, int error, int percentage, int formatChangedIndex)
				{
					events.add(new int[] { error, percentage });
				}
			},
			new NpExportOSDHandle()
			{
				public void onImageArrival(int centralID, int localID, byte[] buffer, int width, int height,
				                           int year, int month, int day, int hour, int minute, int second, int milliSecond)
				{
					for (int i = 0; i < width * 3 * 16; i += 3)
					{
						buffer[i] = 0;
						buffer[i + 1] = 0;
						buffer[i + 2] = (byte)0xff;
					}
				}
			}));

		int percentage = 0;
		int[] event;
		while ((event = events.poll(5, TimeUnit.SECONDS))[0] == NpExportEvent.NpExportEventType.UPDATE_PROGRESS.GetCode())
		{
			assertTrue(event[1] > percentage);
			percentage = event[1];
		}
		assertEquals(100, percentage);
		assertEquals(NpExportEvent.NpExportEventType.SUCCESS.GetCode(), event[0]);

		// An AVI file whose first frame is a JPEG with the red rows at the bottom.
		byte[] file = Files.readAllBytes(new File(name.getPath() + ".avi").toPath());
		assertEquals("RIFF", new String(file, 0, 4, "US-ASCII"));
		assertEquals("AVI ", new String(file, 8, 4, "US-ASCII"));
		int chunk = new String(file, "ISO-8859-1").indexOf("00dc");
		int length = ByteBuffer.wrap(file, chunk + 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		BufferedImage frame = ImageIO.read(new ByteArrayInputStream(file, chunk + 8, length));
		int bottom = frame.getRGB(frame.getWidth() / 2, frame.getHeight() - 8);
		assertTrue(Integer.toHexString(bottom), (bottom >> 16 & 0xff) > 200 && (bottom >> 8 & 0xff) < 60 && (bottom & 0xff) < 60);
	}
}
