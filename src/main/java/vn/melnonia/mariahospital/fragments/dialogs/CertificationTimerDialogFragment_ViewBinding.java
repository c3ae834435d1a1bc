/*
 * Assigns each view field of CertificationTimerDialogFragment from the inflated layout:
 * findRequiredViewAsType looks up the id in source, casts the view to the given class and throws,
 * naming the field, if the view is absent or of another type. unbind() clears nothing, so the
 * fragment keeps its references.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class CertificationTimerDialogFragment_ViewBinding implements Unbinder {


    public CertificationTimerDialogFragment_ViewBinding(CertificationTimerDialogFragment target, View source) {
        target.timer = Utils.findRequiredViewAsType(source, R.id.dialog_certificate_timer, "field 'timer'", TextView.class);
        target.error = Utils.findRequiredViewAsType(source, R.id.dialog_certificate_error, "field 'error'", TextView.class);
        target.input = Utils.findRequiredViewAsType(source, R.id.dialog_certificate_auth_number, "field 'input'", EditText.class);
        target.btn = Utils.findRequiredViewAsType(source, R.id.dialog_certificate_btn, "field 'btn'", Button.class);
        target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.dialog_certificate_cancel_btn, "field 'btn_cancel'", Button.class);
    }

    @Override
    public void unbind() {
    }
}
