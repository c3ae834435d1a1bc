/*
 * Supplies map markers and their callouts with drawables, texts and colors. Each choice depends on
 * a pin's integer type and, for POI items, on whether the item is marked or hidden. Fixed-type
 * pins map to resource ids through the pinSpecs table. Types in the numbered range are drawn at
 * runtime: an icon is decoded and the number is painted onto a copy of it. Every label reuses the
 * one Paint and Rect held in fields, so the color and size set for one label stay on the Paint
 * until the next label sets them again.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import app.map.control.OverlayItem;
import overlay.PoiItem;
import app.overlay.poi.PoiDrawableProvider;

import vn.melnonia.mariahospital.R;

public class MarkerIconProvider extends PoiDrawableProvider
   implements CalloutOverlay.ResourceProvider {

   @Override
   public Drawable getCalloutBackground(OverlayItem item) {

      // Marked POI items get the speech background, and every other item, including one that is
      // not a POI, gets the balloon background.
      if(item instanceof PoiItem && ((PoiItem) item).isMarked()){
         return context.getResources().getDrawable(R.drawable.bg_speech);
      }else{
         return context.getResources().getDrawable(R.drawable.pin_ballon_bg);
      }
   }

   @Override
   public Drawable[] getStateDrawables(OverlayItem item) {
      // Returns null for items that are not POIs, and for POIs that are not hidden or whose level
      // is 0 or below. A hidden POI with a positive level gets a three-slot array, but only level
      // 6097 fills it, so any other level returns three null entries.
      Drawable[] drawables = null;
      if (!(item instanceof PoiItem)) return drawables;
      PoiItem poi = (PoiItem) item;
      if (poi.isHidden() && poi.getLevel() > 0) {
         drawables = new Drawable[3];
         if (poi.getLevel() == 6097) {
            drawables[0] = context.getResources().getDrawable(R.drawable.pin_ballon_arrow);
            drawables[1] = context.getResources().getDrawable(R.drawable.pin_ballon_on_arrow);
            drawables[2] = context.getResources().getDrawable(R.drawable.pin_ballon_on_arrow);
         }
      }
      return drawables;
   }

@Override
public String getSubText(OverlayItem item){
   if(item instanceof PoiItem){
      PoiItem poi = (PoiItem) item;
      // Only marked POIs get a subtext; every other item gets null.
      if(poi.isMarked()){
         return context.getResources().getString(R.string.str_done);
      }
   }
   return null;
}

@Override
public Drawable[] getFallbackDrawables(OverlayItem item) {
   if(item instanceof PoiItem){
      PoiItem poi = (PoiItem) item;
      // Marked POIs get three green drawables in the order normal, pressed, highlight, and all
      // other items get null.
      if(poi.isMarked()){
         return new Drawable[]{
            context.getResources().getDrawable(R.drawable.btn_green_normal),
            context.getResources().getDrawable(R.drawable.btn_green_pressed),
            context.getResources().getDrawable(R.drawable.btn_green_highlight)
         };
      }
   }
   return null;
}

@Override
public int[] getTextColors(OverlayItem item) {
   // The same four colors are used for every item.
   return new int[] {Color.WHITE,-6512214,Color.WHITE,Color.WHITE};
}

public MarkerIconProvider(Context context) {
   super(context);
   // paint is a field whose initializer runs before the constructor body, so it already exists
   // when anti-aliasing is turned on here.
   paint.setAntiAlias(true);
}

public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
/**
 * Null, so createLabelBitmap never changes the Paint's typeface.
 */
public static final Typeface defaultTypeface = null;

public final Rect textBounds = new Rect();
public final Paint paint = new Paint();

public class PinSpec {
   public int type;
   public int normalResId;
   public int selectedResId;
   public PinSpec(int type, int normalResId, int selectedResId) {
      this.type = type;
      this.normalResId = normalResId;
      this.selectedResId = selectedResId;
   }
}

/**
 * Each entry maps a pin type to its normal and selected icon. findIconResource takes the first
 * entry whose type matches.
 */
public final PinSpec[] pinSpecs = new PinSpec[] {
   new PinSpec(258, R.drawable.ic_pin_01, R.drawable.ic_pin_02),
   new PinSpec(257, R.drawable.ic_pin_01, R.drawable.ic_pin_02),
   new PinSpec(513, R.drawable.ic_map_start, R.drawable.ic_map_start_over), // starting point,
   new PinSpec(514, R.drawable.ic_map_arrive, R.drawable.ic_map_arrive_over) // arriving point
};

@Override
public int getResourceId(int type, boolean selected) {
   int resId = 0;
   // Types of 1279 and above skip the table and give 0. Unlisted types below 1279 also give 0, the
   // not-found value of findIconResource.
   if (type < 1279) {
      resId = findIconResource(type, selected, pinSpecs);
      if (resId > 0) {
         return resId;
      }
   }
   return resId;
}

@Override
public Drawable createDrawable(int type, boolean selected,
                               OverlayItem item) {
   Drawable drawable = null;
   // Numbered group pins: the label is the offset from 4096
   if (type >= 4096
      && type < 5096) {
      // For example, type 4103 draws "7" on the numbered icon. A yPos of 0 centres the text
      // vertically, and the size of 10 is scaled by getDensity(). Types outside the range return
      // null.
      int resId = (selected) ? R.drawable.ic_map_no_02
         : R.drawable.ic_map_no_01;
      int textColor = (selected) ? Color.WHITE : 0xFF909090;
      drawable = createLabelDrawable(resId,
         String.valueOf(type - 4096), 0, textColor, 10);
   }
   return drawable;
}

/**
 * Decodes the icon and draws it onto a new ARGB_8888 bitmap of the same size, then paints the text
 * over it, centred horizontally. A yPos of 0 centres the text vertically, and any other yPos is a
 * top offset scaled by getDensity().
 */
public final Bitmap createLabelBitmap(int iconResId, String str,
                                 int textColor, float textSize, float yPos) {
   Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
      iconResId);
   int w = icon.getWidth();
   int h = icon.getHeight();
   Bitmap img = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
   Canvas canvas = new Canvas(img);
   canvas.drawBitmap(icon, 0, 0, null);
   paint.setColor(textColor);
   paint.setTextSize(textSize * getDensity());
   if (defaultTypeface != null) {
      paint.setTypeface(defaultTypeface);
   }
   // The bounds are measured after the size is set, because they depend on it.
   paint.getTextBounds(str, 0, str.length(), textBounds);
   // Subtracting textBounds.left removes the offset of the text's left edge from the draw origin.
   // For example, width 48, text width 20 and left 1 give (48 - 20) / 2 - 1 = 13, with the
   // division done in integers.
   float x = (w - textBounds.width()) / 2 - textBounds.left;
   float y;
   if (yPos == 0) {
      // drawText takes a baseline y, so adding the text height to the top gap puts the baseline at
      // the bottom of the centred text. For example, height 60 and text height 14 give (60 - 14) /
      // 2 + 14 = 37.
      y = (h - textBounds.height()) / 2 + textBounds.height();
   } else {
      y = yPos * getDensity() + textBounds.height();
   }
   canvas.drawText(str, x, y, paint);
   return img;
}

public Drawable createLabelDrawable(int iconResId, String str,
                                    float yPos, int textColor, float textSize) {
   Bitmap img = createLabelBitmap(iconResId, str, textColor,
      textSize, yPos);

   BitmapDrawable d = new BitmapDrawable(context.getResources(), img);
   // Bounds are set here, so if this drawable later reaches prepareDrawable its bounds are no
   // longer empty and are kept.
   OverlayItem.centerDrawable(d);
   return d;
}

@Override
public void prepareDrawable(Drawable drawable, int type,
                            OverlayItem item) {
   // Numbered pin types are anchored at their center. All other types are anchored at
   // bottom-center, (0.5, 1). Bounds are set only when empty, so bounds that are already set are
   // kept.
   if (MapZoomUtils.isNumberedPinType(type)) {
      if (drawable.getBounds().isEmpty()) {
         OverlayItem.centerDrawable(drawable);
      }
      if (item != null) {
         item.setAnchor(0.5f, 0.5f);
      }
   } else {
      if (drawable.getBounds().isEmpty()) {
         OverlayItem.alignBottom(drawable);
      }
      if (item != null) {
         item.setAnchor(0.5f, 1);
      }
   }
}

/**
 * Scans the array in order and stops at the first entry with the type, returning 0 when no entry
 * matches.
 */
public final int findIconResource(int type, boolean selected,
                             PinSpec[] pinSpecs) {
   int ret = 0;
   for (PinSpec pinSpec : pinSpecs) {
      if (pinSpec.type == type) {
         ret = (selected) ? pinSpec.selectedResId
            : pinSpec.normalResId;
         break;
      }
   }
   return ret;
}

@Override
public int getArrowViewId() {
   // This id callback and the ones below return 0, and the bind and layout callbacks do nothing.
   return 0;
}

@Override
public int getIconViewId() {
   return 0;
}

@Override
public int getListLayoutId() {
   return 0;
}

@Override
public int getItemLayoutId() {
   return 0;
}

@Override
public int getTitleViewId() {
   return 0;
}

@Override
public int getSubtitleViewId() {
   return 0;
}

@Override
public void bindMarkerView(PoiItem item, ImageView markerView) {

}

@Override
public void layoutListView(ListView listView, int size,
                           int screenWidth, int screenHeight) {
}

@Override
public Drawable getInfoIcon(OverlayItem item) {
   return null;
}
}
