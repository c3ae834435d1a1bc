/*
 * Draws the map callout for one OverlayItem: a background, an ellipsized title, an optional
 * state-dependent balloon icon with a label, and the item's snippet. The constructor converts
 * fixed dp sizes to pixels and takes colours and drawables from CalloutResources. State drawables
 * take precedence; otherwise fallback drawables, a sub-text label and a fixed icon size are used.
 * layoutContent projects the item to pivot and sizes hitArea, and both drawOverlay and
 * getItemBounds call it first. scratchRect carries the measured text width from layout into
 * drawing.
 */
package app.overlay.poi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.nhn.android.maps.NMapView;

import app.map.control.Overlay;
import app.map.control.OverlayItem;

import app.util.AnimationGuard;

/**
 * 기본 말풍선 처리.
 */
public class CalloutOverlay extends TouchOverlay {
	/**
	 * When non-null, the constructor applies this typeface to textPaint.
	 */
	public static final Typeface defaultTypeface = null;
	
	/**
	 * textColors needs at least four entries (normal, focused, pressed, selected), otherwise text
	 * falls back to white. getItemDrawable needs at least three balloon drawables, otherwise no
	 * icon is drawn.
	 */
	public static interface CalloutResources {
		int[] getTextColors(OverlayItem item);
		
		Drawable getCalloutBackground(OverlayItem item);
		
		Drawable[] getStateDrawables(OverlayItem item);
		
		Drawable[] getFallbackDrawables(OverlayItem item);
		
		String getSubText(OverlayItem item);
	}

	/**
	 * The width from getMapWidth that displayTitle was last ellipsized for; it is 0 until the
	 * first layout.
	 */
	public int mapWidth;
	public final float minWidth;
	public final float textSpacing;
	public final float padding;
	public final float innerMargin;

	public final float leftGap;
	public final float textOffsetX;
	public final float textTopOffset;
	public final float iconSpacing;
	public final float bodyHeight;
	public final float rowHeight;
	public final float anchorOffsetY;
	public final float baselineOffset;
	
	public String displayTitle;
	public final String subtitle;	/* default is overlay item's snippet. (NULL accepts.) */
	/**
	 * Pixel width of the subtitle, measured in layoutContent and reused in drawOverlay to place
	 * it.
	 */
	public float textWidth;
	
	public final String subtitleLabel;
	
	public final int[] textColors;
	
	/* Text point */
	public float textX;
	/**
	 * Baseline of the title; the subtitle reuses it so both sit on one line.
	 */
	public float textY;
	
	
	public final Drawable backgroundDrawable;	
	/**
	 * Holds either the state drawables or the fallback drawables; null means the callout has no
	 * icon.
	 */
	public Drawable[] balloonDrawables;
	public final int iconWidth;
	public final int iconHeight;
	public final Rect iconBounds;

	public final TextPaint textPaint;
	public final Rect paddingRect;
	
	/**
	 * resources must be non-null, otherwise an IllegalArgumentException is thrown after the paint
	 * and sizes are set up.
	 */
	public CalloutOverlay(Overlay overlay, OverlayItem item, Rect fitWindow, CalloutResources resources) {
		super(overlay, item, fitWindow);
		
		this.textPaint = new TextPaint();
		this.textPaint.setAntiAlias(true);
		// A 14-unit size scaled by screen density, so text stays the same physical size on every
		// screen.
		this.textPaint.setTextSize(14 * PoiDrawableProvider.getDensity()); 
		if (defaultTypeface != null) {
			this.textPaint.setTypeface(defaultTypeface);
		}

		this.paddingRect = new Rect();
		
		this.padding = PoiDrawableProvider.dpToPx(13.33f);
		this.innerMargin = PoiDrawableProvider.dpToPx(13.33f);

		this.leftGap = PoiDrawableProvider.dpToPx(10.0f);
		this.textOffsetX = PoiDrawableProvider.dpToPx(0.0f);
		this.textTopOffset = PoiDrawableProvider.dpToPx(8.0f);
		this.iconSpacing = PoiDrawableProvider.dpToPx(6.67f);
		this.minWidth = PoiDrawableProvider.dpToPx(63.33f);
		this.bodyHeight = PoiDrawableProvider.dpToPx(44.67f);
		this.rowHeight = PoiDrawableProvider.dpToPx(30.0f);
		this.anchorOffsetY = PoiDrawableProvider.dpToPx(0.0f);
		this.textSpacing = PoiDrawableProvider.dpToPx(6.67f);
		// The snippet may be null; in that case no subtitle is measured, reserved or drawn.
		this.subtitle = item.getSnippet();
		this.baselineOffset = PoiDrawableProvider.dpToPx(-2.0f);
		
		if (resources == null) {
			throw new IllegalArgumentException("NMapCalloutCustomOverlay.ResourceProvider should be provided on creation of NMapCalloutCustomOverlay.");
		} else {
			this.textColors = resources.getTextColors(item);
			
			this.backgroundDrawable = resources.getCalloutBackground(item);
			
			Drawable[] balloonDrawables = resources.getStateDrawables(item);
			this.balloonDrawables = balloonDrawables;
			boolean hasStateDrawables;
			
			// With state drawables no sub-text label is used, and the icon size comes from the
			// first drawable's intrinsic size.
			if (balloonDrawables != null && balloonDrawables.length > 0) {
				this.subtitleLabel = null;
				hasStateDrawables = true;
			} else { 
				this.balloonDrawables = resources.getFallbackDrawables(item);
				this.subtitleLabel = resources.getSubText(item);
				hasStateDrawables = false;
			}
			
			if (this.balloonDrawables != null) {
				int internalWidth, internalHeight;
				if (hasStateDrawables) {
					internalWidth = this.balloonDrawables[0].getIntrinsicWidth();
					internalHeight = this.balloonDrawables[0].getIntrinsicHeight();
				} else {
					// Fallback drawables get a fixed 50.67 by 34.67 dp slot in place of an
					// intrinsic size.
					internalWidth = PoiDrawableProvider.dpToPx(50.67f);
					internalHeight = PoiDrawableProvider.dpToPx(34.67f);
				}
				this.iconWidth = internalWidth;
				this.iconHeight = internalHeight;
				this.iconBounds = new Rect(); 

				// One item is registered so that getItemState(0) and the count check in
				// getTextColor see the balloon's state.
				super.setItemCount(1);
			} else {
				this.iconWidth = 0;
				this.iconHeight = 0;
				// A null iconBounds marks the no-balloon case; drawOverlay checks it when placing
				// the subtitle.
				this.iconBounds = null;
			}
		}
		
		this.displayTitle = null;
		this.mapWidth = 0;
	}
	
	
	/**
	 * Projects the item into pivot, re-ellipsizes the title only on first use or when the value
	 * from getMapWidth() changes, then sizes hitArea around title, icon and subtitle.
	 */
	private void layoutContent(NMapView mapView) {
		// pivot is recomputed on every call, so panning moves the callout even when the title is
		// not re-ellipsized.
		mapView.getMapProjection().toPixel(item.getMapPoint(), pivot);
		
		int width = mapView.getMapController().getMapWidth();
		
		/* Layout calculation */
		if (displayTitle == null || mapWidth != width) {
			mapWidth = width;
			
			// E.g. padding 20, leftGap 15 and innerMargin 20 px with 720 from getMapWidth() leave 720 - 40 -
			// 35 = 645 px before icon and subtitle are subtracted.
			float widthLimit = width - 2 * padding - (leftGap + innerMargin);
			
			if (balloonDrawables != null) {
				// The icon slot and its margin come out of the space left for the title.
				widthLimit -= (innerMargin + iconWidth);
			}
			
			if (subtitle != null) {
				// scratchRect is shared scratch space; here it briefly holds the subtitle's
				// bounds.
				textPaint.getTextBounds(subtitle, 0, subtitle.length(), scratchRect);
				textWidth = scratchRect.width();
				widthLimit -= (textWidth + textSpacing);
			}
			
			// Truncates the title with an ellipsis at the end so that title, icon and subtitle fit
			// inside widthLimit.
			displayTitle = TextUtils.ellipsize(item.getTitle(), textPaint, widthLimit, TextUtils.TruncateAt.END).toString();
		}
		
		// From here on scratchRect holds the title bounds, widened below to the full content width
		// that drawOverlay centers on.
		textPaint.getTextBounds(displayTitle, 0, displayTitle.length(), scratchRect);
		
		if (balloonDrawables != null) {
			/* Includes iconSpacing. */
			scratchRect.right += (iconSpacing + iconWidth); 
		}
		
		if (subtitle != null) {
			scratchRect.right += (textSpacing + textWidth); 
		}
		
		hitArea.set(scratchRect);
		
		// Grows hitArea vertically to rowHeight; for example, text 20 px tall with rowHeight 45
		// gives an inset of -12.5 on each side, for a height of 45.
		float remainingHeight = rowHeight - scratchRect.height();
		hitArea.inset(-innerMargin, -remainingHeight/2);
		
		// Narrow content is widened evenly on both sides up to minWidth.
		if (hitArea.width() < minWidth) {
			float insetWidth = (minWidth - hitArea.width()) / 2;
			hitArea.inset(-insetWidth, 0);
		}

		
		// anchorX positions the box horizontally; for example, width 200 with anchorX 0.5 puts
		// left at pivot.x - 100. top uses area's height rather than hitArea's, and subtracts
		// bodyHeight so the body sits above the item.
		final float left = pivot.x - (int) (hitArea.width() * item.getAnchorX());
		final float top = pivot.y - (int) (area.height() * item.getAnchorY()) - anchorOffsetY - bodyHeight;
		
		hitArea.set(left, top, left + hitArea.width(), top + hitArea.height());
	}
	
	
	@Override
	public void drawOverlay(Canvas canvas, NMapView mapView, boolean shadow, long when) {
		
		layoutContent(mapView);
		applyTransform(canvas, mapView, when);

		/* Background */
		drawBackground(canvas);
		
		/* Draw text */
		textX = pivot.x - scratchRect.width()/2;	/* Center alignment */
		textX -= textOffsetX;

		// Turns the top offset into a baseline by adding the text size, then nudging it by
		// baselineOffset.
		textY = hitArea.top + textTopOffset + textPaint.getTextSize() + baselineOffset;
		
		textPaint.setColor(getTextColor());
		canvas.drawText(displayTitle, textX, textY, textPaint);
		
		if (balloonDrawables != null) {
			float iconX = hitArea.right - innerMargin - iconWidth;
			// Centers the icon vertically within the first row.
			float iconY = hitArea.top + (rowHeight - iconHeight)/2;
			
			// Adding 0.5 before the int cast rounds each edge to the nearest pixel.
			iconBounds.left = (int) (iconX + 0.5f);
			iconBounds.top = (int) (iconY + 0.5f);
			iconBounds.right = (int) (iconX + iconWidth + 0.5f);
			iconBounds.bottom = (int) (iconY + iconHeight + 0.5f);
			
			Drawable icon = getItemDrawable(0, super.getItemState(0));
			// If the guard rejects the drawable, drawing stops here, and the label and subtitle
			// are skipped too.
			if (!AnimationGuard.check(icon)) return;
			
			icon.setBounds(iconBounds);
			icon.draw(canvas);
			
			if (subtitleLabel != null) {
				textPaint.getTextBounds(subtitleLabel, 0, subtitleLabel.length(), scratchRect);
				// Centers the label in the icon; the vertical value is a baseline, so the text
				// height is added back.
				float labelX = iconBounds.left + (iconWidth - scratchRect.width()) / 2;
				float labelY = iconBounds.top + (iconHeight - scratchRect.height()) / 2 + scratchRect.height() + baselineOffset;
				canvas.drawText(subtitleLabel, labelX, labelY, textPaint);
			}
		}

		if (subtitle != null) {
			// The subtitle ends iconSpacing to the left of the icon, or at the right edge of
			// hitArea when iconBounds is null.
			float x = (iconBounds != null) ? iconBounds.left : hitArea.right;
			x = x - (iconSpacing + textWidth);
			/* textX, textY에 대해서는 baseline 기준으로 처리. */
			canvas.drawText(subtitle, x, textY, textPaint);
		}
	}
	
	

	@Override
	public boolean isHorizontallyLocked() {
		// Compares references, not contents, so this is true whenever displayTitle is a different
		// String object from the item's title.
		return (displayTitle != item.getTitle());
	}
	
	@Override
	public Rect getItemBounds(NMapView mapView) {
		layoutContent(mapView);
		
		/* pivot을 포함하는 rect */
		
		scratchRect.set((int)hitArea.left, (int)hitArea.top, (int)hitArea.right, (int)hitArea.bottom);
		// Widens the bounds so they also contain the anchor point. The returned rect is the shared
		// scratchRect, which the next layout overwrites.
		scratchRect.union(pivot.x, pivot.y);
	
		return scratchRect;
	}
	
	@Override
	public Drawable getItemDrawable(int index, int state) {
		// With fewer than three drawables no icon is returned, and drawOverlay stops at its guard.
		if (balloonDrawables == null || balloonDrawables.length < 3) {
			return null;
		}
		
		int stateIndex = 0;
		
		// Focus wins over pressed or selected; pressed and selected share index 2.
		if (OverlayItem.isFocusedBit(state)) {
			stateIndex = 1;
		} else if (OverlayItem.isPressedBit(state) || OverlayItem.isSelectedBit(state)) {
			stateIndex = 2;
		}
		
		return balloonDrawables[stateIndex];
	}
	
	@Override
	public int getPadding() {
		return (int) padding;
	}
	
	@Override
	public PointF getScalePivot() {
		PointF scalePivot = new PointF();
		scalePivot.x = hitArea.centerX();
		// Scaling pivots at the bottom center of the callout body.
		scalePivot.y = hitArea.top + bodyHeight;

		return scalePivot;
	}
	
	@Override
	public boolean hitsArea(int left, int top) {
		return super.hitsArea(left, top);
	}
	
	public final int getTextColor() {
		int count = super.getItemCount();
		if (count == 0) return Color.WHITE;
		
		int state = super.getItemState(0);
		int colorState = 0;
		// Precedence is focused, then pressed, then selected; any other state uses index 0.
		if (textColors == null || textColors.length < 4) {
			return Color.WHITE;
		} else if (OverlayItem.isFocusedBit(state)) {
			colorState = 1;
		} else if (OverlayItem.isPressedBit(state)) {
			colorState = 2;
		} else if (OverlayItem.isSelectedBit(state)) {
			colorState = 3;
		} 
		
		return textColors[colorState];
	}
	
	/**
	 * Spans the full hitArea width but only bodyHeight from its top; backgroundDrawable must be
	 * non-null.
	 */
	public final void drawBackground(Canvas canvas) {
		
		paddingRect.left = (int) (hitArea.left + 0.5f);
		paddingRect.top = (int) (hitArea.top + 0.5f);
		paddingRect.right = (int) (hitArea.right + 0.5f);
		paddingRect.bottom = (int) (hitArea.top + bodyHeight + 0.5f);
		backgroundDrawable.setBounds(paddingRect);

		backgroundDrawable.draw(canvas);
		
	}
}
