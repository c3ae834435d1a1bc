package app.map;

public class MapZoomUtils {
    /**
     * This is a half-open range: 4096 through 5095 inclusive.
     */
    public static boolean isInZoomRange(int zoom){
        return zoom >= 4096 && zoom < 5096;
    }
}
