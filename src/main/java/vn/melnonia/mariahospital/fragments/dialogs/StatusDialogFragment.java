/*
 * Shows a full-width message dialog with a title, a subtitle, an optional description and one or
 * two buttons. All content comes from the eight-argument constructor, which stores it in fields
 * that onCreateView copies into the bound views; type picks a DialogType and, for the error kinds,
 * the title colour. The no-arg constructor leaves every field at its default, so type 0 reads as
 * CER_FAILED.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import vn.melnonia.mariahospital.R;

public class StatusDialogFragment extends DialogFragment {
    @BindView(R.id.dialog_status_title)
    public TextView tv_title;

    @BindView(R.id.dialog_status_subtitle)
    public TextView tv_subtitle;

    @BindView(R.id.dialog_status_description)
    public TextView tv_description;

    @BindView(R.id.dialog_positive_btn)
    public Button btn_positive;

    @BindView(R.id.dialog_negative_btn)
    public Button btn_negative;

    public String title;
    public String subtitle;
    public String description;

    /*
    * index into DialogType.values()
    * CER_FAILED, NETWORK_ERROR, LOGIN_FAILED => title uses colorLoginAnnotation
    * */
    public int type;

    public String positiveText, negativeText;
    public View.OnClickListener positiveListener, negativeListener;

    public enum DialogType {
        CER_FAILED, CER_SUCCEED, LOGIN_FAILED, LOGOUT_ALERT, NETWORK_ERROR
    }

    public StatusDialogFragment() {
    }

    @SuppressLint("ValidFragment")
    public StatusDialogFragment(String title, String subtitle, String description, int type, String positiveText, String negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.type = type;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        //make dialog fit parent's width
        Window window = getDialog().getWindow();
        // onStart runs once the dialog's window has its content, so the width set here overrides
        // the layout's; height still follows the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle b) {
        View v = layoutInflater.inflate(R.layout.dialog_fragment_status, vg, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ButterKnife.bind(this, v);

        tv_title.setText(title);
        tv_subtitle.setText(subtitle);
        // A null or empty description hides the view so it takes no space; setText below still
        // runs with the same value.
        if (description == null || description.length() == 0)
            tv_description.setVisibility(View.GONE);
        tv_description.setText(description);
        btn_positive.setText(positiveText);
        btn_negative.setText(negativeText);

        // Neither button closes the dialog on its own; a listener that should close it must call
        // dismiss, and a null listener leaves that button without an action.
        btn_positive.setOnClickListener(positiveListener);
        btn_negative.setOnClickListener(negativeListener);

        // The negative button is hidden only when both its text and its listener are null, so a
        // one-button dialog passes null for both.
        if (negativeText == null && negativeListener == null)
            btn_negative.setVisibility(View.GONE);

        // values()[type] throws ArrayIndexOutOfBoundsException for a type outside 0 to 4; for
        // example 2 gives LOGIN_FAILED, while CER_SUCCEED and LOGOUT_ALERT keep the layout's title
        // colour.
        switch (DialogType.values()[type]) {
            case LOGIN_FAILED:
                    tv_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLoginAnnotation));
                break;

            case CER_FAILED:
                tv_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLoginAnnotation));

                break;

            case NETWORK_ERROR:
                tv_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLoginAnnotation));
                break;

        }
        return v;
    }
}
