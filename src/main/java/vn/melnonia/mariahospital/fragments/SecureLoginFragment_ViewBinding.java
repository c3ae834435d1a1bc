/*
 * Fills the nine view fields of SecureLoginFragment from the source layout by id, checking each
 * view's type. It adds no listeners, because the fragment registers its own clicks in initViews.
 * unbind leaves the fields set.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class SecureLoginFragment_ViewBinding implements Unbinder {

  /**
   * Each lookup throws if the id is missing or the view is of another type, so the layout must
   * contain all nine views.
   */
  public SecureLoginFragment_ViewBinding(SecureLoginFragment target, View source) {
    target.branch = Utils.findRequiredViewAsType(source, R.id.secure_login_branch, "field 'branch'", EditText.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.secure_login_patient_name, "field 'name'", EditText.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.secure_login_patient_number, "field 'number'", EditText.class);
    target.btn_login = Utils.findRequiredViewAsType(source, R.id.secure_login_btn, "field 'btn_login'", Button.class);
    target.btn_home = Utils.findRequiredViewAsType(source, R.id.secure_login_home_btn, "field 'btn_home'", Button.class);
    target.layout_patient = Utils.findRequiredViewAsType(source, R.id.secure_login_patient_layer, "field 'layout_patient'", LinearLayout.class);
    // Both the patient layer and the online layer are bound whatever the loginType, since
    // onCreateView picks which one to show.
    target.layout_online = Utils.findRequiredViewAsType(source, R.id.secure_login_online_layer, "field 'layout_online'", LinearLayout.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.secure_login_online_account, "field 'account'", EditText.class);
    target.pass = Utils.findRequiredViewAsType(source, R.id.secure_login_online_pass, "field 'pass'", EditText.class);
  }

  @Override
  public void unbind() {
  }
}
