/*
 * Binds HomeFragment's views by resource id and routes taps on the injection view to
 * onInjectionClicked, through a listener that drops rapid repeat taps.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.views.HomeViewPager;

public class HomeFragment_ViewBinding implements Unbinder {
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    // Each required lookup throws if the id is missing or the view has another type, so the layout
    // must contain all four views.
    target.mPagingHolder = Utils.findRequiredViewAsType(source, R.id.viewpager_paging_holder, "field 'mPagingHolder'", LinearLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", HomeViewPager.class);
    target.select_btn = Utils.findRequiredViewAsType(source,
        R.id.home_btn, "field 'select_btn'", Button.class);
    View view = Utils.findRequiredView(source, R.id.injection, "field 'mInjection' and method 'onInjectionClicked'");
    target.mInjection = Utils.castView(view, R.id.injection, "field 'mInjection'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInjectionClicked();
      }
    });
  }

  /**
   * Leaves the bound fields and the click listener in place.
   */
  @Override
  public void unbind() {
  }
}
