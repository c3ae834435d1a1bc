/*
 * Holds a POI item and its overlay exactly as given, null included, with no setters to change them
 * later.
 */
package app.overlay.poi;

import overlay.PoiItem;

public class OverlayItemPair {
	private PoiDataOverlay overlay;
	private PoiItem item;

	public OverlayItemPair( PoiDataOverlay overlay, PoiItem item ) {
		this.overlay = overlay;
		this.item =  item;
	}

	public PoiItem getItem() {
		return item;
	}

	public PoiDataOverlay getOverlay() {
		return overlay;
	}

}
