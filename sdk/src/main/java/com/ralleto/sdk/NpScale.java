package com.ralleto.sdk;

/** A frame size in pixels; 0 in either dimension means the original size. */
public class NpScale 
{
	public int width = 0;
	public int height = 0;
}
