package com.ralleto.sdk;

import java.util.Calendar;
import java.util.Date;

/** Test helper: local times as the SDK passes them (NpDateTime, month zero-based) and back. */
class ArchiveTime 
{
	static NpDateTime at(long millis)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		NpDateTime time = new NpDateTime();
		time.m_year = calendar.get(Calendar.YEAR);
		time.m_month = calendar.get(Calendar.MONTH);
		time.m_day = calendar.get(Calendar.DATE);
		time.m_hour = calendar.get(Calendar.HOUR_OF_DAY);
		time.m_minute = calendar.get(Calendar.MINUTE);
		time.m_second = calendar.get(Calendar.SECOND);
		time.m_milliSecond = calendar.get(Calendar.MILLISECOND);
		return time;
	}

	static NpDateTime at(Date date)
	{
		return at(date.getTime());
	}

	static long millis(NpDateTime time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(time.m_year, time.m_month, time.m_day, time.m_hour, time.m_minute, time.m_second);
		calendar.set(Calendar.MILLISECOND, time.m_milliSecond);
		return calendar.getTimeInMillis();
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
}
