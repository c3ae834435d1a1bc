/*
 * Sets lv and patientHouse on LoginDialogFragment by id from source; findRequiredViewAsType throws
 * if either view is missing or has another type, and unbind() leaves both references in place.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class LoginDialogFragment_ViewBinding implements Unbinder {


    public LoginDialogFragment_ViewBinding(LoginDialogFragment target, View source) {
        target.lv = Utils.findRequiredViewAsType(source, R.id.dialog_login_listview, "field 'lv'", ListView.class);
        target.patientHouse = Utils.findRequiredViewAsType(source, R.id.dialog_login_defaul_text, "field 'patientHouse'", TextView.class);

    }

    @Override
    public void unbind() {
    }
}
