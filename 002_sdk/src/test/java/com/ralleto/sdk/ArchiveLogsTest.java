package com.ralleto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ServerManager's record, sequenced-record and metadata queries that the playback search rests on, against the recorder stand-in. */
public class ArchiveLogsTest 
{
	private static final long DAY = 24 * 3600 * 1000L;

	private ServerManager m_Server;

	@Before
	public void connect()
	{
		m_Server = ArchiveTime.connect();
	}

	@After
	public void disconnect()
	{
		m_Server.DisconnectServer();
	}

	@Test
	public void recordDatesAreTheDaysThatHoldRecordLogs()
	{
		List<Date> dates = new ArrayList<Date>();
		assertEquals(0, m_Server.getRecordDateList(dates));
		assertFalse(dates.isEmpty());

		Calendar day = Calendar.getInstance();
		day.setTime(dates.get(0));
		assertEquals(0, day.get(Calendar.HOUR_OF_DAY) + day.get(Calendar.MINUTE) + day.get(Calendar.SECOND) + day.get(Calendar.MILLISECOND));
		// From the day before the first to the last, a day holds record logs exactly when it is listed.
		day.add(Calendar.DATE, -1);
		Date last = dates.get(dates.size() - 1);
		for (; !day.getTime().after(last); day.add(Calendar.DATE, 1))
		{
			List<NpRecordLog> logs = ArchiveTime.recordLogs(m_Server, day.getTime());
			assertEquals(day.getTime().toString(), dates.contains(day.getTime()), !logs.isEmpty());
			for (NpRecordLog log : logs)
			{
				assertFalse(log.getStartTime().before(day.getTime()));
				assertTrue(log.getEndTime().after(log.getStartTime()));
				assertTrue(log.getEndTime().getTime() - day.getTimeInMillis() <= DAY + 3600 * 1000L);
			}
		}
	}

	@Test
	public void sequencedRecordsAreTheChosenCamerasRecordsMeetingThePeriod()
	{
		List<Date> dates = new ArrayList<Date>();
		assertEquals(0, m_Server.getRecordDateList(dates));
		// The latest record two minutes long at least.
		NpRecordLog record = ArchiveTime.latestRecord(m_Server, 120);
		Date day = new Date(StubArchive.midnight(record.getStartTime().getTime()));
		NpID camera = record.getDeviceID();
		long start = record.getStartTime().getTime();

		// A period inside the record gives the record cut to the period.
		List<NpSequencedRecord> records = new ArrayList<NpSequencedRecord>();
		assertEquals(0, m_Server.getSequencedRecord(ArchiveTime.at(start + 60000), ArchiveTime.at(start + 90000), new NpID[] { camera }, records));
		assertEquals(1, records.size());
		assertEquals(camera.centralID, records.get(0).m_id.centralID);
		assertEquals(camera.localID, records.get(0).m_id.localID);
		assertEquals(start + 60000, StubArchive.millis(records.get(0).m_start));
		assertEquals(start + 90000, StubArchive.millis(records.get(0).m_end));

		// The whole day gives that camera's records of the day, and no other camera's.
		int cameraRecords = 0;
		for (NpRecordLog log : ArchiveTime.recordLogs(m_Server, day))
		{
			cameraRecords += log.getDeviceID().centralID == camera.centralID ? 1 : 0;
		}
		assertEquals(0, m_Server.getSequencedRecord(ArchiveTime.at(day), ArchiveTime.at(day.getTime() + DAY - 1), new NpID[] { camera }, records));
		assertEquals(cameraRecords, records.size());
		for (NpSequencedRecord sequenced : records)
		{
			assertEquals(camera.centralID, sequenced.m_id.centralID);
		}

		// Before the first recording there is none.
		long first = dates.get(0).getTime();
		assertEquals(0, m_Server.getSequencedRecord(ArchiveTime.at(first - 2 * DAY), ArchiveTime.at(first - 1), new NpID[] { camera }, records));
		assertTrue(records.isEmpty());
	}

	private NpID[] metadataChannels()
	{
		List<NpMetadataSource> sources = new ArrayList<NpMetadataSource>();
		assertEquals(0, m_Server.GetMetadataSourceList(sources));
		List<NpID> ids = new ArrayList<NpID>();
		for (NpMetadataSource source : sources)
		{
			for (NpMetadataChannel channel : source.channels)
			{
				ids.add(channel.id);
			}
		}
		return ids.toArray(new NpID[ids.size()]);
	}

	private static String text(NpMetadataLog log)
	{
		return new String(log.m_textData, StandardCharsets.UTF_8);
	}

	@Test
	public void metadataLogIsFilteredByKeywordOrRegularExpressionAndFlaggedWhenCut()
	{
		NpID[] channels = metadataChannels();
		NpDateTime from = ArchiveTime.at(System.currentTimeMillis() - 7 * DAY);
		NpDateTime to = ArchiveTime.at(System.currentTimeMillis());
		List<NpMetadataLog> all = new ArrayList<NpMetadataLog>();
		AtomicReference<Boolean> exceed = new AtomicReference<Boolean>(Boolean.FALSE);

		// Everything of a week is more than one answer holds: the list is cut, earliest first.
		assertEquals(0, m_Server.getMetadataLog(from, to, channels, "", false, all, exceed));
		assertTrue(exceed.get().booleanValue());
		for (int i = 1; i < all.size(); i++)
		{
			assertFalse(all.get(i).m_metadataTime.before(all.get(i - 1).m_metadataTime));
		}

		// A regular expression keeps the logs it finds a match in, case aside; the list is not cut.
		String expression = "total 5\\.\\d0";
		List<NpMetadataLog> found = new ArrayList<NpMetadataLog>();
		assertEquals(0, m_Server.getMetadataLog(from, to, channels, expression, true, found, exceed));
		assertFalse(found.isEmpty());
		assertFalse(exceed.get().booleanValue());
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		for (NpMetadataLog log : found)
		{
			assertTrue(text(log), pattern.matcher(text(log)).find());
		}

		// As a plain keyword the same text is taken literally, and a keyword keeps its own channel's logs only.
		assertEquals(0, m_Server.getMetadataLog(from, to, channels, expression, false, found, exceed));
		assertTrue(found.isEmpty());
		String keyword = text(all.get(0)).split("\r\n")[0];
		NpID channel = null;
		for (NpID id : channels)
		{
			channel = id.localID == all.get(0).m_metadata_id ? id : channel;
		}
		assertEquals(0, m_Server.getMetadataLog(from, to, new NpID[] { channel }, keyword.toUpperCase(), false, found, exceed));
		assertFalse(found.isEmpty());
		for (NpMetadataLog log : found)
		{
			assertEquals(channel.localID, log.m_metadata_id);
			assertTrue(text(log).contains(keyword));
		}

		assertNotEquals(0, m_Server.getMetadataLog(from, to, channels, "(", true, found, exceed));
	}
}
