/*
 * Assigns NewQuestionFragment's five form views from the inflated layout when ButterKnife.bind
 * runs, and fails with the quoted field name if an id is missing or of another type.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class NewQuestionFragment_ViewBinding implements Unbinder {
    public NewQuestionFragment_ViewBinding(NewQuestionFragment target, View source) {
        target.post = Utils.findRequiredViewAsType(source, R.id.new_question_post, "field 'post'", Button.class);
        target.select_box = Utils.findRequiredViewAsType(source, R.id.new_question_select_box, "field 'select_box'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.new_question_title, "field 'title'", EditText.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.new_question_content, "field 'content'", EditText.class);
        target.select_box_2 = Utils.findRequiredViewAsType(source, R.id.new_question_select_box_2, "field 'select_box_2'", TextView.class);
    }

    /**
     * Nothing is released on unbind, so the fields keep their views.
     */
    @Override
    public void unbind() {
    }
}
