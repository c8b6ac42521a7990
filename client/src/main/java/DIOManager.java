/*
 * Wraps one server's digital input and output devices obtained from the live-view client. The
 * device lists are fetched once, and cached on/off vectors of the same sizes start all false. The
 * get methods query the client, store the result in the cache and return it. controlDO sends the
 * opposite of the cached output state, so a toggle acts on the last refreshed value. Out-of-range
 * indexes return false or do nothing.
 */
import com.ralleto.sdk.NpDIOStatus;
import com.ralleto.sdk.NpSubDevice;
import com.dalvatia.dio.IDIOManager;

import java.util.Timer;
import java.util.Vector;

public class DIOManager implements IDIOManager {

	private LiveviewClient m_liveviewClient = null;
	private Vector<NpSubDevice> m_didevicelist;
	private Vector<NpSubDevice> m_dodevicelist;
	private Vector<Boolean> m_diStatus;
	private Vector<Boolean> m_doStatus;
	private String m_serverName = "";
	private Timer m_updatetimer;

	public DIOManager(LiveviewClient liveviewClient,String servername) {
		m_liveviewClient = liveviewClient;
		// Formatting with "%s" turns a null server name into the text "null".
		m_serverName = String.format("%s", servername);
		m_didevicelist = m_liveviewClient.GetDIDeviceList();
		m_dodevicelist = m_liveviewClient.GetDODeviceList();
		m_diStatus = new Vector<Boolean>();
		m_doStatus = new Vector<Boolean>();
		
		for(int i = 0; i<m_didevicelist.size(); i++)
		{
			m_diStatus.add(false);
		}
		
		for(int i = 0; i<m_dodevicelist.size(); i++)
		{
			m_doStatus.add(false);
		}
	}

	/**
	 * Returns one name per input device in list order, and an empty vector when there are none.
	 */
	public Vector<String> getDIDeviceName() {
		Vector<String> devicenamelist = new Vector<String>();
		if (m_didevicelist.size() > 0) {
			for (int i = 0; i < m_didevicelist.size(); i++) {
				devicenamelist.add(m_didevicelist.get(i).name);
			}
			return devicenamelist;
		} else {
			return devicenamelist;
		}
	}

	public Vector<String> getDODeviceName() {

		Vector<String> devicenamelist = new Vector<String>();
		if (m_dodevicelist.size() > 0) {
			for (int i = 0; i < m_dodevicelist.size(); i++) {
				devicenamelist.add(m_dodevicelist.get(i).name);
			}
			return devicenamelist;
		} else {
			return devicenamelist;
		}
	}

	public boolean getDiStatus(int index) {
		// The cache size equals the device count fixed at construction, so indexes beyond it are
		// rejected before any query.
		if(!(index>=0 && index<m_diStatus.size()))
			return false;
		
		NpDIOStatus status = new NpDIOStatus();
		m_liveviewClient.GetDIStatus(index, status);
		
		setDiStatus(index, status.m_is_on);
		
		return m_diStatus.get(index);
	}

	private void setDiStatus(int index, boolean enable) {
		if(!(index>=0 && index<m_diStatus.size()))
			return;
		
		// The cache is written only when the state changed.
		if(!(m_diStatus.get(index)==enable))
		{
			m_diStatus.set(index, enable);
		}
	}

	public boolean getDoStatus(int index) {
		
		if(!(index>=0 && index<m_doStatus.size()))
			return false;
		
		NpDIOStatus status = new NpDIOStatus();
		m_liveviewClient.GetDOStatus(index, status);
		
		setDoStatus(index, status.m_is_on);
		
		return m_doStatus.get(index);
	}

	private void setDoStatus(int index, boolean enable) {
		if(!(index>=0 && index<m_doStatus.size()))
			return;
		
		if(!(m_doStatus.get(index)==enable))
		{
			m_doStatus.set(index, enable);
		}
	}

	/**
	 * If the cached state is off, 1 is sent, and if it is on, 0 is sent; the cache itself is not
	 * updated here.
	 */
	public void controlDO(int do_index) {
		if(!(do_index>=0 && do_index<m_doStatus.size()))
			return;
		
		boolean oldStates = m_doStatus.get(do_index);
	    int trigger_enable = 0;
	    if( oldStates == false)
	    	trigger_enable = 1;

	    if(m_liveviewClient != null)
	    {
	    	m_liveviewClient.ControlDigitalOutput(do_index, trigger_enable);
	    }
	}

	public String getServerName() {
		return String.format("%s", m_serverName);
	}

	/**
	 * Polls every input and then every output, refreshing the whole cache in one pass.
	 */
	private void updateDIOStatus()
	{
		for (int i = 0; i < m_didevicelist.size(); i++)
		{
			NpDIOStatus status = new NpDIOStatus();
			m_liveviewClient.GetDIStatus(i, status);
			setDiStatus(i, status.m_is_on);
		}
		
		for (int i = 0; i < m_dodevicelist.size(); i++)
		{
			NpDIOStatus status = new NpDIOStatus();
			m_liveviewClient.GetDOStatus(i, status);
			setDoStatus(i, status.m_is_on);
		}
	}
	
	public void stopUpdateDIOStatus()
	{
		// The timer is cancelled but its reference stays in the field.
		if (m_updatetimer != null) {
			m_updatetimer.cancel();
		}
	}

}
