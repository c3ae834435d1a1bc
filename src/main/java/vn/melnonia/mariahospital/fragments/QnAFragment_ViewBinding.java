/*
 * Looks up five views of a QnAFragment layout by id, checks each view's type and stores it in the
 * fragment's fields. It also sends clicks on the web button to onBtnWebClick. Each required lookup
 * throws if its id is missing or the view has a different type. unbind does nothing, so the fields
 * keep their views.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class QnAFragment_ViewBinding implements Unbinder {

    public QnAFragment_ViewBinding(final QnAFragment target, View source) {
        target.listView = Utils.findRequiredViewAsType(source, R.id.qna_list_view, "field 'listView'", ListView.class);
        target.home = Utils.findRequiredViewAsType(source, R.id.qna_home_btn, "field 'home'", Button.class);
        target.new_question = Utils.findRequiredViewAsType(source, R.id.qna_new_question, "field 'new_question'", Button.class);
        target.btn_kakao = Utils.findRequiredViewAsType(source, R.id.qna_kakao_talk, "field 'btn_kakao'", LinearLayout.class);
        View view;
        // One lookup serves both the btn_web field and the click listener. The debouncing listener
        // drops repeat taps and then calls onBtnWebClick on the captured target.
        view = Utils.findRequiredView(source, R.id.qna_web_btn, "field 'btn_web' and method 'onBtnWebClick'");
        target.btn_web = Utils.castView(view, R.id.qna_web_btn, "field 'btn_web'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p1) {

                target.onBtnWebClick();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
