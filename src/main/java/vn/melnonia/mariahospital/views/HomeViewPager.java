/*
 * Adds nothing to ViewPager beyond the constructor that layout inflation calls, so all paging
 * behaviour comes from the library.
 */
package vn.melnonia.mariahospital.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's pager, inflated from XML.
 */
public class HomeViewPager extends ViewPager {

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
