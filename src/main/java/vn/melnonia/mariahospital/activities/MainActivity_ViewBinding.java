/*
 * Assigns MainActivity's mTitle from the screen_title TextView of the given view. The required
 * lookup fails if that view is missing or is not a TextView, and unbind leaves the field as it is.
 */
package vn.melnonia.mariahospital.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        mainActivity.mTitle = Utils.findRequiredViewAsType(view, R.id.screen_title, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
