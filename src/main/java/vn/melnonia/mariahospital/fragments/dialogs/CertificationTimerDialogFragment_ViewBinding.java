package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import e.b.c_2;

import vn.melnonia.mariahospital.R;

public class CertificationTimerDialogFragment_ViewBinding implements Unbinder {


    public CertificationTimerDialogFragment_ViewBinding(CertificationTimerDialogFragment target, View source) {
        target.timer = c_2.c(source, R.id.dialog_certificate_timer, "field 'timer'", TextView.class);
        target.error = c_2.c(source, R.id.dialog_certificate_error, "field 'error'", TextView.class);
        target.input = c_2.c(source, R.id.dialog_certificate_auth_number, "field 'input'", EditText.class);
        target.btn = c_2.c(source, R.id.dialog_certificate_btn, "field 'btn'", Button.class);
        target.btn_cancel = c_2.c(source, R.id.dialog_certificate_cancel_btn, "field 'btn_cancel'", Button.class);
    }
}
