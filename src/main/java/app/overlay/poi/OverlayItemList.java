/*
 * Keeps an ordered list of overlay-and-item pairs whose lookup and removal match both members by
 * reference identity (==), not by equals. Positions are plain list indexes, so inserting or
 * removing a pair shifts the index of every pair after it.
 */
package app.overlay.poi;

import java.util.ArrayList;

import overlay.PoiItem;

public class OverlayItemList {

	private final ArrayList<OverlayItemPair> items = new ArrayList<OverlayItemPair>();

	public OverlayItemList() {
	}

	public int getSize() {
		return items.size();
	}

	public int indexOf( PoiDataOverlay overlay, PoiItem item ) {
		int count = items.size();

		for ( int i = 0; i < count; i++ ) {
			OverlayItemPair oip = items.get( i );

			if ( oip.getItem() == item && oip.getOverlay() == overlay ) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * An out-of-range index gives null here rather than throwing.
	 */
	public OverlayItemPair getItem( int index ) {
		OverlayItemPair oip = null;

		if ( index >= 0 && index < items.size() ) {
			oip = items.get( index );
		}

		return oip;
	}

	public void insertAt( PoiDataOverlay overlay, PoiItem item, int index ) {
		OverlayItemPair oip = new OverlayItemPair( overlay, item );

		items.add( index, oip );
	}

	public void clear() {
		items.clear();
	}

	public void add( PoiDataOverlay overlay, PoiItem item ) {
		OverlayItemPair oip = new OverlayItemPair( overlay, item );

		items.add( oip );
	}

	/**
	 * An out-of-range index throws IndexOutOfBoundsException from ArrayList. The result is false
	 * only for a stored null, and add and insertAt never store one.
	 */
	public boolean removeAt( int index ) {
		return items.remove( index ) != null;
	}

	public boolean remove( PoiDataOverlay overlay, PoiItem item ) {
		int count = items.size();

		for ( int i = 0; i < count; i++ ) {
			OverlayItemPair oip = items.get( i );

			if ( oip.getItem() == item && oip.getOverlay() == overlay ) {
				// Only the first matching pair is removed; any later duplicate stays.
				return removeAt( i );
			}
		}

		return false;
	}
}
