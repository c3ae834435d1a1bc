/*
 * Looks up the list view by id in source and assigns it to the dialog's lv, failing with an
 * exception if it is absent; unbind() does nothing.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class NewQuestionDialogFragment_ViewBinding implements Unbinder {


    public NewQuestionDialogFragment_ViewBinding(NewQuestionDialogFragment target, View source) {
        target.lv = Utils.findRequiredViewAsType(source, R.id.dialog_new_question_listview, "field 'lv'", ListView.class);
    }

    @Override
    public void unbind() {
    }
}
