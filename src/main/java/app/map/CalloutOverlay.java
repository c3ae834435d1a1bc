/*
 * Draws a map callout bubble above an overlay item. The bubble holds a background, the item's
 * title shortened to fit the map width, an optional snippet on the title line, and an optional
 * right-hand icon with sub text. updateLayout projects the item into pivot, sizes hitArea from the
 * measured text, icon and snippet, and places it above pivot. drawOverlay and getItemBounds both
 * call updateLayout first. In the constructor, a ResourceProvider supplies the background and then
 * either state drawables or a fallback icon set with sub text.
 */
package app.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.nhn.android.maps.NMapView;

import app.map.control.Overlay;
import app.map.control.OverlayItem;
import app.overlay.poi.PoiDrawableProvider;
import app.overlay.poi.TouchOverlay;

public class CalloutOverlay extends TouchOverlay {
    public static final Typeface typeface = null;

    public final TextPaint textPaint;
    public final Rect backgroundRect;

    public final float horizontalPadding;
    public final float edgePadding;
    public final float textOffsetX;
    public final float textBaselineOffset;
    /**
     * Distance from hitArea.top to the bottom edge of the background, and to the scale pivot.
     * updateLayout also lifts the bubble by this amount above the item's point.
     */
    public final float anchorOffsetY;
    /**
     * Height the box is padded to vertically in updateLayout. The icon is centred within this
     * height.
     */
    public final float bodyHeight;
    public final float minWidth;
    public final float bottomOffset;

    public final float textGap;
    public final String snippet;
    /**
     * Measured snippet width. It is updated only when the title is shortened again in
     * updateLayout.
     */
    public float labelWidth;

    /**
     * Negative, so adding it raises both the title and sub-text baselines by 2 dp.
     */
    public final float lineSpacing;

    public final Drawable backgroundDrawable;
    /**
     * Holds either the provider's state drawables or the fallback set. It is null when both are
     * absent, and then no icon or sub text is drawn.
     */
    public Drawable[] stateDrawables;
    public final Rect rightIconBounds;
    public final int rightIconWidth;
    public final int rightIconHeight;
    public final String bottomText;

    public float textX;
    public float textY;
    /**
     * The title shortened for lastMapWidth. A null value forces updateLayout to measure and
     * shorten it again.
     */
    public String ellipsizedText;
    public int lastMapWidth;

    public interface ResourceProvider {
        Drawable getCalloutBackground(OverlayItem item);

        Drawable[] getStateDrawables(OverlayItem item);

        Drawable[] getFallbackDrawables(OverlayItem item);

        String getSubText(OverlayItem item);
    }

    public CalloutOverlay(Overlay parent, OverlayItem item, Rect boundary, ResourceProvider provider) {
        super(parent, item, boundary);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // 16 scaled by screen density, so at density 2 the text is 32 px.
        textPaint.setTextSize(PoiDrawableProvider.getDensity() * 16);

        if (typeface != null)
            textPaint.setTypeface(typeface);

        backgroundRect = new Rect();

        horizontalPadding = PoiDrawableProvider.dpToPx(9.33f);
        edgePadding = PoiDrawableProvider.dpToPx(9.33f);
        textOffsetX = PoiDrawableProvider.dpToPx(0.45f);
        textBaselineOffset = PoiDrawableProvider.dpToPx(17.33f);
        minWidth = PoiDrawableProvider.dpToPx(63.33f);
        anchorOffsetY = PoiDrawableProvider.dpToPx(64f);
        bodyHeight = PoiDrawableProvider.dpToPx(50.660004f);
        bottomOffset = PoiDrawableProvider.dpToPx(0f);
        textGap = PoiDrawableProvider.dpToPx(6.67f);
        snippet = item.getSnippet();
        lineSpacing = PoiDrawableProvider.dpToPx(-2.0f);

        if (provider == null)
            throw new IllegalArgumentException("NMapCalloutCustomOverlay.ResourceProvider should be provided on creation of NMapCalloutCustomOverlay.");

        backgroundDrawable = provider.getCalloutBackground(item);

        boolean isStateDrawable = true;
        stateDrawables = provider.getStateDrawables(item);
        // A null or empty state array selects the fallback drawables and also reads the sub text.
        // When state drawables exist, bottomText stays null.
        if (stateDrawables == null || stateDrawables.length <= 0) {
            isStateDrawable = false;
            stateDrawables = provider.getFallbackDrawables(item);
            bottomText = provider.getSubText(item);
        } else
            bottomText = null;

        if (stateDrawables != null) {
            if (isStateDrawable) {
                // The icon box takes the first state drawable's intrinsic size, and every state is
                // drawn into that same box.
                rightIconWidth = stateDrawables[0].getIntrinsicWidth();
                rightIconHeight = stateDrawables[0].getIntrinsicHeight();
            } else {
                // Fallback icons always get a fixed 50.67 by 34.67 dp box, whatever their own
                // size.
                rightIconWidth = PoiDrawableProvider.dpToPx(50.67f);
                rightIconHeight = PoiDrawableProvider.dpToPx(34.67f);
            }
            rightIconBounds = new Rect();

            // Registers one item with the base class only when an icon exists. drawOverlay reads
            // that item's state through getItemState(0).
            super.setItemCount(1);
        } else {
            rightIconWidth = rightIconHeight = 0;
            rightIconBounds = null;
        }

        ellipsizedText = null;
        lastMapWidth = 0;
    }

    @Override
    public void drawOverlay(Canvas canvas, NMapView mapView, boolean shadow, long timestamp) {
        updateLayout(mapView);
        applyTransform(canvas, mapView, timestamp);

        drawBackground(canvas);

        // scratchRect still holds the title bounds from updateLayout, widened by the icon and
        // snippet. Subtracting half its width centres the content on pivot.x. With anchor x 0.5,
        // the text then starts edgePadding inside hitArea.left.
        float textX = pivot.x - (scratchRect.width() / 2);
        textX = textX - textOffsetX;
        this.textX = textX;

        // Baseline = top + 17.33 dp + text size − 2 dp. textY keeps it so the snippet can be drawn
        // on the same line.
        float baseline = hitArea.top + textBaselineOffset + textPaint.getTextSize();
        baseline = baseline + lineSpacing;
        textY = baseline;

        canvas.drawText(ellipsizedText, textX, baseline, textPaint);

        if (stateDrawables != null) {
            Drawable drawable;

            // The icon sits edgePadding in from the right edge and is centred vertically in
            // bodyHeight. Adding 0.5f before the int cast rounds positive coordinates to the
            // nearest pixel.
            float iconLeft = hitArea.right - edgePadding - rightIconWidth;
            float iconTop = hitArea.top + (bodyHeight - rightIconHeight) / 2;
            rightIconBounds.left = (int) (iconLeft + 0.5f);
            rightIconBounds.top = (int) (iconTop + 0.5f);
            rightIconBounds.right = (int) (iconLeft + rightIconWidth + 0.5f);
            rightIconBounds.bottom = (int) (iconTop + rightIconHeight + 0.5f);

            // getItemDrawable returns null for fewer than three drawables, so a shorter array draws no icon.
            drawable = getItemDrawable(0, super.getItemState(0));
            if (drawable != null) {
                drawable.setBounds(rightIconBounds);
                drawable.draw(canvas);
            }

            if (bottomText != null) {
                // This overwrites scratchRect, which held the title bounds, with the bounds of the sub
                // text.
                textPaint.getTextBounds(bottomText, 0, bottomText.length(), scratchRect);

                // Centres the sub text in the icon box. The baseline is the box top, plus half the
                // spare height, plus the text height.
                float tX = rightIconBounds.left + (rightIconWidth - scratchRect.width()) / 2;
                float tY = rightIconBounds.top + ((rightIconHeight - scratchRect.height()) / 2) + scratchRect.height();
                tY += lineSpacing;

                canvas.drawText(bottomText, tX, tY, textPaint);
            }
        }

        // The snippet is right-aligned against the icon, or against hitArea.right when there is no icon,
        // and sits on the title baseline. labelWidth is set in updateLayout.
        if (snippet != null) {
            float sX = (rightIconBounds != null ? rightIconBounds.left : hitArea.right);
            sX = sX - (edgePadding + labelWidth);
            float sY = textY;

            canvas.drawText(snippet, sX, sY, textPaint);
        }
    }

    @Override
    public Rect getItemBounds(NMapView mapView) {
        updateLayout(mapView);

        // The returned Rect is the shared scratchRect, so a caller that keeps it must copy it before the
        // next layout.
        scratchRect.set((int) hitArea.left, (int) hitArea.top, (int) hitArea.right, (int) hitArea.bottom);
        // The bubble lies above pivot, so the union stretches the bounds down to the item's point
        // and covers the gap between them.
        scratchRect.union(pivot.x, pivot.y);
        return scratchRect;
    }

    // Picks the normal, focused or pressed/selected drawable for the given item state
    @Override
    public Drawable getItemDrawable(int index, int state) {
        if (stateDrawables == null || stateDrawables.length < 3)
            return null;

        int stateIndex;
        // Index 1 is focused, index 2 is pressed or selected, and index 0 is normal. Focus wins
        // when several bits are set.
        if (OverlayItem.isFocusedBit(state))
            stateIndex = 1;
        else if (OverlayItem.isPressedBit(state) || OverlayItem.isSelectedBit(state))
            stateIndex = 2;
        else
            stateIndex = 0;

        return stateDrawables[stateIndex];
    }

    @Override
    public int getPadding() {
        // Truncates the 9.33 dp padding to a whole number of pixels.
        return (int) horizontalPadding;
    }

    @Override
    public PointF getScalePivot() {
        PointF pivot = new PointF();
        pivot.x = hitArea.centerX();
        // Points at the bottom edge of the drawn background. It reads hitArea as last laid out and
        // does not call updateLayout itself.
        pivot.y = hitArea.top + anchorOffsetY;
        return pivot;
    }

    @Override
    public boolean hitsArea(int hitX, int hitY) {
        return super.hitsArea(hitX, hitY);
    }

    @Override
    public boolean isHorizontallyLocked() {
        // Compares references. When the title fits, ellipsize returns the same String, so this is
        // false. A shortened title is a new object, and before the first layout the value is null,
        // so both of those cases are true.
        return ellipsizedText != item.getTitle();
    }

    // Ellipsizes the title to the available width and places the callout above the item's point
    public final void updateLayout(NMapView mapView) {
        // Writes the item's screen position into pivot on every call, even when the cached title
        // is reused.
        mapView.getMapProjection().toPixel(item.getMapPoint(), pivot);

        int mapWidth = mapView.getMapController().getMapWidth();
        // The title is re-ellipsized only on the first layout or after a map width change. Until then a
        // new title keeps the old cached text.
        if (ellipsizedText == null || lastMapWidth != mapWidth) {
            lastMapWidth = mapWidth;

            // Space left for the title. For example, if both paddings are 28 px, a 1080 px map
            // leaves 1080 − 56 − 56 = 968 px before the icon and snippet widths are taken off.
            float textWidth = mapWidth - (horizontalPadding * 2) - (edgePadding * 2);
            if (stateDrawables != null)
                textWidth -= edgePadding + (rightIconWidth);

            if (snippet != null) {
                textPaint.getTextBounds(snippet, 0, snippet.length(), scratchRect);
                labelWidth = scratchRect.width();
                textWidth -= textGap + labelWidth;
            }

            ellipsizedText = TextUtils.ellipsize(item.getTitle(), textPaint, textWidth, TextUtils.TruncateAt.END).toString();
        }

        // Measured on every call. scratchRect ends up holding the title bounds widened by the icon
        // and snippet, which drawOverlay then reads to place the text.
        textPaint.getTextBounds(ellipsizedText, 0, ellipsizedText.length(), scratchRect);

        if (stateDrawables != null)
            scratchRect.right += (edgePadding + (rightIconWidth));
        if (snippet != null)
            scratchRect.right += (textGap + (labelWidth));

        hitArea.set(scratchRect);

        // Pads each side by edgePadding, and pads top and bottom so the box is bodyHeight tall
        // whatever the text height.
        float exHeight = (bodyHeight - scratchRect.height()) / 2;
        hitArea.inset(-edgePadding, -exHeight);

        float exWidth = hitArea.width();
        // Narrow boxes are widened equally on both sides to minWidth. A 40 dp box gets (63.33 −
        // 40) / 2 ≈ 11.67 dp added on each side.
        if (exWidth < minWidth) {
            exWidth = (minWidth - hitArea.width()) / 2;
            hitArea.inset(-exWidth, 0);
        }

        // Anchor x places the box horizontally, with 0.5 centring it on pivot.x. The top is lifted
        // by anchorOffsetY above the point, and further by area.height times anchor y plus
        // bottomOffset.
        float areaLeft = pivot.x - (int) (hitArea.width() * item.getAnchorX());
        float areaTop = pivot.y - (int) (area.height() * item.getAnchorY()) - bottomOffset - anchorOffsetY;
        hitArea.set(areaLeft, areaTop, areaLeft + hitArea.width(), areaTop + hitArea.height());
    }

    public final void drawBackground(Canvas canvas) {
        backgroundRect.left = (int) (hitArea.left + 0.5f);
        backgroundRect.top = (int) (hitArea.top + 0.5f);
        backgroundRect.right = (int) (hitArea.right + 0.5f);
        // The bottom is hitArea.top + anchorOffsetY rather than hitArea.bottom. The background is
        // therefore always 64 dp tall, while hitArea is bodyHeight tall.
        backgroundRect.bottom = (int) (hitArea.top + anchorOffsetY + 0.5f);

        backgroundDrawable.setBounds(backgroundRect);
        backgroundDrawable.draw(canvas);
    }
}
