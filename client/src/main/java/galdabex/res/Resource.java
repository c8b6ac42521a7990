package galdabex.res;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The UI strings, and the anchor of the icons beside it. A string table is a UTF-8 properties
 * file "prefix_LANGUAGE.properties" in this package, keyed by the English text; where no table or
 * no entry is found, MapString answers the key itself.
 */
public class Resource {
	private static Map<String, String> m_strings = new Hashtable<String, String>();

	public static void loadUIStrings(String strPrefix, String strLanguage) {
		InputStream table = Resource.class.getResourceAsStream(strPrefix + "_" + strLanguage + ".properties");
		if (table == null) {
			return;
		}
		try {
			Properties properties = new Properties();
			properties.load(new InputStreamReader(table, StandardCharsets.UTF_8));
			for (String key : properties.stringPropertyNames()) {
				m_strings.put(key, properties.getProperty(key));
			}
			table.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public static String MapString(String key) {
		if (key == null) {
			return null;
		}
		String text = m_strings.get(key);
		return text == null ? key : text;
	}
}
