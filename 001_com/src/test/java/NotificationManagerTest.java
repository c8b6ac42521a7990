import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvatia.notification.NotificationManager;
import com.dalvatia.util.FunctionSwitchHandler;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Whether the live view shows the recording status and the camera events at first: each from its
 * own switch of config.xml, shown unless switched off.
 */
public class NotificationManagerTest {
	private Map<String, String> m_saved;

	@Before
	public void save() {
		m_saved = new HashMap<String, String>(FunctionSwitchHandler.functionSwitchMap);
	}

	@After
	public void restore() {
		FunctionSwitchHandler.functionSwitchMap.clear();
		FunctionSwitchHandler.functionSwitchMap.putAll(m_saved);
	}

	@Test
	public void eachNotificationFollowsItsOwnSwitch() {
		FunctionSwitchHandler.functionSwitchMap.put("defaultshowrecordingstatus", "0");
		FunctionSwitchHandler.functionSwitchMap.put("defaultshowcameraevent", "1");
		NotificationManager manager = new NotificationManager();
		assertFalse(manager.isShowRecordingStatusOnScreen());
		assertTrue(manager.isShowCameraEventOnScreen());

		FunctionSwitchHandler.functionSwitchMap.put("defaultshowrecordingstatus", "1");
		FunctionSwitchHandler.functionSwitchMap.put("defaultshowcameraevent", "false");
		manager = new NotificationManager();
		assertTrue(manager.isShowRecordingStatusOnScreen());
		assertFalse(manager.isShowCameraEventOnScreen());

		FunctionSwitchHandler.functionSwitchMap.clear();
		manager = new NotificationManager();
		assertTrue(manager.isShowRecordingStatusOnScreen());
		assertTrue(manager.isShowCameraEventOnScreen());
	}
}
