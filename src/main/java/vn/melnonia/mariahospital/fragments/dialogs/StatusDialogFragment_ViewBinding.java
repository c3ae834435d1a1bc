/*
 * Fills the five view fields of StatusDialogFragment, three text views and two buttons, from
 * source by id. findRequiredViewAsType throws, naming the field, if a view is absent or cannot be
 * cast, so the layout must contain all five ids even when a view is later hidden. unbind()
 * releases nothing.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class StatusDialogFragment_ViewBinding implements Unbinder {

    public StatusDialogFragment_ViewBinding(StatusDialogFragment target, View source) {
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.dialog_status_title, "field 'tv_title'", TextView.class);
        target.tv_subtitle = Utils.findRequiredViewAsType(source, R.id.dialog_status_subtitle, "field 'tv_subtitle'", TextView.class);
        target.tv_description = Utils.findRequiredViewAsType(source, R.id.dialog_status_description, "field 'tv_description'", TextView.class);
        target.btn_positive = Utils.findRequiredViewAsType(source, R.id.dialog_positive_btn, "field 'btn_positive'", Button.class);
        target.btn_negative = Utils.findRequiredViewAsType(source, R.id.dialog_negative_btn, "field 'btn_negative'", Button.class);
    }

    @Override
    public void unbind() {
    }
}
