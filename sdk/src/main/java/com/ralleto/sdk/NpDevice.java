/*
 * Holds one device's data: an NpID, a name and description that start empty, and four public
 * NpSubDevice lists that start empty for callers to fill.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/** A class for NuuoMiddleWare Resource -> Device */
public class NpDevice 
{
    public NpID               id = new NpID();            // Device ID
    public String             name = new String("");      // Device Name
    public String             description = new String("");      // Device Description
    public List<NpSubDevice>  sensorList = new ArrayList<NpSubDevice>();
    public List<NpSubDevice>  ptzList = new ArrayList<NpSubDevice>();
    public List<NpSubDevice>  digitalInputs = new ArrayList<NpSubDevice>();
    public List<NpSubDevice>  digitalOutputs = new ArrayList<NpSubDevice>();
}
