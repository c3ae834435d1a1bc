/*
 * Classifies an integer type code by range: isNumberedPinType is true only for 4096 through 5095
 * inclusive.
 */
package app.map;

public class MapZoomUtils {
    public static boolean isNumberedPinType(int type){
        return type >= 4096 && type < 5096;
    }
}
