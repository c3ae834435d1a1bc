/*
 * Binds img to the ImageView with id dialog_progress_image in source, throwing if it is missing or
 * not an ImageView; unbind() keeps the reference.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class ProgressDialogFrament_ViewBinding implements Unbinder {


    public ProgressDialogFrament_ViewBinding(ProgressDialogFrament target, View source) {
        target.img = Utils.findRequiredViewAsType(source, R.id.dialog_progress_image, "field 'img'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
