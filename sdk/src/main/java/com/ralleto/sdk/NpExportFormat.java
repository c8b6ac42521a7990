package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/** An export format with its profiles; format is the code exportVideo takes. */
public class NpExportFormat 
{
	public int                    format = 0;
	public String                 description = new String("");
	public List<NpExportProfile>  profiles = new ArrayList<NpExportProfile>();
}
