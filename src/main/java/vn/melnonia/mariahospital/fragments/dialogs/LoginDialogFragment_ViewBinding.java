package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import e.b.c_2;

import vn.melnonia.mariahospital.R;

public class LoginDialogFragment_ViewBinding implements Unbinder {


    public LoginDialogFragment_ViewBinding(LoginDialogFragment target, View source) {
        target.lv = c_2.c(source, R.id.dialog_login_listview, "field 'lv'", ListView.class);
        target.patientHouse = c_2.c(source, R.id.dialog_login_defaul_text, "field 'patientHouse'", TextView.class);

    }
}
