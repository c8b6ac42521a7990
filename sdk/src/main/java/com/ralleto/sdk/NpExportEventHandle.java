package com.ralleto.sdk;

/**
 * Receives an export's progress and end. error is an NpExportEvent.NpExportEventType code;
 * percentage goes with UPDATE_PROGRESS and formatChangedIndex with FORMAT_CHANGED.
 */
public interface NpExportEventHandle 
{
	public void onExportEventArrival(int centralID, int localID, int error, int percentage, int formatChangedIndex);
}
