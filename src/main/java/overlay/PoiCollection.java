/*
 * Keeps an ordered list of PoiItem entries sharing one marker provider. Both convenience overloads
 * build an item and pass it to addItem(PoiItem, Drawable). That method sets an optional marker and
 * bottom-aligns it when its bounds are empty, attaches the provider only when the resource index
 * is positive, appends the item, numbers it and, when deselectOnAdd is set, disables it.
 */
package overlay;

import android.graphics.drawable.Drawable;

import com.nhn.android.maps.maplib.NGeoPoint;

import app.map.control.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class PoiCollection {

	public final List<PoiItem> items;

	public final PoiItem.MarkerProvider provider;
	public final boolean deselectOnAdd;

	public PoiCollection(int capacity, PoiItem.MarkerProvider provider) {
		this(capacity, provider, false);
	}
	
	public PoiCollection(int capacity, PoiItem.MarkerProvider provider, boolean deselectOnAdd) {
		this.items = new ArrayList<PoiItem>(capacity);
		this.provider = provider;
		this.deselectOnAdd = deselectOnAdd;
	}
	
	public PoiItem addItem(double latitude, double longitude, String title, int resourceIndex, int flags) {
		// NGeoPoint takes longitude first, so the arguments are swapped relative to this method's
		// order.
		return addItem(new NGeoPoint(longitude, latitude), title, resourceIndex, flags);
	}

	public PoiItem addItem(NGeoPoint point, String title, int resourceIndex, int flags) {
		PoiItem item = new PoiItem(point, title, resourceIndex, null, flags);
		addItem(item, null);
		return item;
	}
	
	public final PoiItem addItem(PoiItem item, Drawable marker) {
		// A null item is ignored and returned as null.
		if (item != null) {
			if (marker != null) {
				item.setDrawable(marker);
				
				if (marker.getBounds().isEmpty()) {
					OverlayItem.alignBottom(marker);
				}
			}
			
			if (item.getResourceIndex() > 0) {
				item.setMarkerProvider(provider);
			}
			
			items.add(item);
			// The sequence is the list size after appending, so the first item gets 1.
			item.setSequence(items.size());
			
			if (deselectOnAdd) {
				item.setEnabled(false);
			}
		}
		
		return item;
	}

	public void onSelectionChanged(int selectionCount) {
	}
	
	/**
	 * Returns the number of POI data items.
	 * @return Number of POI data items.
	 */
	public int size() {
		return items.size();
	}
	
	/**
	 * Returns the POI data item.
	 * @param i Index of POI data item.
	 * @return POI data item.
	 */
	public PoiItem getItem(int i) {
		// An index out of range yields null instead of an exception.
		if (i < 0 || i >= items.size()) {
			return null;
		}
		
		return items.get(i);
	}
	
	
	public void clear() {
	}
	

}
