package vn.melnonia.mariahospital.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.fragment.app.DialogFragment;

import app.adapters.QuestionAdapter;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.fragments.NewQuestionFragment;

/**
 * Dialog listing the strings from the "dialog's list" argument, anchored vertically at the passed
 * location. The chosen string goes to NewQuestionFragment.selectValue.
 */
public class NewQuestionDialogFragment extends DialogFragment implements View.OnClickListener {
    public QuestionAdapter adapter;

    @BindView(R.id.dialog_new_question_listview)
    public ListView lv;

    /**
     * create a new instance of this dialog
     */
    public static NewQuestionDialogFragment newInstance() {
        return new NewQuestionDialogFragment();
    }

    /**
     * get the status bar's pixel height
     * to move dialog window down from top of screen to the status bar's height
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    public NewQuestionDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_new_question, container, false);

        //bind views
        ButterKnife.bind(this, v);

        //location on screen passed in the arguments
        int[] location = getArguments().getIntArray("dialog's location");
        //width passed in the arguments
        int listIconWidth = getArguments().getInt("dialog's witdh");

        //get and format this window
        Window w = getDialog().getWindow();
        // requestFeature must run before the window gets its content.
        w.requestFeature(Window.FEATURE_NO_TITLE);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //with CENTER_HORIZONTAL, x is an offset from the center of the screen
        w.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = w.getAttributes();
        //set top-center coordinates of the window
        params.x = 0;
        // Only location[1] is used, and x stays 0 so the window remains centred. For example, a y
        // of 300 with a 72 px status bar gives 228.
        params.y = location[1] - getStatusBarHeight();
        w.setAttributes(params);

        //get array argument for this dialog
        String[] options = getArguments().getStringArray("dialog's list");

        //build ListView from adapter
        adapter = new QuestionAdapter(getActivity(), options);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String category = (String) adapterView.getItemAtPosition(i);
                // The cast needs getTargetFragment() to be a NewQuestionFragment. selectValue runs before dismiss().
                NewQuestionFragment fragment = (NewQuestionFragment) getTargetFragment();
                fragment.selectValue(category);
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
    }
}
