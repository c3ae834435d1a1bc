/*
 * Converts between longitude/latitude and this map's integer coordinates, and between those
 * coordinates and tile indices. lonLatToPoint and pointToGeo form a forward and inverse Transverse
 * Mercator pair on the ellipsoid given by semiMajorSq and semiMinorSq, with meridian series
 * computed once at class load. The tile helpers map absolute units to tile index plus pixel offset
 * for zoom 1 to 16 through zoomResolutions and the origins 340901120 and 141928960. fillTileCoord
 * can also build a file path, and distanceMeters and searchDistanceRoot measure and invert
 * distances.
 */
package app.maps.engine;

import com.nhn.android.maps.maplib.NGPoint;
import com.nhn.android.maps.maplib.NGeoPoint;

import java.util.Formatter;

public class GeoConverter {
    public static final TileSize tileSize = new TileSize(256, 256);
    public static final NGeoPoint minGeo = new NGeoPoint(120.0d, 31.0d);
    public static final NGeoPoint maxGeo = new NGeoPoint(139.0d, 43.0d);
    /**
     * Each zoom doubles the grid of the previous one. Multiplied by the matching zoomResolutions
     * entry, every level spans 20971520 units wide and 15728640 high, for example 4 × 5242880 and
     * 131072 × 160.
     */
    public static final int[][] tileGridSizes = {new int[]{4, 3}, new int[]{8, 6}, new int[]{16, 12}, new int[]{32, 24}, new int[]{64, 48}, new int[]{128, 96}, new int[]{256, 192}, new int[]{512, 384}, new int[]{1024, 768}, new int[]{2048, 1536}, new int[]{4096, 3072}, new int[]{8192, 6144}, new int[]{16384, 12288}, new int[]{32768, 24576}, new int[]{65536, 49152}, new int[]{131072, 98304}};
    /**
     * Units per tile at zooms 1 to 16, halving each step; the index is zoom minus 1.
     */
    public static final int[] zoomResolutions = {5242880, 2621440, 1310720, 655360, 327680, 163840, 81920, 40960, 20480, 10240, 5120, 2560, 1280, 640, 320, 160};
    public static double centralLon = 2.2252947962927703d;
    public static double centralLat = 0.6632251157578453d;
    public static double scaleFactor = 0.9996d;
    public static double falseEasting = 1000000.0d;
    public static double falseNorthing = 2000000.0d;
    public static double semiMajorSq = 4.0680631590769E13d;
    public static double semiMinorSq = 4.040829998332806E13d;
    /**
     * secondEccSq is (a² − b²)/b² and eccSq is (a² − b²)/a², both taken from the two squared axes
     * above.
     */
    public static double secondEccSq = ((semiMajorSq - semiMinorSq) / semiMinorSq);
    public static double eccSq = ((semiMajorSq - semiMinorSq) / semiMajorSq);
    /**
     * These depend on eccSq, so they must stay declared after it, because Java initializes static
     * fields in textual order.
     */
    public static double meridianSeries0 = computeMeridianSeries0(eccSq);
    public static double meridianSeries2 = computeMeridianSeries2(eccSq);
    public static double meridianSeries4 = computeMeridianSeries4(eccSq);
    public static double meridianSeries6 = computeMeridianSeries6(eccSq);
    /**
     * Meridian distance at centralLat, in meters after multiplying by 6378137, the radius whose
     * square is semiMajorSq. It is subtracted so that northing counts from that latitude.
     */
    public static double originMeridianDist = (meridianArc(meridianSeries0, meridianSeries2, meridianSeries4, meridianSeries6, centralLat) * 6378137.0d);

    public static int tilesToPixels(int numTiles) {
        return numTiles * 256;
    }

    public static TileSize getTileSize() {
        return tileSize;
    }

    public static NGPoint geoToPoint(NGeoPoint geoPoint) {
        return lonLatToPoint(geoPoint.m, geoPoint.n);
    }

    // Transverse Mercator projection into map pixel coordinates.
    public static NGPoint lonLatToPoint(double lon, double lat) {
        // 0.017453292519943295 is π/180, which converts degrees to radians.
        double latRad = lat * 0.017453292519943295d;
        // Longitude is taken relative to centralLon and wrapped toward the range −π to π.
        double lonDiff = normalizeAngle((lon * 0.017453292519943295d) - centralLon);
        double sinLat = Math.sin(latRad);
        double cosLat = Math.cos(latRad);
        double deltaX = lonDiff * cosLat;
        double deltaXSq = Math.pow(deltaX, 2.0d);
        double eccCos = secondEccSq * Math.pow(cosLat, 2.0d);
        double tanLat = Math.tan(latRad);
        double tanSq = Math.pow(tanLat, 2.0d);
        // Prime vertical radius of curvature, N = a / sqrt(1 − e² sin² φ).
        double primeVerticalRadius = 6378137.0d / Math.sqrt(1.0d - (eccSq * Math.pow(sinLat, 2.0d)));
        double meridianDist = meridianArc(meridianSeries0, meridianSeries2, meridianSeries4, meridianSeries6, latRad) * 6378137.0d;
        double eastWest = scaleFactor * primeVerticalRadius * deltaX * (deltaXSq / 6.0d
                * (1.0d - tanSq + eccCos + deltaXSq / 20.0d * (5.0d - 18.0d * tanSq + Math.pow(tanSq, 2.0d) + 72.0d * eccCos - secondEccSq * 58.0d))
                + 1.0d);
        double northing = scaleFactor * (meridianDist - originMeridianDist + primeVerticalRadius * tanLat * (deltaXSq * (deltaXSq / 24.0d
                * (5.0d - tanSq + 9.0d * eccCos + Math.pow(eccCos, 2.0d) * 4.0d
                + deltaXSq / 30.0d * (61.0d - tanSq * 58.0d + Math.pow(tanSq, 2.0d) + eccCos * 600.0d - secondEccSq * 330.0d)) + 0.5d)));
        double x = eastWest + falseEasting;
        double y = northing + falseNorthing;
        // Meters are multiplied by 10 and shifted by 3.4E8 and 1.3E8; pointToGeo subtracts exactly
        // these, and the int cast drops the fraction.
        return new NGPoint((int) (x * 10.0d + 3.4E8d), (int) (y * 10.0d + 1.3E8d));
    }

    public static boolean checkLocked(int x, int y) {
        synchronized (GeoConverter.class) {
        }
        return false;
    }

    public static boolean isValidZoom(int zoom) {
        // Same range as zoomResolutions and clampZoom; getResolution and the grid lookups throw
        // for any zoom outside 1 to 16.
        return zoom >= 1 && zoom <= 16;
    }

    public static NGPoint tileToPoint(int px, int py, int zoom) {
        // Turns absolute units into tile-pixel coordinates, tile index × 256 plus offset, which is
        // the opposite of toAbsolutePixel up to rounding.
        return tileCoordToPixel(fillTileCoord(new TileCoord(zoom, px, py), null));
    }

    public static NGeoPoint pointToGeo(int px, int py) {
        double easting = ((px - 340000000) / 10.0d) - falseEasting;
        double northing = ((py - 130000000) / 10.0d) - falseNorthing;
        // Rectifying value: meridian distance recovered from the northing, divided by the radius.
        double m = (originMeridianDist + (northing / scaleFactor)) / 6378137.0d;
        double u = m;
        int count = 0;
        // Iterates the footpoint latitude; gives up after a few rounds.
        while (true) {
            // Each round solves the arc series for latitude using the last estimate. At most seven
            // estimates are made, and null is returned if the seventh still moves by more than
            // 1E-10 radians, so callers must handle null.
            double estimate = ((((meridianSeries2 * Math.sin(2.0d * u)) + m) - (meridianSeries4 * Math.sin(4.0d * u))) + (meridianSeries6 * Math.sin(6.0d * u))) / meridianSeries0;
            double delta = estimate - u;
            u = delta + u;
            if (Math.abs(delta) <= 1.0E-10d) {
                break;
            }
            if (count >= 6) {
                return null;
            }
            count++;
        }
        double sinU = Math.sin(u);
        double cosU = Math.cos(u);
        double tanU = Math.tan(u);
        double eccSqr = Math.pow(cosU, 2.0d) * secondEccSq;
        double eccSqrSq = Math.pow(eccSqr, 2.0d);
        double tanSq = Math.pow(tanU, 2.0d);
        double tanSqSq = Math.pow(tanSq, 2.0d);
        double sinSq = Math.pow(sinU, 2.0d);
        double primeRadius = 6378137.0d / Math.sqrt(1.0d - (eccSq * sinSq));
        // Meridian radius of curvature, M = N(1 − e²)/(1 − e² sin² φ).
        double meridianRadius = (primeRadius * (1.0d - eccSq)) / (1.0d - (eccSq * sinSq));
        // Easting divided by scale factor and N gives the series variable that the longitude and
        // latitude terms below are built on.
        double ratio = easting / (scaleFactor * primeRadius);
        double ratioSq = Math.pow(ratio, 2.0d);
        double eccSqrSqTriple = eccSqrSq * 3.0d;
        double lonRad = normalizeAngle(centralLon + ratio * (1.0d - ratioSq / 6.0d * (tanSq * 2.0d + 1.0d + eccSqr
                - ratioSq / 20.0d * (5.0d - eccSqr * 2.0d + tanSq * 28.0d - eccSqrSqTriple + secondEccSq * 8.0d + tanSqSq * 24.0d))) / cosU);
        // 57.29577951308232 is 180/π, which converts radians back to degrees.
        return new NGeoPoint(lonRad * 57.29577951308232d,
                (u - primeRadius * tanU * ratioSq / meridianRadius * (0.5d - ratioSq / 24.0d * (tanSq * 3.0d + 5.0d + 10.0d * eccSqr - 4.0d * eccSqrSq
                        - 9.0d * secondEccSq - ratioSq / 30.0d * (90.0d * tanSq + 61.0d + 298.0d * eccSqr + 45.0d * tanSqSq - 252.0d * secondEccSq - eccSqrSqTriple))))
                        * 57.29577951308232d);
    }

    public static NGeoPoint pointToGeoPoint(NGPoint point) {
        return pointToGeo(point.m, point.n);
    }

    public static double normalizeAngle(double angle) {
        // Only one full turn is subtracted, so inputs of magnitude below 3π come out within π; for
        // example, 4 becomes about −2.283.
        if (Math.abs(angle) < Math.PI) {
            return angle;
        }
        return angle - (((double) signOf(angle)) * 6.283185307179586d);
    }

    public static double meridianArc(double a0, double a2, double a4, double a6, double lat) {
        // Series for meridian arc length divided by 6378137, in the latitude given in radians.
        return (a0 * lat) - (a2 * Math.sin(2.0d * lat)) + (a4 * Math.sin(4.0d * lat)) - (a6 * Math.sin(lat * 6.0d));
    }

    public static int getResolution(int zoom) {
        // Zoom 1 reads index 0; zoom 0 or 17 throws ArrayIndexOutOfBoundsException.
        return zoomResolutions[zoom - 1];
    }

    public static int pixelToTileX(int x, int zoom) {
        // Integer division truncates toward zero, so points just left of the origin still give
        // tile 0.
        return (x - 340901120) / getResolution(zoom);
    }

    public static int clampZoom(int zoom) {
        if (zoom < 1) {
            zoom = 1;
        }
        return zoom > 16 ? 16 : zoom;
    }

    // Fills tile indices and offsets; with settings given, also builds the tile path.
    public static TileCoord fillTileCoord(TileCoord tc, AppSettings settings) {
        int x = tc.absX;
        int y = tc.absY;
        int zoom = tc.zoom;
        tc.tileX = pixelToTileX(x, zoom);
        tc.tileY = pixelToTileY(y, zoom);
        tc.offsetX = pixelOffsetX(x, zoom);
        tc.offsetY = pixelOffsetY(y, zoom);
        if (settings != null) {
            // 64 tiles make one directory and 16 directories one node. For zoom 14 with tiles
            // (1000, 700), this gives dirX 15, dirY 10 and both nodes 0. The prefix index is 1700
            // % 4 = 0, so the path is prefix 0 + "14/00000-00000/00015-00010/01000-00700." + the
            // extension.
            int dirX = tc.tileX / 64;
            int dirY = tc.tileY / 64;
            int nodeX = dirX / 16;
            int nodeY = dirY / 16;
            int prefixIndex = (tc.tileX + tc.tileY) % 4;
            // The path is set only when hasTile returns false; otherwise tc.path keeps whatever it
            // held before.
            if (!settings.hasTile(tc, prefixIndex)) {
                Formatter formatter = new Formatter();
                formatter.format("%s%02d/%05d-%05d/%05d-%05d/%05d-%05d.%s", new Object[]{settings.getPathPrefix(prefixIndex), Integer.valueOf(zoom), Integer.valueOf(nodeX), Integer.valueOf(nodeY), Integer.valueOf(dirX), Integer.valueOf(dirY), Integer.valueOf(tc.tileX), Integer.valueOf(tc.tileY), settings.getFileExtension()});
                tc.path = formatter.toString();
            }
        }
        return tc;
    }

    public static TileCoord pointToTileCoord(int zoom, NGPoint point) {
        TileCoord tc = new TileCoord();
        tc.zoom = zoom;
        int x = point.m;
        // Here point holds tile-pixel coordinates with 256 pixels per tile. For a negative
        // coordinate, Java division truncates toward zero, giving tile 0 and a negative offset.
        int tileX = tc.tileX = x / 256;
        int y = point.n;
        int tileY = tc.tileY = y / 256;
        tc.offsetX = x - tileX * 256;
        tc.offsetY = y - tileY * 256;
        return tc;
    }

    public static int pixelToTileY(int y, int zoom) {
        return (y - 141928960) / getVerticalResolution(zoom);
    }

    public static NGPoint tileCoordToPixel(TileCoord tc) {
        return new NGPoint((tc.tileX * 256) + tc.offsetX, (tc.tileY * 256) + tc.offsetY);
    }

    public static TileSize getTileSizeForZoom(int zoom) {
        return new TileSize(getGridWidth(zoom) * 256, getGridHeight(zoom) * 256);
    }

    public static int tileCountToPixels(int numGrids) {
        return numGrids * 256;
    }

    public static int getGridWidth(int zoom) {
        return tileGridSizes[zoom - 1][0];
    }

    public static int getGridHeight(int zoom) {
        return tileGridSizes[zoom - 1][1];
    }

    public static int getDefaultZoom() {
        return 14;
    }

    public static NGPoint toAbsolutePixel(NGPoint point, int zoom) {
        TileCoord tc = pointToTileCoord(zoom, point);
        toAbsolutePoint(tc);
        return new NGPoint(tc.absX, tc.absY);
    }

    public static TileCoord toAbsolutePoint(TileCoord tc) {
        int x = tc.tileX;
        int y = tc.tileY;
        int zoom = tc.zoom;
        int ox = tc.offsetX;
        int oy = tc.offsetY;
        // Reverses pixelToTileX and pixelOffsetX. At zoom 16 (160 units per tile), tile 3 with
        // offset 128 gives 340901120 + 480 + 80; the offset is scaled from 256 pixels back into
        // resolution units, dropping fractions.
        tc.absX = (x * getResolution(zoom)) + 340901120 + (ox * getResolution(tc.zoom) / 256);
        tc.absY = (y * getVerticalResolution(zoom)) + 141928960 + (oy * getVerticalResolution(tc.zoom) / 256);
        return tc;
    }

    public static int getMinZoom() {
        return 1;
    }

    public static double computeMeridianSeries0(double eccSq) {
        return 1.0d - 0.25d * eccSq * (eccSq / 16.0d * (eccSq * 1.25d + 3.0d) + 1.0d);
    }

    public static int pixelOffsetX(int x, int zoom) {
        int res = getResolution(zoom);
        // Takes the remainder within the tile and rescales it to 0..255 pixels. For example, at
        // zoom 16, x = 340901120 + 560 gives 80 × 256 / 160 = 128. The largest product, 5242879 ×
        // 256, stays below int overflow.
        return ((x - 340901120) % res) * 256 / res;
    }

    public static double computeMeridianSeries2(double eccSq) {
        return 0.375d * eccSq * (1.0d + (0.25d * eccSq * (1.0d + (0.46875d * eccSq))));
    }

    public static int pixelOffsetY(int y, int zoom) {
        int res = getVerticalResolution(zoom);
        return ((y - 141928960) % res) * 256 / res;
    }

    public static double computeMeridianSeries4(double eccSq) {
        return 0.05859375d * eccSq * eccSq * (eccSq * 0.75d + 1.0d);
    }

    public static double computeMeridianSeries6(double eccSq) {
        return eccSq * eccSq * eccSq * 0.011393229166666666d;
    }

    public static int getVerticalResolution(int zoom) {
        // Reads the same table as getResolution, so one tile covers the same number of units on
        // both axes.
        return zoomResolutions[zoom - 1];
    }

    // Straight-line distance between two points on the ellipsoid, in meters.
    public static double distanceMeters(double aLon, double aLat, double bLon, double bLat) {
        // Each point becomes Cartesian coordinates on the ellipsoid: X = N cos φ cos λ, Y = N cos
        // φ sin λ, Z = N (b²/a²) sin φ. The result is the chord between the two points, not the
        // path along the surface.
        double lon1 = aLon * 0.017453292519943295d;
        double sin1 = Math.sin(lon1);
        double cos1 = Math.cos(lon1);
        double lat1 = aLat * 0.017453292519943295d;
        double sinLat1 = Math.sin(lat1);
        double cosLat1 = Math.cos(lat1);
        double lon2 = bLon * 0.017453292519943295d;
        double sin2 = Math.sin(lon2);
        double cos2 = Math.cos(lon2);
        double lat2 = 0.017453292519943295d * bLat;
        double sinLat2 = Math.sin(lat2);
        double cosLat2 = Math.cos(lat2);
        // 0.006694380022918163 equals eccSq as computed from semiMajorSq and semiMinorSq.
        double rLat1A = 6378137.0d / Math.sqrt(1.0d - (sinLat1 * 0.006694380022918163d * sinLat1));
        double rLat2A = 6378137.0d / Math.sqrt(1.0d - (0.006694380022918163d * sinLat2 * sinLat2));
        double aLat1 = cosLat1 * rLat1A;
        double aLat2 = cosLat2 * rLat2A;
        double x = cos2 * aLat2 - cos1 * aLat1;
        double y = aLat2 * sin2 - aLat1 * sin1;
        // The square of 6.3567523141403E06 matches semiMinorSq, so dividing by 4.0680631590769E13
        // gives the b²/a² factor of Z.
        double z = rLat2A * 6.3567523141403E06d * 6.3567523141403E06d / 4.0680631590769E13d * sinLat2
                - rLat1A * 6.3567523141403E06d * 6.3567523141403E06d / 4.0680631590769E13d * sinLat1;
        return Math.sqrt((x * x) + (y * y) + (z * z));
    }

    public static double distanceBetween(NGeoPoint a, NGeoPoint b) {
        return distanceMeters(a.m, a.n, b.m, b.n);
    }

    public static int signOf(double value) {
        return value < 0.0d ? -1 : 1;
    }

    /**
     * Finds the longitude east of baseLon whose distance along latitude baseLat is step meters.
     * Each round rescales the span by step over the measured distance; if 0.01 degrees measures
     * 900 m and step is 100, the next span is about 0.00111 degrees. It stops within 1 m or after
     * 5 rounds and returns the last candidate.
     */
    public static double searchDistanceRoot(double baseLon, double baseLat, float step) {
        // Starts about 0.01 degrees east of baseLon.
        double candidate = 0.009999999776482582d + baseLon;
        int iteration = 0;
        while (iteration < 5) {
            double dist = distanceMeters(baseLon, baseLat, candidate, baseLat);
            if (Math.abs(dist - ((double) step)) < 1.0d) {
                break;
            }
            candidate = ((((double) step) * (candidate - baseLon)) / dist) + baseLon;
            iteration++;
        }
        return candidate;
    }
}
