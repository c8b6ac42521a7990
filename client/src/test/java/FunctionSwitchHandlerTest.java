/*
 * Tests FunctionSwitchHandler through its static functionSwitchMap, so each test starts from an
 * empty map and the map's earlier contents are put back afterwards, keeping tests independent of
 * one another and of anything loaded before. One test loads two sections of sections.xml in turn;
 * the other fills the map directly to pin down which texts count as off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvatia.util.FunctionSwitchHandler;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * How the applets' switches are read from an XML resource beside FunctionSwitchHandler, each
 * applet from its own section, and what a switch's text means.
 */
public class FunctionSwitchHandlerTest {
	private Map<String, String> m_saved;

	@Before
	public void save() {
		// The map is copied before it is cleared, and the @After method restores it even when a
		// test fails.
		m_saved = new HashMap<String, String>(FunctionSwitchHandler.functionSwitchMap);
		FunctionSwitchHandler.functionSwitchMap.clear();
	}

	@After
	public void restore() {
		FunctionSwitchHandler.functionSwitchMap.clear();
		FunctionSwitchHandler.functionSwitchMap.putAll(m_saved);
	}

	@Test
	public void eachAppletReadsItsOwnSectionByLowerCasedNames() {
		// Since a missing switch reads as true, the false results for LOGINDIALOG and loginDialog
		// show the name was found whatever its case; the absent maxChannel reads as 0 and as a
		// null string.
		FunctionSwitchHandler.loadConfig("sections.xml", "LV");
		assertFalse(FunctionSwitchHandler.getSwitchValueAsBool("LOGINDIALOG"));
		assertEquals("dark", FunctionSwitchHandler.getSwitchValueAsString("skin"));
		assertEquals(0, FunctionSwitchHandler.getSwitchValueAsInt("maxChannel"));
		assertNull(FunctionSwitchHandler.getSwitchValueAsString("maxChannel"));

		// The second load adds the PB section, which sets MaxChannel to 16.
		FunctionSwitchHandler.loadConfig("sections.xml", "PB");
		assertEquals(16, FunctionSwitchHandler.getSwitchValueAsInt("MaxChannel"));
		// the other section's switches stay beside these
		assertFalse(FunctionSwitchHandler.getSwitchValueAsBool("loginDialog"));
	}

	@Test
	public void aSwitchIsOffOnlyWhenEmptyZeroOrFalse() {
		FunctionSwitchHandler.functionSwitchMap.put("a", "");
		FunctionSwitchHandler.functionSwitchMap.put("b", "0");
		FunctionSwitchHandler.functionSwitchMap.put("c", "false");
		FunctionSwitchHandler.functionSwitchMap.put("d", "1");
		FunctionSwitchHandler.functionSwitchMap.put("e", "no");
		assertFalse(FunctionSwitchHandler.getSwitchValueAsBool("a"));
		assertFalse(FunctionSwitchHandler.getSwitchValueAsBool("b"));
		assertFalse(FunctionSwitchHandler.getSwitchValueAsBool("c"));
		assertTrue(FunctionSwitchHandler.getSwitchValueAsBool("d"));
		// Any other text, even "no", counts as on, and a missing switch counts as on as well.
		assertTrue(FunctionSwitchHandler.getSwitchValueAsBool("e"));
		assertTrue(FunctionSwitchHandler.getSwitchValueAsBool("missing"));
	}
}
