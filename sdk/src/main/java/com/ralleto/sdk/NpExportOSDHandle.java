package com.ralleto.sdk;

/**
 * Gets each exported frame before it is written, to draw on it in place. buffer holds 3 bytes a
 * pixel in blue, green, red order, bottom row first; month is zero-based.
 */
public interface NpExportOSDHandle 
{
	public void onImageArrival(int centralID, int localID, byte[] buffer, int width, int height,
	                           int year, int month, int day, int hour, int minute, int second, int milliSecond);
}
