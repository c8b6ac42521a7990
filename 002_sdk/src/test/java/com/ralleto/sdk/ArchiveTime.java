package com.ralleto.sdk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Test helper: local times as the SDK passes them (NpDateTime, month zero-based), as the recorder
 * stand-in reckons them, and the stand-in's records.
 */
class ArchiveTime 
{
	static NpDateTime at(long millis)
	{
		return StubArchive.dateTime(millis, new NpDateTime());
	}

	static NpDateTime at(Date date)
	{
		return at(date.getTime());
	}

	static ServerManager connect()
	{
		ServerManager server = new ServerManager();
		if (server.ConnectServer(ServerManager.NpServerType.MAINCONSOLE_PLAYBACK, "127.0.0.1", 5150, "admin", "admin") != 0)
		{
			throw new AssertionError("the recorder stand-in refused the login");
		}
		return server;
	}

	/** The record logs of the day that date falls on. */
	static List<NpRecordLog> recordLogs(ServerManager server, Date date)
	{
		List<NpRecordLog> logs = new ArrayList<NpRecordLog>();
		assertEquals(0, server.getRecordLogs(at(date), logs));
		return logs;
	}

	/** Of the latest day with records at least seconds long, the one of them that starts last. */
	static NpRecordLog latestRecord(ServerManager server, int seconds)
	{
		List<Date> dates = new ArrayList<Date>();
		assertEquals(0, server.getRecordDateList(dates));
		NpRecordLog latest = null;
		for (int d = dates.size() - 1; latest == null; d--)
		{
			for (NpRecordLog log : recordLogs(server, dates.get(d)))
			{
				if (log.getEndTime().getTime() - log.getStartTime().getTime() >= seconds * 1000L
					&& (latest == null || log.getStartTime().after(latest.getStartTime())))
				{
					latest = log;
				}
			}
		}
		return latest;
	}
}
