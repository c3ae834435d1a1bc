/*
 * Binds all nine LoginFragment views by id, each through a required lookup that throws at bind
 * time when the view is missing or has the wrong type. No listeners are attached here; the buttons
 * and branch label get their click handling from LoginFragment.initViews.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class LoginFragment_ViewBinding implements Unbinder {
    public LoginFragment_ViewBinding(LoginFragment target, View source) {
        target.btn_switch_patient = Utils.findRequiredViewAsType(source, R.id.login_patient_btn, "field 'btn_switch_patient'", Button.class);
        target.btn_switch_member = Utils.findRequiredViewAsType(source,
                R.id.login_member_btn, "field 'btn_switch_member'", Button.class);
        target.layout_patient = Utils.findRequiredViewAsType(source,
                R.id.login_patient_layer, "field 'layout_patient'", LinearLayout.class);
        target.layout_member = Utils.findRequiredViewAsType(source,
                R.id.login_member_layer, "field 'layout_member'", LinearLayout.class);
        target.btn_login = Utils.findRequiredViewAsType(source, R.id.login_btn, "field 'btn_login'", Button.class);
        // The branch label is bound as a TextView because onClick casts the clicked view to
        // TextView to read its current text for the dialog.
        target.tv_patient_branch_name = Utils.findRequiredViewAsType(source,
                R.id.login_branch, "field 'tv_patient_branch_name'", TextView.class);
        target.et_patient_name = Utils.findRequiredViewAsType(source,
                R.id.login_patient_name, "field 'et_patient_name'", EditText.class);
        target.et_patient_number = Utils.findRequiredViewAsType(source,
                R.id.login_patient_number, "field 'et_patient_number'", EditText.class);
        target.guest_login = Utils.findRequiredViewAsType(source, R.id.login_guest_btn, "field 'guest_login'", Button.class);
    }

    /**
     * Bound fields are left as they are.
     */
    @Override
    public void unbind() {
    }
}
