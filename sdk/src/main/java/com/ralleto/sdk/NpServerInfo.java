/*
 * Plain fields that GetServerInfo fills in place. Each starts as an empty string or 0 until it is
 * filled.
 */
package com.ralleto.sdk;

/** What the server tells of itself, filled by ServerManager.GetServerInfo. */
public class NpServerInfo 
{
	public String  serverType = new String("");
	public String  serverVersion = new String("");
	public String  modelType = new String("");
	public String  oemName = new String("");
	public int     sessionNumber = 0;
	public int     maximumChannel = 0;
	public int     allowSmartGuard = 0;
	public int     allowPOS = 0;
	public int     allowCounting = 0;
	public int     allowEMap = 0;
	public int     dbType = 0;
}
