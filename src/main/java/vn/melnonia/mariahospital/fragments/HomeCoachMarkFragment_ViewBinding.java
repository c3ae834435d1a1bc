/*
 * Binds the checkbox image, the close text and the checkbox's surrounding row from the inflated
 * view. The fragment attaches its toggle listener to the row rather than the image, so a tap
 * anywhere on it toggles. Each lookup is required and fails during bind on a missing id.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class HomeCoachMarkFragment_ViewBinding implements Unbinder {
    public HomeCoachMarkFragment_ViewBinding(HomeCoachMarkFragment homeCoachMarkFragment, View view) {
        homeCoachMarkFragment.ckbx = Utils.findRequiredViewAsType(view, R.id.home_coach_mark_ckbx, "field 'ckbx'", ImageView.class);
        homeCoachMarkFragment.close = Utils.findRequiredViewAsType(view, R.id.home_coach_mark_close, "field 'close'", TextView.class);
        homeCoachMarkFragment.area = Utils.findRequiredViewAsType(view, R.id.home_coach_mark_ckbx_area, "field 'area'", LinearLayout.class);
    }

    @Override
    public void unbind() {
    }
}
