/*
 * A null test and a half-open range test: isInRange(3, 0, 3) is false.
 */
package app.util;

public class Checks {
    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static boolean isInRange(int value, int from, int to) {
        return value >= from && value < to;
    }
}
