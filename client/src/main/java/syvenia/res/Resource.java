package syvenia.res;

/**
 * Both methods delegate to galdabex's Resource, so this package keeps no strings of
 * its own.
 */
public class Resource {
    public static void loadUIStrings(String strPrefix, String strLanguage) {
        galdabex.res.Resource.loadUIStrings(strPrefix, strLanguage);
    }

    public static String MapString(String key) {
        return galdabex.res.Resource.MapString(key);
    }
}
