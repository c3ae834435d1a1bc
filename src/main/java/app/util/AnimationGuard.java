/*
 * isValid, canAnimate and check are the same null test under three names. isAllowed tests a
 * context for null, hasFiles also rejects an empty array, and checkIndex accepts from inclusive up
 * to to exclusive.
 */
package app.util;

import android.content.Context;

import java.io.File;

/**
 * Null and range checks shared by the map engine.
 */
public class AnimationGuard {
    public static boolean isValid(Object value) {
        return value != null;
    }

    public static boolean canAnimate(Object value) {
        return value != null;
    }

    public static boolean check(Object value) {
        return value != null;
    }

    public static boolean isAllowed(Context context) {
        return context != null;
    }

    public static boolean hasFiles(File[] files) {
        return files != null && files.length > 0;
    }

    public static boolean checkIndex(int index, int from, int to) {
        // checkIndex(5, 0, 5) is false, and a range whose from equals to admits no index.
        return index >= from && index < to;
    }
}
