/*
 * The static flags are process-wide switches, while each instance holds the prefix table and the
 * current mode, and getPathPrefix reads the slot of that mode. setOption reports whether a slot
 * really changed, so a caller can tell an identical list from a new one.
 */
package app.maps.engine;

import java.util.Arrays;

/**
 * Engine switches, and the tile URL prefixes of each layer. Option slot n holds the four host
 * prefixes of mode n: 0 base, 1 satellite, 2 overlay, 3 traffic, 4 panorama, 5 bicycle, 6 and 7
 * the one-tile paths.
 */
public class AppSettings {
    public static int value;
    public static boolean tileGridEnabled;
    public static boolean enabled;
    public static boolean oneTileMode;
    public static boolean extendedMode;
    public static boolean annotation_enabled;

    /**
     * Eight slots, one per mode; each starts null and is replaced as a whole by setOption.
     */
    public final String[][] options = new String[8][];
    public int mode;
    public int cacheLimit;

    public AppSettings(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCacheLimit() {
        return cacheLimit;
    }

    public void setCacheLimit(int cacheLimit) {
        this.cacheLimit = cacheLimit;
    }

    /**
     * The one-tile modes share their tiles between layers.
     */
    public boolean isShared() {
        // Modes 6 and 7 count as shared, and so would any higher mode.
        return mode >= 6;
    }

    /**
     * Returns true when the slot changed.
     */
    public boolean setOption(int slot, String[] prefixes) {
        // Arrays.equals compares element by element and treats two nulls as equal, so setting an
        // equal copy, or null on an empty slot, changes nothing. The array is stored by reference,
        // not copied.
        if (Arrays.equals(options[slot], prefixes)) {
            return false;
        }
        options[slot] = prefixes;
        return true;
    }

    /**
     * "" while the mode has no prefixes yet.
     */
    public String getPathPrefix(int index) {
        // A mode of 8 or more has no slot and also yields ""; index must lie within the slot's
        // array.
        String[] prefixes = mode < options.length ? options[mode] : null;
        return prefixes == null ? "" : prefixes[index];
    }

    public String getFileExtension() {
        return "png";
    }

    public boolean hasTile(TileCoord tile, int prefixIndex) {
        // Decided only by whether the tile's path has been filled in.
        return tile.path != null;
    }

    /**
     * Only absolute http URLs can be fetched.
     */
    public boolean accepts(String url) {
        // A prefix test, so both http and https URLs pass, and null fails.
        return url != null && url.startsWith("http");
    }
}
