package app.map.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class MapLogoOverlay {
    public final Context context;
    public final NMapView mapView;

    public Drawable logoDrawable = null;
    public String copyrightText = null;
    public Drawable copyrightDrawable = null;
    /**
     * Display density read once; dpToPx multiplies every dp size by it.
     */
    public float density;
    public Point logoOffset = new Point(0, 0);
    public Point copyrightOffset = new Point(0, 0);
    public Button button;

    public MapLogoOverlay(NMapView mapView) {
        this.mapView = mapView;
        this.context = mapView.getContext();
        this.density = context.getResources().getDisplayMetrics().density;
        logoOffset.x = dpToPx(4.67F);
        logoOffset.y = dpToPx(10.0F);
        copyrightOffset.x = dpToPx(2.67F);
        copyrightOffset.y = dpToPx(4.67F);
    }

    public int dpToPx(float f) {
        // Rounds to the nearest pixel: 4.67 dp at density 3.0 gives 14.01 + 0.5 = 14.51, cast to
        // 14.
        return (int) ((f * density) + 0.5F);
    }

    public int computeBottomOffset(int width, int height, int padding, int spacing) {
        // Returns -9999 when the shorter side is less than padding plus spacing; otherwise a
        // negative dp offset, larger when taller than wide. Example: 1080 by 1920 at density 3
        // gives -(int)(273.99 + 0.5) = -274.
        if (Math.min(width, height) < padding + spacing) {
            return -9999;
        }
        return -dpToPx((width > height) ? 57.67F : 91.33F);
    }

    public Bitmap loadBlankBitmap() {
        return BitmapFactory.decodeResource(
                context.getResources(), app.map.res.Drawables.mapbg_blank);
    }

    public final Drawable createTextDrawable(String text, int textColor, int outlineColor, boolean useStroke) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(10.67F * density);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Rect buffer = new Rect();
        buffer.set(bounds);
        // Grows the text bounds by 2 dp on each side to leave room for outline or shadow, then
        // moves the rect to the origin so its size is the bitmap size. Example: bounds 60 by 14 at
        // density 2 become 68 by 22.
        buffer.inset(-dpToPx(2.0F), -dpToPx(2.0F));
        buffer.offsetTo(0, 0);
        int bmpW = buffer.width();
        int bmpH = buffer.height();

        Bitmap bitmap = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // Integer division centers the text; cy is the baseline: the top gap (bmpH - h) / 2 plus
        // the text height, raised by 2 dp. With the 68 by 22 example and height 14: cx = 4, cy = 4
        // + 14 - 4 = 14.
        float cx = (bmpW - bounds.width()) / 2;
        float cy = (bmpH - bounds.height()) / 2 + bounds.height() + -dpToPx(2.0F);

        paint.setColor(textColor);
        // With useStroke a 2 px outline in outlineColor is drawn first and the fill on top of it;
        // otherwise outlineColor becomes a shadow 1 dp below the text.
        if (useStroke) {
            Paint strokePaint = new Paint(paint);
            strokePaint.setColor(outlineColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2.0F);
            canvas.drawText(text, cx, cy, strokePaint);
        } else {
            paint.setShadowLayer(1.0F * density, 0.0F * density, 1.0F * density, outlineColor);
        }
        canvas.drawText(text, cx, cy, paint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public final void showMissingAppDialog(Context ctx, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(null);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("네이버 지도앱이 설치되지 않았습니다.")
                .setCancelable(false)
                .setPositiveButton("지도앱 설치", listener)
                .setNegativeButton("닫기", listener)
                .setCancelable(true);
        // A failure to show the dialog is printed and swallowed.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MarketLinkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int button) {
            // Only the positive button opens the market page; the negative one just lets the
            // dialog close.
            if (button == AlertDialog.BUTTON_POSITIVE) {
                Uri marketUri = Uri.parse(String.format("market://details?id=%s", "com.nhn.android.nmap"));
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    context.startActivity(marketIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void drawLogos(Canvas canvas) {
        if (logoDrawable != null) logoDrawable.draw(canvas);
        if (copyrightDrawable != null) copyrightDrawable.draw(canvas);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openInNaverMap();
        }
    };

    public boolean isUnavailable(int lineType, int direction) {
        // True only for the exact pair -9999 and 1, the same values that createLaunchButton's
        // layout params carry.
        return (lineType == -9999 && direction == 1);
    }

    public View getLaunchButton() {
        // Created on the first call and reused afterwards, so the click listener is attached once.
        if (button == null) {
            button = createLaunchButton();
            button.setOnClickListener(clickListener);
        }
        return button;
    }

    public void setLogoOffset(int dx, int dy) {
        // A negative offset on either axis is ignored and the old offset kept.
        if (dx < 0) return;
        if (dy < 0) return;
        logoOffset.set(dx, dy);
    }

    public final String buildNaverMapUri() {
        int count = 0;
        OverlayItem pinItem = null;
        OverlayItem focusedItem = null;
        // Walks item overlays in list order, summing their item counts. A focused item stops the
        // walk and wins outright; otherwise an overlay with exactly one item becomes the pin, the
        // last such overlay wins, and it is used only if the total over all overlays is one.
        for (Overlay overlay : mapView.getOverlays()) {
            if (!(overlay instanceof ItemOverlay)) continue;
            ItemOverlay itemOverlay = (ItemOverlay) overlay;
            int itemCount = itemOverlay.getItemCount();
            count += itemCount;
            if (itemOverlay.getFocusedItem() != null) {
                focusedItem = itemOverlay.getFocusedItem();
                break;
            }
            if (itemCount == 1) {
                pinItem = itemOverlay.getItemAt(0);
            }
        }
        if (focusedItem != null) {
            pinItem = focusedItem;
            count = 1;
        }

        int level = mapView.getMapController().getCurrentLevel();
        // Locale.US keeps '.' as the decimal separator; %f prints six decimals, so 127.0 becomes
        // "127.000000".
        Formatter f = new Formatter(Locale.US);
        if (count == 1 && pinItem != null) {
            NGeoPoint point = pinItem.getGeoPoint();
            String title = pinItem.getTitle();
            // The title is percent-encoded unless hasEmptyTitle says otherwise; a space becomes
            // %20.
            if (!pinItem.hasEmptyTitle()) {
                try {
                    title = Uri.encode(title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The title parameter is left out when the title is null or empty, giving a plain
            // location URI with the zoom level.
            if (title == null || title.length() == 0) {
                f.format("%s://?version=%d&menu=location2&lng=%f&lat=%f&mLevel=%d&pinType=point",
                        "navermaps", 3, point.m, point.n, level);
            } else {
                f.format("%s://?version=%d&menu=location2&lng=%f&lat=%f&mLevel=%d&pinType=point&title=%s",
                        "navermaps", 3, point.m, point.n, level, title);
            }
        } else {
            // With no single item the URI points at the map center at the current level.
            NGeoPoint base = mapView.getMapController().getCenterGeo();
            f.format("%s://?version=%d&menu=location2&lng=%f&lat=%f&mLevel=%d",
                    "navermaps", 3, base.m, base.n, level);
        }
        return f.toString();
    }

    public void openInNaverMap() {
        String uriString = buildNaverMapUri();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = context.getPackageManager();
        List<?> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // If no activity resolves the URI, the install dialog is shown instead of starting it.
        if (activities.isEmpty()) {
            showMissingAppDialog(context, new MarketLinkListener());
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadLogos() {
        // Each drawable is built only while still null, so repeated calls reuse them.
        if (logoDrawable == null) {
            logoDrawable = context.getResources().getDrawable(app.map.res.Drawables.library_naver_logo);
        }
        if (copyrightDrawable == null) {
            copyrightText = "\u00a9 NAVER Corp.";
            copyrightDrawable = createTextDrawable(copyrightText, Color.BLACK, Color.WHITE, true);
        }
    }

    public void layoutLogos() {
        if (logoDrawable == null && copyrightDrawable == null) {
            return;
        }
        int shiftX = 0;
        int shiftY = 0;
        // Under auto-rotate the view can sit partly outside its parent; a negative left shifts the
        // logos right by that amount and a non-positive top shifts them down. Example: left -100
        // and top -50 give shiftX 100 and shiftY -50, so the logo top becomes offset.y + 50.
        if (mapView.isAutoRotate()) {
            ViewParent parent = mapView.getParent();
            if (parent != null && parent instanceof View) {
                if (mapView.getLeft() < 0) {
                    shiftX = -mapView.getLeft();
                }
                if (mapView.getTop() > 0) {
                    shiftY = 0;
                } else {
                    shiftY = mapView.getTop();
                }
            }
        }
        int left, top, right, bottom;
        if (logoDrawable != null) {
            // If the offset would push the logo past the map's width or height, that axis falls
            // back to its default dp offset.
            if (logoOffset.x + logoDrawable.getIntrinsicWidth() > mapView.getMapController().getMapWidth()) {
                logoOffset.x = dpToPx(4.67F);
            }
            if (logoOffset.y + logoDrawable.getIntrinsicHeight() > mapView.getMapController().getMapHeight()) {
                logoOffset.y = dpToPx(10.0F);
            }
            left = logoOffset.x + shiftX;
            top = logoOffset.y + (-shiftY);
            right = logoDrawable.getIntrinsicWidth() + left;
            bottom = logoDrawable.getIntrinsicHeight() + top;
            logoDrawable.setBounds(left, top, right, bottom);
        }
        if (copyrightDrawable != null) {
            left = copyrightOffset.x + shiftX;
            top = (shiftY + mapView.getHeight()) - copyrightOffset.y - copyrightDrawable.getIntrinsicHeight();
            right = copyrightDrawable.getIntrinsicWidth() + left;
            bottom = copyrightDrawable.getIntrinsicHeight() + top;
            copyrightDrawable.setBounds(left, top, right, bottom);
        }
    }

    public final Button createLaunchButton() {
        Button btn = new Button(context);
        btn.setTextSize(14.0F);
        btn.setTextColor(Color.BLACK);
        btn.setText("\ub124\uc774\ubc84 \uc9c0\ub3c4\uc571 \uc2e4\ud589");
        int padH = dpToPx(10.67F);
        int padB = dpToPx(2.66F);
        btn.setPadding(padH, 0, padH, padB);
        btn.setBackgroundResource(app.map.res.Drawables.selector_btn_navermap_bg);
        // Wrap-content size plus the 0, -9999, 1 values that isUnavailable matches.
        NMapView.LayoutParams lp = new NMapView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0,
                -9999, 1);
        btn.setLayoutParams(lp);
        return btn;
    }
}
