/*
 * Binds the checkbox and skip views of a SelfInjectCoachMark and routes their clicks to
 * checkboxToggle and closeCoachMark through debouncing listeners. Each view is looked up once and
 * used both for its field and for its listener. unbind does nothing.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class SelfInjectCoachMark_ViewBinding implements Unbinder {

    public SelfInjectCoachMark_ViewBinding(final SelfInjectCoachMark target, View source) {
        View view;
        view = Utils.findRequiredView(source, R.id.selft_inject_coach_mark_chkbx, "field 'ckbx' and method 'checkboxToggle'");
        target.ckbx = Utils.castView(view, R.id.selft_inject_coach_mark_chkbx, "field 'ckbx'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p1) {

                target.checkboxToggle();
            }
        });
        // The same local variable is reused for the second view once the first listener is
        // attached.
        view = Utils.findRequiredView(source, R.id.self_inject_coach_mark_skip, "field 'close' and method 'closeCoachMark'");
        target.close = Utils.castView(view, R.id.self_inject_coach_mark_skip, "field 'close'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p1) {

                target.closeCoachMark();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
