package com.ralleto.sdk;

/** Receives the server's events while subscribed (ServerManager.SubscribeEvent). month is zero-based. */
public interface EventHandle 
{
	public void onEventArrival(int year, int month, int day, int hour, int minute, int second, int milliSecond,
	                           int eventID, int centralID, int localID, String auxiliaryCode, String description);
}
