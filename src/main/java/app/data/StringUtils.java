/*
 * Returns its argument unchanged, null included.
 */
package app.data;

public class StringUtils {
    public static String identity(String value) {
        return value;
    }
}
