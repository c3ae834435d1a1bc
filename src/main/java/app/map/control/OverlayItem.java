/*
 * Represents one map marker: a position held as an NGeoPoint or an NGPoint, each converted from
 * the other through GeoConverter on first request and cached, plus a title, a snippet and
 * drawables. Visibility follows from whether a position exists, and setGeoPoint drops the cached
 * map point so the next getMapPoint converts again. Static helpers set a drawable's bounds around
 * its anchor and turn flag values into Android state sets. The compute methods shift those bounds
 * to a pixel point in reused rectangles.
 */
package app.map.control;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nhn.android.maps.maplib.NGPoint;
import com.nhn.android.maps.maplib.NGeoPoint;

import app.maps.engine.GeoConverter;

public class OverlayItem
{
	public float anchorX;

	public float anchorY;

	/**
	 * Reused by computeClippedBounds, so each call overwrites the previous result.
	 */
	public Rect clippedBounds;

	public Drawable drawable;


	public NGeoPoint geoPoint;

	public String title;
	
	public String snippet;

	/**
	 * Optional extra pixel shift applied by computeOffsetBounds; null means no shift.
	 */
	public Point pixelOffset;
	
	public NGPoint mapPoint;
	
	public Drawable focusedDrawable;
	
	public int visibility;
	
	/**
	 * Reused by computeOffsetBounds, so each call overwrites the previous result.
	 */
	public Rect offsetBounds = new Rect();
	
	public int defaultVisibility;
	
	/**
	 * reset runs first and the arguments are stored after it, so defaultVisibility stays GONE
	 * while visibility is VISIBLE whenever geoPoint is not null.
	 */
	public OverlayItem(NGeoPoint geoPoint, String title, String snippet, Drawable drawable) {
		super();
		
		clippedBounds = new Rect();

		reset();


		this.geoPoint = geoPoint;
		this.title = title;
		this.snippet = snippet;
		this.drawable = drawable;
		
		updateVisibility();
	}
	
	/**
	 * Eight state sets, one for each combination of focused, selected and pressed, running from
	 * all negated at 0 to all set at 7.
	 */
	public static final int[][] stateSets = new int[][] {

			{ -android.R.attr.state_focused, -android.R.attr.state_selected,
					-android.R.attr.state_pressed }, 
			{ -android.R.attr.state_focused, -android.R.attr.state_selected,
					android.R.attr.state_pressed },
			{ -android.R.attr.state_focused, android.R.attr.state_selected,
			-android.R.attr.state_pressed },
			{-android.R.attr.state_focused, android.R.attr.state_selected,
					android.R.attr.state_pressed }, 

			{android.R.attr.state_focused,-android.R.attr.state_selected,
					-android.R.attr.state_pressed },
	
			{android.R.attr.state_focused, -android.R.attr.state_selected,
				android.R.attr.state_pressed}, 
			
			{android.R.attr.state_focused, android.R.attr.state_selected,
					-android.R.attr.state_pressed }, 
			
			{android.R.attr.state_focused, android.R.attr.state_selected,
					android.R.attr.state_pressed }, 			

	};
	
	/**
	 * stateFlags must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static void applyStateSet(Drawable drawable, int stateFlags) {
		drawable.setState(stateSets[stateFlags]);
	}

	/**
	 * Centers the bounds on the origin; for odd sizes the extra pixel goes right and down, so a
	 * width of 7 spans -3 to 4.
	 */
	public static Drawable centerDrawable(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int halfWidth = width / 2;
		int height = drawable.getIntrinsicHeight();
		int halfHeight = height / 2;
		drawable.setBounds(-halfWidth, -halfHeight, width - halfWidth, height - halfHeight);
		return drawable;

	}

	/**
	 * Puts the bottom edge at 1 so the image sits above the anchor; a height of 20 gives a top of
	 * -19.
	 */
	public static Drawable alignBottom(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int halfWidth = width / 2;
		drawable.setBounds(-halfWidth, 1 - drawable.getIntrinsicHeight(),
				width - halfWidth, 1);
		return drawable;
	}	
	
	public static boolean isPressedBit(int flags) {
		return (flags & 2) != 0;
	}

	public static boolean isFocusedBit(int flags) {
		return (flags & 1) != 0;
	}

	public static boolean isSelectedBit(int flags) {
		return (flags & 4) != 0;
	}	

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
	
	/**
	 * defaultVisibility GONE keeps drawShadowAt from drawing this item until it is set to VISIBLE.
	 * visibility and pixelOffset are not touched here.
	 */
	public final void reset() {
		this.geoPoint = null;
		this.title = null;
		this.drawable = null;
		this.snippet = null;
		
		this.mapPoint = null;
		
		this.defaultVisibility = View.GONE;
	}
	
	public final void updateVisibility() {
		// GONE when the item has no position, VISIBLE otherwise
		if (this.geoPoint == null && this.mapPoint == null) {
			this.visibility = View.GONE;
		} else {
			this.visibility = View.VISIBLE;
		}
	}
	
	public float getAnchorX() {
		return this.anchorX;
	}

	public float getAnchorY() {
		return this.anchorY;
	}

	public Rect getClippedBounds() {
		return this.clippedBounds;
	}

	public Drawable getFocusedDrawable() {
		return this.focusedDrawable;
	}
	
	/**
	 * Copies the bounds, shifts them to point and then by pixelOffset, and moves point by the same
	 * offset. For example, bounds (-5, -10, 5, 0), point (100, 200) and offset (0, -3) give (95,
	 * 187, 105, 197), and point becomes (100, 197).
	 */
	public Rect computeOffsetBounds(Rect unrotatedMarkerBounds, Point point) {
		
		if (unrotatedMarkerBounds == null) {
			return null;
		}
		
		Rect bounds = this.offsetBounds;
		bounds.set(unrotatedMarkerBounds);

		bounds.offset(point.x, point.y);

		Point pixelOffset = this.pixelOffset;
		if (pixelOffset != null) {
			bounds.offset(pixelOffset.x, pixelOffset.y);

			point.x += pixelOffset.x;
			point.y += pixelOffset.y;
		}

		return bounds;
	}
	
	public int getDefaultVisibility() {
		return this.defaultVisibility;
	}
	
	public Drawable getDrawable() {
		return this.drawable;
	}
	
	/**
	 * Changes the state of the item's own drawable, then returns it, or null when the item has
	 * none.
	 */
	public Drawable getDrawableForState(int stateFlags) {
		Drawable drawable = this.drawable;
		if (drawable != null) {
			applyStateSet(drawable, stateFlags);
		}

		return this.drawable;
	}	

	/**
	 * Converts and caches only when geoPoint is missing and mapPoint exists; otherwise it returns
	 * the field as it stands.
	 */
	public NGeoPoint getGeoPoint() {
		if ((this.geoPoint == null) && (this.mapPoint != null)) {
			this.geoPoint = GeoConverter.pointToGeoPoint(this.mapPoint);
		}
		
		return this.geoPoint;
	}
	
	public NGPoint getMapPoint() {
		if ((this.mapPoint == null) && (this.geoPoint != null)) {
			this.mapPoint = GeoConverter.geoToPoint(this.geoPoint);
		}

		return this.mapPoint;
	}	
	
	public String getSnippet() {
		return this.snippet;
	}
	
	public String getTitle() {
		return this.title;
	}

	public int getVisibility() {
		return this.visibility;
	}
	
	@Override
	public String toString() {
		return (float) this.geoPoint.m + "," + (float) this.geoPoint.n;
	}

	public boolean hasEmptyTitle() {
		String title = this.title;
		if ((title == null) || (title.length() == 0)) {
			return true;
		} else {
			return false;
		}
	}

	public void setAnchor(float dstX, float dstY) {
		this.anchorX = dstX;
		this.anchorY = dstY;
	}

	/**
	 * Copies markerBounds shifted to point into clippedBounds. Unlike computeOffsetBounds, it
	 * ignores pixelOffset and leaves point unchanged.
	 */
	public Rect computeClippedBounds(Rect markerBounds, Point point) {
		if (markerBounds == null) {
			return null;
		}

		Rect clippedBounds = this.clippedBounds;
		clippedBounds.set(markerBounds);
		clippedBounds.offset(point.x, point.y);

		return clippedBounds;
	}	

	public void setFocusedDrawable(Drawable drawable) {
		this.focusedDrawable = drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	
	/**
	 * Clearing mapPoint makes getMapPoint convert again from the new position, and visibility is
	 * recomputed to match.
	 */
	public void setGeoPoint(NGeoPoint geoPoint) {
		this.geoPoint = geoPoint;
		
		this.mapPoint = null;

		updateVisibility();
	}	
}
