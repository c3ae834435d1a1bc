/*
 * Assigns seven fields by id: the four patient text fields, the submit button, the branch field
 * and the guest button. The branch field is bound as an EditText, although the fragment treats it
 * as a clickable control that opens the branch dialog. Every lookup is required, so a missing id
 * or a view of another type fails during bind rather than at first use. The fragment's onClick
 * switch depends on these same ids.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class CertificationFragment_ViewBinding implements Unbinder {

    public CertificationFragment_ViewBinding(CertificationFragment certificationFragment, View view) {
        certificationFragment.patient_number = Utils.findRequiredViewAsType(view, R.id.certificate_patient_number, "field 'patient_number'", EditText.class);
        certificationFragment.patient_phone = Utils.findRequiredViewAsType(view, R.id.certificate_patient_phone, "field 'patient_phone'", EditText.class);
        certificationFragment.recommend_name = Utils.findRequiredViewAsType(view, R.id.certificate_recommend_name, "field 'recommend_name'", EditText.class);
        certificationFragment.patient_name = Utils.findRequiredViewAsType(view, R.id.certificate_patient_name, "field 'patient_name'", EditText.class);
        certificationFragment.btn = Utils.findRequiredViewAsType(view, R.id.certificate_btn, "field 'btn'", Button.class);
        certificationFragment.branch_name = Utils.findRequiredViewAsType(view, R.id.certificate_branch, "field 'branch_name'", EditText.class);
        certificationFragment.guest_login = Utils.findRequiredViewAsType(view, R.id.certificate_guest_btn, "field 'guest_login'", Button.class);
    }

    @Override
    public void unbind() {
    }
}
