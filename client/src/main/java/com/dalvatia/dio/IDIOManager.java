/*
 * Declares DI and DO device-name lists, index-based DI/DO status queries, a DO trigger, a
 * status-update stop call and a server name.
 */
package com.dalvatia.dio;

import java.util.Vector;

public interface IDIOManager {
	public Vector<String> getDIDeviceName();
	
	public Vector<String> getDODeviceName();
	
	public boolean getDiStatus(int iActivateDiIndex);
	
	public boolean getDoStatus(int iActivateDoIndex);
	
	public void controlDO(int iActivateDoIndex);
	
	public void stopUpdateDIOStatus();
	
	/**
     * @return name of DIO host server
     */
    public String getServerName();
}
