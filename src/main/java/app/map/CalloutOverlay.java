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

import app.map.control.d_2;
import app.map.control.e_2;
import app.overlay.poi.b;
import app.overlay.poi.f_2;

/**
 * Draws a background, an ellipsized title, an optional right-hand icon with optional text over it,
 * and an optional snippet.
 */
public class CalloutOverlay extends b {
    public static final Typeface typeface = null;

    public final TextPaint textPaint;
    public final Rect iconRect;

    public final float horizontalPadding;
    public final float edgePadding;
    public final float textOffsetX;
    public final float textBaselineOffset;
    public final float anchorOffsetY;
    public final float bodyHeight;
    public final float minWidth;
    public final float bottomOffset;

    public final float textGap;
    public final String snippet;
    public float labelWidth;

    public final float lineSpacing;

    public final Drawable backgroundDrawable;
    public Drawable[] stateDrawables;
    public final Rect rightIconBounds;
    public final int rightIconWidth;
    public final int rightIconHeight;
    public final String bottomText;

    public float textX;
    public float textY;
    public String ellipsizedText;
    public int lastZoomLevel;

    public interface ResourceProvider {
        Drawable getCalloutBackground(e_2 item);

        Drawable[] getStateDrawables(e_2 item);

        Drawable[] getFallbackDrawables(e_2 item);

        String getSubText(e_2 item);
    }

    public CalloutOverlay(d_2 parent, e_2 item, Rect boundary, ResourceProvider provider) {
        super(parent, item, boundary);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(f_2.r() * 16);

        if (typeface != null)
            textPaint.setTypeface(typeface);

        iconRect = new Rect();

        horizontalPadding = f_2.u(9.33f);
        edgePadding = f_2.u(9.33f);
        textOffsetX = f_2.u(0.45f);
        textBaselineOffset = f_2.u(17.33f);
        minWidth = f_2.u(63.33f);
        anchorOffsetY = f_2.u(64f);
        bodyHeight = f_2.u(50.660004f);
        bottomOffset = f_2.u(0f);
        textGap = f_2.u(6.67f);
        snippet = item.o();
        lineSpacing = f_2.u(-2.0f);

        // A null provider fails construction, but only after the base constructor and the fields
        // above have been set.
        if (provider == null)
            throw new IllegalArgumentException("NMapCalloutCustomOverlay.ResourceProvider should be provided on creation of NMapCalloutCustomOverlay.");

        backgroundDrawable = provider.getCalloutBackground(item);

        boolean isStateDrawable = true;
        stateDrawables = provider.getStateDrawables(item);
        // An empty state array counts as none. The fallback drawables and the sub text are used
        // instead, so bottomText is non-null only in that case.
        if (stateDrawables == null || stateDrawables.length <= 0) {
            isStateDrawable = false;
            stateDrawables = provider.getFallbackDrawables(item);
            bottomText = provider.getSubText(item);
        } else
            bottomText = null;

        if (stateDrawables != null) {
            // State drawables keep their intrinsic size, while fallback drawables get the fixed
            // 50.67 x 34.67 size.
            if (isStateDrawable) {
                rightIconWidth = stateDrawables[0].getIntrinsicWidth();
                rightIconHeight = stateDrawables[0].getIntrinsicHeight();
            } else {
                rightIconWidth = f_2.u(50.67f);
                rightIconHeight = f_2.u(34.67f);
            }
            rightIconBounds = new Rect();

            super.L(1);
        } else {
            // With no drawables, no icon space is reserved and rightIconBounds stays null, which
            // the snippet placement checks.
            rightIconWidth = rightIconHeight = 0;
            rightIconBounds = null;
        }

        ellipsizedText = null;
        lastZoomLevel = 0;
    }

    @Override
    public void A(Canvas canvas, NMapView mapView, boolean opaque, long timestamp) {
        // updateLayout must run first, because the title and the layout rectangle read below are
        // computed there.
        updateLayout(mapView);
        N(canvas, mapView, timestamp);

        drawIcon(canvas);

        float textX = o.x - (p_2.width() / 2);
        textX = textX - textOffsetX;
        this.textX = textX;

        // For example, top 100, offset 17, text size 16 and spacing -2 give a baseline of 131.
        float baseline = q.top + textBaselineOffset + textPaint.getTextSize();
        baseline = baseline + lineSpacing;
        textY = baseline;

        canvas.drawText(ellipsizedText, textX, baseline, textPaint);

        if (stateDrawables != null) {
            Drawable drawable;

            // The icon is right-aligned inside edgePadding and centred in bodyHeight, and +0.5
            // rounds positive values to nearest. For example, a body of 50 and an icon of 34 give
            // a top offset of 8.
            float iconLeft = q.right - edgePadding - rightIconWidth;
            float iconTop = q.top + (bodyHeight - rightIconHeight) / 2;
            rightIconBounds.left = (int) (iconLeft + 0.5f);
            rightIconBounds.top = (int) (iconTop + 0.5f);
            rightIconBounds.right = (int) (iconLeft + rightIconWidth + 0.5f);
            rightIconBounds.bottom = (int) (iconTop + rightIconHeight + 0.5f);

            // C returns null for fewer than three drawables, so a shorter array draws no icon.
            drawable = C(0, super.E(0));
            if (drawable != null) {
                drawable.setBounds(rightIconBounds);
                drawable.draw(canvas);
            }

            if (bottomText != null) {
                // This overwrites p_2, which held the title bounds, with the bounds of the sub
                // text.
                textPaint.getTextBounds(bottomText, 0, bottomText.length(), p_2);

                float tX = rightIconBounds.left + (rightIconWidth - p_2.width()) / 2;
                float tY = rightIconBounds.top + ((rightIconHeight - p_2.height()) / 2) + p_2.height();
                tY += lineSpacing;

                canvas.drawText(bottomText, tX, tY, textPaint);
            }
        }

        // The snippet is right-aligned against the icon, or against q.right when there is no icon,
        // and sits on the title baseline. labelWidth is set in updateLayout.
        if (snippet != null) {
            float sX = (rightIconBounds != null ? rightIconBounds.left : q.right);
            sX = sX - (edgePadding + labelWidth);
            float sY = textY;

            canvas.drawText(snippet, sX, sY, textPaint);
        }
    }

    @Override
    public Rect B(NMapView mapView) {
        updateLayout(mapView);

        // The returned Rect is the shared p_2, so a caller that keeps it must copy it before the
        // next layout.
        p_2.set((int) q.left, (int) q.top, (int) q.right, (int) q.bottom);
        p_2.union(o.x, o.y);
        return p_2;
    }

    // Picks the normal, focused or pressed/selected drawable for the given item state
    @Override
    public Drawable C(int index, int state) {
        // With fewer than three drawables there is no state choice and no drawable.
        if (stateDrawables == null || stateDrawables.length < 3)
            return null;

        int stateIndex;
        if (e_2.s(state))
            stateIndex = 1;
        else if (e_2.t(state) || e_2.r(state))
            stateIndex = 2;
        else
            stateIndex = 0;

        return stateDrawables[stateIndex];
    }

    @Override
    public int F() {
        return (int) horizontalPadding;
    }

    @Override
    public PointF G() {
        PointF pivot = new PointF();
        pivot.x = q.centerX();
        pivot.y = q.top + anchorOffsetY;
        return pivot;
    }

    @Override
    public boolean H(int hitX, int hitY) {
        return super.H(hitX, hitY);
    }

    @Override
    public boolean I() {
        // This compares references, not contents.
        return ellipsizedText != g.p();
    }

    // Ellipsizes the title to the available width and places the callout above the item's point
    public final void updateLayout(NMapView mapView) {
        mapView.getMapProjection().z(g.n(), o);

        int zoom = mapView.getMapController().S();
        // The title is re-ellipsized only on the first layout or after a zoom change. Until then a
        // new title keeps the old cached text.
        if (ellipsizedText == null || lastZoomLevel != zoom) {
            lastZoomLevel = zoom;

            float textWidth = zoom - (horizontalPadding * 2) - (edgePadding * 2);
            if (stateDrawables != null)
                textWidth -= edgePadding + (rightIconWidth);

            if (snippet != null) {
                textPaint.getTextBounds(snippet, 0, snippet.length(), p_2);
                labelWidth = p_2.width();
                textWidth -= textGap + labelWidth;
            }

            CharSequence temp = TextUtils.ellipsize(g.p(), textPaint, textWidth, TextUtils.TruncateAt.END);
            ellipsizedText = temp.toString();
        }

        // The title bounds are widened to the right for the icon and the snippet, so the box
        // covers them.
        textPaint.getTextBounds(ellipsizedText, 0, ellipsizedText.length(), p_2);

        if (stateDrawables != null)
            p_2.right += (edgePadding + (rightIconWidth));
        if (snippet != null)
            p_2.right += (textGap + (labelWidth));

        q.set(p_2);

        // This pads the box vertically to bodyHeight. For example, a body of 50 and text 14 high
        // give 18 above and below.
        float exHeight = (bodyHeight - p_2.height()) / 2;
        q.inset(-edgePadding, -exHeight);

        float exWidth = q.width();
        // A narrow box grows evenly on both sides. For example, width 40 and minimum 63 give 11.5
        // per side.
        if (exWidth < minWidth) {
            exWidth = (minWidth - q.width()) / 2;
            q.inset(-exWidth, 0);
        }

        // Only the position changes here; the width and height computed above are kept.
        float areaLeft = o.x - (int) (q.width() * g.e());
        float areaTop = o.y - (int) (h.height() * g.f()) - bottomOffset - anchorOffsetY;
        q.set(areaLeft, areaTop, areaLeft + q.width(), areaTop + q.height());
    }

    public final void drawIcon(Canvas canvas) {
        iconRect.left = (int) (q.left + 0.5f);
        iconRect.top = (int) (q.top + 0.5f);
        iconRect.right = (int) (q.right + 0.5f);
        // The background extends anchorOffsetY below the top (64 before scaling), which is more
        // than the 50.66 body height.
        iconRect.bottom = (int) (q.top + anchorOffsetY + 0.5f);

        backgroundDrawable.setBounds(iconRect);
        backgroundDrawable.draw(canvas);
    }
}
