/*
 * Keeps origin and size in two objects it owns and derives right, bottom and center from them, so
 * right and bottom are exclusive edges. Setters copy values in rather than keeping the caller's
 * objects, and the copy constructor and copyCenteredAt give independent rectangles. intersects,
 * inset, offset and clampTo change this rectangle in place.
 */
package app.maps.engine;

import com.nhn.android.maps.maplib.NGPoint;

/**
 * A rectangle given by its origin (left, top) and size. Top is the smaller y.
 */
public class TileRect {
    public final NGPoint origin = new NGPoint();
    public final TileSize size = new TileSize();

    public TileRect() {
    }

    public TileRect(TileRect other) {
        setOrigin(other.origin);
        setSize(other.size);
    }

    public void setOrigin(int x, int y) {
        origin.m = x;
        origin.n = y;
    }

    public void setOrigin(NGPoint point) {
        setOrigin(point.m, point.n);
    }

    public void setSize(int width, int height) {
        size.width = width;
        size.height = height;
    }

    public void setSize(TileSize other) {
        setSize(other.width, other.height);
    }

    public void resize(int width, int height) {
        setSize(width, height);
    }

    public boolean hasSize(int width, int height) {
        return size.width == width && size.height == height;
    }

    public int getLeft() {
        return origin.m;
    }

    public int getTop() {
        return origin.n;
    }

    public int getRight() {
        return origin.m + size.width;
    }

    public int getBottom() {
        return origin.n + size.height;
    }

    public int getWidth() {
        return size.width;
    }

    public int getHeight() {
        return size.height;
    }

    public int getCenterX() {
        // Integer halving rounds toward zero: origin 0 with width 5 gives center 2.
        return origin.m + size.width / 2;
    }

    public int getCenterY() {
        return origin.n + size.height / 2;
    }

    public void clear() {
        setOrigin(0, 0);
        setSize(0, 0);
    }

    public void centerOn(NGPoint center) {
        // Keeps the size and uses the same halving as getCenterX, so centering on 10 with width 5
        // gives origin 8, whose center is 10 again.
        setOrigin(center.m - size.width / 2, center.n - size.height / 2);
    }

    public TileRect copyCenteredAt(NGPoint center) {
        TileRect rect = new TileRect(this);
        rect.centerOn(center);
        return rect;
    }

    /**
     * Moves the rectangle inside (0, 0, bounds); a rectangle larger than bounds keeps its origin at 0.
     */
    public void clampTo(TileSize bounds) {
        // With bounds 100 wide and size 30, origin 90 becomes min(90, 70) = 70. With size 120,
        // min(90, -20) = -20, which max turns into 0.
        origin.m = Math.max(0, Math.min(origin.m, bounds.width - size.width));
        origin.n = Math.max(0, Math.min(origin.n, bounds.height - size.height));
    }

    public boolean contains(int x, int y) {
        // Left and top are inclusive, right and bottom exclusive, so a point on the right edge is
        // outside.
        return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
    }

    public void inset(int dx, int dy) {
        // Positive dx and dy shrink the rectangle on both sides and negative ones grow it: width
        // 10 inset by 2 leaves width 6, starting 2 further right. An inset of more than half the
        // size gives a negative size.
        setOrigin(origin.m + dx, origin.n + dy);
        setSize(size.width - 2 * dx, size.height - 2 * dy);
    }

    /**
     * Moves the origin back by delta.
     */
    public void offset(NGPoint delta) {
        setOrigin(origin.m - delta.m, origin.n - delta.n);
    }

    public int overlapArea(TileRect other) {
        // Edges that only touch give 0: [0,10) and [10,20) overlap with width 0.
        int width = Math.min(getRight(), other.getRight()) - Math.max(getLeft(), other.getLeft());
        int height = Math.min(getBottom(), other.getBottom()) - Math.max(getTop(), other.getTop());
        return width > 0 && height > 0 ? width * height : 0;
    }

    /**
     * Shrinks this rectangle to its overlap with other; false, and unchanged, when they do not overlap.
     */
    public boolean intersects(TileRect other) {
        // Uses the same overlap rule as overlapArea, so touching edges count as no overlap and
        // leave this rectangle as it was.
        int left = Math.max(getLeft(), other.getLeft());
        int top = Math.max(getTop(), other.getTop());
        int width = Math.min(getRight(), other.getRight()) - left;
        int height = Math.min(getBottom(), other.getBottom()) - top;
        if (width <= 0 || height <= 0) {
            return false;
        }
        setOrigin(left, top);
        setSize(width, height);
        return true;
    }
}
