/*
 * A mutable width and height pair; both are 0 until set.
 */
package app.maps.engine;

public class TileSize {
    public int width;
    public int height;

    public TileSize() {
    }

    public TileSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
