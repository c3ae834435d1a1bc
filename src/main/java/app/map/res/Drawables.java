/*
 * Re-exports the app's R.drawable ids as constants, so the map code refers to these images through
 * one class in its own package.
 */
package app.map.res;

import vn.melnonia.mariahospital.R;

/**
 * The map engine's own images: the 256x256 blank tile shown while a tile loads, the logo, and the
 * background of the "open in map app" button.
 */
public class Drawables {
    public static final int mapbg_blank = R.drawable.mapbg_blank;
    public static final int library_naver_logo = R.drawable.library_naver_logo;
    public static final int selector_btn_navermap_bg = R.drawable.selector_btn_navermap_bg;
}
