/*
 * Process-wide static settings read by other classes: the selected server host and key, the
 * gateway host, the map key used to build database directories, the user agent, the referer and a
 * debug flag. Each value can be replaced at any time through its setter.
 */
package app.data;

public class ServerConfig {
    public static final String[] SERVER_NAMES = {"dev.api.example", "test server", "staging server", "api.example"};
    public static final String[] GATEWAY_HOSTS = {"gateway.api.example", "gateway.api.example", "gateway.api.example", "gateway.api.example"};
    /**
     * The two arrays are parallel by index, and index 3 is the default for both.
     */
    public static String serverHost = SERVER_NAMES[3];
    public static String apiHost = GATEWAY_HOSTS[3];
    public static String serverKey = null;
    public static String clientSecret = null;
    public static String appName = "MapApp";
    public static String mapKey = null;
    public static String userAgent = null;
    public static String referer = null;
    public static boolean DEBUG = true;

    public static String getMapKey() {
        return mapKey;
    }

    public static void setServerKey(String key) {
        serverKey = key;
    }

    /**
     * The index must be 0 to 3 or the array access throws. Only serverHost changes; apiHost keeps
     * its value.
     */
    public static void setServer(int index, String key) {
        serverHost = SERVER_NAMES[index];
        serverKey = key;
    }

    public static void setMapKey(String key) {
        mapKey = key;
    }

    public static void setDebugEnabled(boolean debug) {
        DEBUG = debug;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setUserAgent(String userAgent) {
        ServerConfig.userAgent = userAgent;
    }

    public static String getReferer() {
        return referer;
    }

    public static void setReferer(String referer) {
        ServerConfig.referer = referer;
    }

    // Intentionally does nothing with the value.
    public static void ignore(String value) {}

}
