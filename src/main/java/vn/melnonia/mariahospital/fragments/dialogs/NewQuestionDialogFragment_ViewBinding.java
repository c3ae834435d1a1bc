package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import e.b.c_2;

import vn.melnonia.mariahospital.R;

public class NewQuestionDialogFragment_ViewBinding implements Unbinder {


    public NewQuestionDialogFragment_ViewBinding(NewQuestionDialogFragment target, View source) {
        target.lv = c_2.c(source, R.id.dialog_new_question_listview, "field 'lv'", ListView.class);
    }
}
