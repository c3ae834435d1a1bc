/*
 * Builds a group of POI items that overlap a given item, drawn from every PoiDataOverlay in the
 * supplied overlay list. layoutItems works in two phases. First a scan adds each enabled, visible
 * item that overlaps anything already chosen. Then placeNextItem runs again and again, adding one
 * more item per pass and inserting it by sequence among the items of its overlay, until a pass
 * adds none. The chosen pairs and the union of their bounds live in fields that these methods
 * share, so each layoutItems call clears them first and calls must not interleave.
 */
package app.overlay.poi;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

import app.map.control.Overlay;
import overlay.PoiCollection;
import overlay.PoiItem;

public class OverlayLayouter {

	private final OverlayItemList selected;

	/**
	 * Scratch rectangles reused by every call. occupiedBounds holds the union of the clipped
	 * bounds of all chosen items during a layout.
	 */
	private final Rect itemBounds = new Rect();
	private final Rect otherBounds = new Rect();
	private final Rect occupiedBounds = new Rect();


	public OverlayLayouter() {
		selected = new OverlayItemList();
	}

	/**
	 * True only when the context's package name equals the fixed name below; a null context throws
	 * NullPointerException.
	 */
	public static boolean isMapApplication( Context context ) {
		final String appPackageName = "com.nhn.android.nmap";

		if ( context.getPackageName().equals( appPackageName ) ) {
			return true;
		}

		return false;
	}

	public int layoutItems( List<Overlay> subviews, PoiDataOverlay overlay, PoiItem item ) {

		selected.clear();

		if ( item.isEnabled() == false ) {
			return 0;
		}

		selected.add( overlay, item );
		occupiedBounds.set( item.getClippedBounds() );

		// Overlays are scanned from the end of the list to the start, and only PoiDataOverlay
		// entries take part.
		int count = subviews.size();

		// 1단계 : 겹쳐있는 항목들 최대한 많이 찾기
		for ( int i = count - 1; i >= 0; i-- ) {

			Overlay sv = subviews.get( i );

			if ( sv instanceof PoiDataOverlay == false )
				continue;

			PoiDataOverlay pdo = (PoiDataOverlay)sv;

			PoiCollection poiData = pdo.getPoiData();

			int itemCount = poiData.size();

			for ( int j = 0; j < itemCount; j++ ) {
				PoiItem pi = poiData.getItem( j );

				if ( pi != null ) {
					if ( pi.isEnabled() == false || pi.getVisibility() != View.VISIBLE ) {
						continue;
					}

					// checkOverlap returns 1 for an item already in the group, 0 for one that
					// overlaps a chosen item and -1 otherwise. On 1 the pair is removed and the
					// next branch appends it again, which moves it to the end. On 0 it is appended
					// and the occupied area widens.
					int result = checkOverlap( pi );
					if ( result > 0 ) {
						selected.remove( pdo, pi );
					}

					if ( result >= 0 ) {
						selected.add( pdo, pi );
						occupiedBounds.union( pi.getClippedBounds() );
					}
				}
			}
		}

		// 2단계 : 우선순위에 따라 최대한 표시할 수 있는 좌표 찾기

		while ( placeNextItem( subviews ) > 0 ) {
			// 더 이상 추가할 항목이 없을 때까지 반복
		}

		// The loop above ends because each successful pass adds a pair not yet in the group, and
		// there are finitely many items. A group of one means nothing overlapped, so it is cleared
		// and 0 is returned. Otherwise the size, at least 2, is returned.
		if ( selected.getSize() > 1 ) {
			return  selected.getSize();

		} else {
			selected.clear();
			return 0;
		}
	}

	public final int checkOverlap( PoiItem item ) {
		int count = selected.getSize();
		// With an empty group there is nothing to overlap, which is reported as -1.
		if ( count < 1 ) {
			return -1;
		}

		itemBounds.set( item.getClippedBounds() );

		// The left, top and right sides shrink by 20% of the width. The bottom shrinks by 30% of
		// the height unless the anchor is 0.5. For bounds (0,0,50,60): dx=10 and dy=18, which
		// gives (10,10,40,42), or (10,10,40,50) with anchor 0.5.
		int dx = (int)( itemBounds.width() * 0.2f );
		int dy = (int)( itemBounds.height() * 0.3f );

		itemBounds.left += dx;
		itemBounds.top += dx;
		itemBounds.right -= dx;
		itemBounds.bottom -= ( item.getAnchorY() != 0.5f ) ? dy : dx;

		for ( int i = 0; i < count; i++ ) {
			OverlayItemPair pair = selected.getItem( i );

			if ( pair != null ) {
				PoiItem pi = pair.getItem();
				if ( item == pi ) {
					return 1;
				}

				if ( pi != null ) {
					otherBounds.set( pi.getClippedBounds() );
				}
			}

			// Each chosen item's bounds shrink the same way, with the tested item's anchor
			// deciding the bottom.
			dx = (int)( otherBounds.width() * .2f );
			dy = (int)( otherBounds.height() * .3f );

			otherBounds.left += dx;
			otherBounds.top += dx;
			otherBounds.right -= dx;
			otherBounds.bottom -= ( item.getAnchorY() != 0.5f ) ? dy : dx;

			if ( itemBounds.intersects( otherBounds.left, otherBounds.top, otherBounds.right, otherBounds.bottom ) ) {
				return 0;
			}
		}

		return -1;
	}

	/**
	 * Adds at most one item per call and returns 1 if it did, 0 if a full scan found none.
	 * Returning right after one insertion restarts the scan with the grown union, so items
	 * touching the new item are considered too. A candidate must also overlap a chosen item after
	 * shrinking (checkOverlap returning 0).
	 */
	public final int placeNextItem( List<Overlay> subviews ) {
		for ( int i = subviews.size() - 1; i >= 0; i-- ) {
			Overlay sv = subviews.get( i );

			if ( sv instanceof PoiDataOverlay == false )
				continue;

			PoiDataOverlay pdo = (PoiDataOverlay)sv;

			PoiCollection poiData = pdo.getPoiData();

			int itemCount = poiData.size();

			for ( int j = 0; j < itemCount; j++ ) {
				PoiItem item = poiData.getItem( j );

				if ( item != null ) {
					if ( item.isEnabled() == false || item.getVisibility() != View.VISIBLE ) {
						continue;
					}

					Rect bounds = item.getClippedBounds();

					// 점유 영역과 겹친다면
					if ( occupiedBounds.intersects( bounds.left, bounds.top, bounds.right, bounds.bottom ) ) {
						// 이미 드로잉 항목에 포함된 경우가 아니라면
						if ( selected.indexOf( pdo, item ) < 0 ) {
							int result = checkOverlap( item );
							if ( result == 0 ) {
								// 선택된 항목과 겹치므로 추가해야 함
								insertSorted( pdo, item );
								occupiedBounds.union( item.getClippedBounds() );

								return 1; // 항목이 하나 추가되면 종료
							}
						}
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Walks the group and stops at the first pair of the same overlay with a higher sequence;
	 * pairs of other overlays are passed over, and with no stop the item is appended. Example: [A
	 * seq1 overlay X, B seq5 overlay Y, C seq7 overlay X] plus seq4 on X gives index 2, before C.
	 */
	public final void insertSorted( PoiDataOverlay overlay, PoiItem item ) {
		int index = 0;
		int count = selected.getSize();

		for ( ; index < count; index++ ) {
			OverlayItemPair pair = selected.getItem( index );

			if ( pair == null ||  pair.getOverlay() != overlay ) {
				continue;
			}

			if ( item.getSequence() < pair.getItem().getSequence() ) {
				break;
			}
		}

		selected.insertAt( overlay, item, index );
	}

	/**
	 * Returns the live list, so a later layoutItems call changes what an earlier caller holds.
	 */
	public OverlayItemList getSelected() {
		return selected;
	}
}
