/*
 * Supplies marker drawables by type and focus state. Subclasses either give a resource id through
 * getResourceId or, when the id is zero or less, build a drawable in createDrawable. getDrawable
 * caches resource drawables by id and, for stateful types, created drawables by type and focus, so
 * all items of one type share one instance. It calls prepareDrawable on each drawable it returns.
 * density is static and set by each constructor from the context's display metrics.
 */
package app.overlay.poi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

import app.map.control.OverlayItem;
import overlay.PoiItem;

public abstract class PoiDrawableProvider implements PoiItem.MarkerProvider, CalloutOverlay.CalloutResources, PopupList.PopupDelegate {

	protected final Context context;
	
	/**
	 * Shared by all instances, so the last constructor to run decides it. Until any constructor
	 * runs it is 0, and dpToPx then returns 0 for every value.
	 */
	private static float density;

	protected final HashMap<Integer, Drawable> resourceDrawables = new HashMap<Integer, Drawable>();

	protected final HashMap<Integer, Drawable> stateDrawables = new HashMap<Integer, Drawable>();
	
	
	public PoiDrawableProvider( Context context ) {
		this.context = context;

		density = this.context.getResources().getDisplayMetrics().density;
	}
	
	/*
	 * 핀 이미지 설정 : 자식 클래스에서 구현한다.
	 */
	abstract public int getResourceId( int type, boolean focused );
	/**
	 * Called only when getResourceId gives zero or less. For stateful types a non-null result is
	 * cached per type and focus, and a null result is asked for again next time.
	 */
	abstract public Drawable createDrawable( int type, boolean focused, OverlayItem item );
	abstract public void prepareDrawable( Drawable drawable, int type, OverlayItem item );
	
	public static float getDensity() {
		return density;
	}
	
	/**
	 * Rounds half up for non-negative values: 10 dp at density 2.75 gives 27.5 + 0.5, which
	 * truncates to 28 px.
	 */
	public static int dpToPx( float value ) {
		return (int)( (value *  density) + 0.5f );
	}
	
	@Override
	public Drawable getDrawable( int type, int itemState, OverlayItem item ) {
		Drawable drawable = null;

		boolean focused = OverlayItem.isSelectedBit( itemState );

		int id = this.getResourceId( type, focused );

		// Resource ids take precedence. A null from Resources is not cached, so the same id is
		// loaded again on the next call.
		if ( id > 0 ) {
			if ( !this.resourceDrawables.containsKey( id ) ) {
				drawable = this.context.getResources().getDrawable( id );

				if ( drawable != null ) {
					this.resourceDrawables.put( id, drawable );
				}

			} else {
				drawable = this.resourceDrawables.get( id );
			}

		} else {
			// Non-stateful types get a new drawable on every call and are never cached.
			if ( !isStateful( type ) ) {
				drawable = this.createDrawable( type, focused, item );

			} else {
				// A stride of 4 keeps the keys of different types apart. For example, type 3 uses 12
				// unfocused and 13 focused.
				id = ( type * 4 ) + ( focused ? 1 : 0 );

				if ( !this.stateDrawables.containsKey( id ) ) {
					drawable = this.createDrawable( type, focused, item );

					if ( drawable != null ) {
						this.stateDrawables.put( id, drawable );
					}
					
				} else {
					drawable = this.stateDrawables.get( id );
				}
			}
		}
		
		// prepareDrawable also runs on cached instances on every call, so it can fit the shared
		// drawable to the current item.
		if ( drawable != null ) {
			this.prepareDrawable( drawable, type, item );
		}
		
		return drawable;
	}

	/**
	 * Every type counts as stateful here, so created drawables are cached unless a subclass
	 * overrides this method.
	 */
	public boolean isStateful( int type ) {
		return true;
	}

}
