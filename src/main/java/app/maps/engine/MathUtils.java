/*
 * Small helpers: nearlyEqual uses an absolute tolerance of 0.0001, and sumMinusHalfMin turns (10,
 * 4) into 12.
 */
package app.maps.engine;

public class MathUtils {
    public static int sumMinusHalfMin(int a, int b) {
        return (a + b) - (Math.min(a, b) >> 1);
    }

    public static boolean nearlyEqual(float a, float b) {
        return Math.abs(a - b) < 0.0001;
    }
}
