/*
 * Plain mutable holder. The three-argument constructor and set fill only the zoom and absolute
 * position, the five-argument constructor fills only the zoom, tile index and offset, and every
 * other field stays 0 or null until filled elsewhere.
 */
package app.maps.engine;

/**
 * A map point (absX, absY in map units) at a zoom level, with its tile index, the pixel offset
 * inside that tile, and the tile path that GeoConverter.fillTileCoord builds.
 */
public class TileCoord {
    public int zoom;
    public int absX;
    public int absY;
    public int tileX;
    public int tileY;
    public int offsetX;
    public int offsetY;
    public String path;

    public TileCoord() {
    }

    public TileCoord(int zoom, int absX, int absY) {
        set(zoom, absX, absY);
    }

    public TileCoord(int zoom, int tileX, int tileY, int offsetX, int offsetY) {
        this.zoom = zoom;
        this.tileX = tileX;
        this.tileY = tileY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void set(int zoom, int absX, int absY) {
        this.zoom = zoom;
        this.absX = absX;
        this.absY = absY;
    }
}
