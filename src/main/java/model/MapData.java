/*
 * The URL fields start null and are filled elsewhere. toUrlString turns a list into the
 * comma-joined form, passes null through, and gives an empty string for an empty list.
 */
package model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Tile URL lists of the map layers, each a comma-separated string.
 */
public class MapData extends ResultBase {
    public static class Urls {
        public String vectorUrl;
        public String overlayUrl;
        public String satelliteUrl;
        public String trafficUrl;
        public String bicycleUrl;
        public String panoramaUrl;
        public String tileUrl;
        public String legacyTileUrl;
    }

    /**
     * Final, so the holder itself is never replaced; only its fields change.
     */
    public final Urls urls = new Urls();

    public static String toUrlString(ArrayList<String> urls) {
        return urls == null ? null : TextUtils.join(",", urls);
    }
}
