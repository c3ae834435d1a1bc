package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import e.b.c_2;

import vn.melnonia.mariahospital.R;

public class ProgressDialogFrament_ViewBinding implements Unbinder {


    public ProgressDialogFrament_ViewBinding(ProgressDialogFrament target, View source) {
        target.img = c_2.c(source, R.id.dialog_progress_image, "field 'img'", ImageView.class);
    }
}
