package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/** The devices of a server, filled by ServerManager.GetCameraDeviceList. */
public class NpDeviceGroup 
{
	public List<NpDevice>  camera = new ArrayList<NpDevice>();
	public List<NpDevice>  IOBox = new ArrayList<NpDevice>();
}
