package overlay;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.nhn.android.maps.maplib.NGeoPoint;

import app.map.control.OverlayItem;

public class PoiItem extends OverlayItem {
	
	public static interface MarkerProvider {
		
		Drawable getInfoIcon(OverlayItem item);
		Drawable getDrawable(int markerId, int itemState, OverlayItem item);

	}
	
	public int level;
	public int sequence;  					/* Sequence number */
	public boolean visible;
	public boolean enabled;
	public boolean hidden;
	public boolean marked;
	public int flags;
	public int resourceIndex;
	public Object tag;
	public MarkerProvider markerProvider; 	/* Provider of the markers */
	public Drawable markerDrawable;  		/* NMapPOIitem marker drawable */
	public Drawable selectedDrawable;
	
	/**
	 * reset zeroes resourceIndex, so it must be assigned after the delegating constructor runs.
	 */
	public PoiItem(NGeoPoint point, String title, int resourceIndex, Object tag, int flags) {
		this(point, title, null, null, tag, flags);
		this.resourceIndex = resourceIndex;
	}
	
	public PoiItem(NGeoPoint point, String title, String snippet, Drawable drawable, Object tag, int flags) {
		super(point, title, snippet, drawable);
		reset(tag, flags);
	}
	
	public void setMarkerProvider(MarkerProvider provider) {
		this.markerProvider = provider;
	}
	
	/**
	 * Takes the given flags and clears provider, resource index and marks; items with an empty
	 * title start disabled, all others enabled, and every item starts visible.
	 */
	public final void reset(Object tag, int flags) {
		this.tag = tag;
		this.resourceIndex = 0;
		this.markerProvider = null;
		this.flags = flags;
		this.marked = false;
		this.hidden = false;
		this.level = 0;
		
		if (super.hasEmptyTitle()) {
			this.enabled = false;
		} else {
			this.enabled = true;
		}
		
		this.visible = true;
	}

	
	public int getFlags() {
		return flags;
	}

	public int getResourceIndex() {
		return resourceIndex;
	}

	public int getSequence() {
		return sequence;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Returns the POI data item is hidden or not.
	 * @return If POI data item is hidden return true, otherwise return false.
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Returns the POI data item is selectable or not.
	 * @return If POI data item is selectable return true, otherwise return false.
	 */
	public boolean isSelectable() {
		// Flag bits: 0x80 selectable, 0x08 draggable, 0x04 focusable; they combine, e.g. flags
		// 0x84 is selectable and focusable but not draggable.
		return ((flags & 0x80) != 0);
	}

	/**
	 * Returns the POI data item is draggable or not.
	 * @return If POI data item is draggable return true, otherwise return false.
	 */
	public boolean isDraggable() {
		return ((flags & 0x08) != 0);
	}
	
	public boolean isVisible() {
		return visible;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isFocusable() {
		return (flags & 0x04) != 0;
	}
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isMarked() {
		return marked;
	}
	
	/**
	 * Built once from the provider and then cached; markerProvider must be set before the first
	 * call or this throws.
	 */
	@Override
	public Drawable getFocusedDrawable() {
		if (focusedDrawable == null) {
			// May swap the base drawable as a side effect; the result itself is only checked for
			// logging.
			Drawable currentMarker = getDrawableForState(0);

			if (currentMarker == null) {
				Log.i("NMapPOIitem", "getInfoLayer: getMarker() returns null.");
			}

			Drawable infoIcon = markerProvider.getInfoIcon(this);
			if (infoIcon != null && infoIcon != focusedDrawable) {
				super.setFocusedDrawable(infoIcon);

				final Rect bounds = infoIcon.getBounds();
				if (bounds.isEmpty()) {
					alignBottom(infoIcon);
				}
			}
		}

		return super.getFocusedDrawable();
	}
	
	@Override
	public Drawable getDrawableForState(int itemState) {
		// Provider-backed markers apply only with a positive resource index and a provider;
		// otherwise the base class decides.
		if (this.resourceIndex > 0 && markerProvider != null) {
			Drawable marker = null;
			// The selected state keeps its own cached drawable, separate from every other state.
			boolean selected = OverlayItem.isSelectedBit(itemState);

			if (selected) {
				marker = this.selectedDrawable;
			} else {
				marker = this.markerDrawable;
			}

			if (marker != null) {
				// Reassigned only on change, so an unchanged marker is not re-aligned on every
				// call.
				if (marker != drawable) {
					super.setDrawable(marker);

					final Rect bounds = marker.getBounds();

					if (bounds.isEmpty()) {
						alignBottom(marker);
					}
				}

				return super.getDrawableForState(itemState);
			}

			/* Ask the marker provider for the drawable. */
			marker = markerProvider.getDrawable(this.resourceIndex, itemState, this);

			if (marker != null) {
				if (selected) {
					this.selectedDrawable = marker;
				} else {
					this.markerDrawable = marker;
				}
			}
			
			if (marker != null) {
				if (marker != drawable) {
					super.setDrawable(marker);

					final Rect bounds = marker.getBounds();

					if (bounds.isEmpty()) {
						alignBottom(marker);
					}
				}

			}
		}
		
		return super.getDrawableForState(itemState);
	}
	


}
