/*
 * Pops up a title-less, transparent dialog of six calendar actions near a tapped date. The caller
 * supplies the click listener through the constructor, and the screen location and the date string
 * through the arguments. onCreateView measures the layout and shifts the date label and the window
 * to that location. It then hands every action row to the same listener.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.fragment.app.DialogFragment;

import vn.melnonia.mariahospital.R;

@SuppressLint("ValidFragment")
public class CalendarActionDialogFragment extends DialogFragment{

    /**
     * The bundle must hold an int array of at least two entries under locationKey (x, then y) and
     * a string of at least two characters under dateKey, set before the dialog is shown.
     */
    public static String locationKey = "Calendar dialog's location";
    public static String dateKey = "Calendar dialog's date";


    @BindView(R.id.dialog_calendar_start)
    public LinearLayout start;
    @BindView(R.id.dialog_calendar_end)
    public LinearLayout end;
    @BindView(R.id.dialog_calendar_intercourse)
    public LinearLayout intercourse;
    @BindView(R.id.dialog_calendar_admission)
    public LinearLayout admission;
    @BindView(R.id.dialog_calendar_delete)
    public LinearLayout delete;
    @BindView(R.id.dialog_calendar_memmo)
    public LinearLayout memo;

    /**
     * Receives clicks from all six rows; only the clicked view differs between them.
     */
    public View.OnClickListener listener;

    @SuppressLint("ValidFragment")
    public CalendarActionDialogFragment(View.OnClickListener listener) {
        this.listener = listener;
    }

    public static CalendarActionDialogFragment newInstance(int[] location, View.OnClickListener listener) {
        return new CalendarActionDialogFragment(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_calendar_action, container, false);
        int[] location = getArguments().getIntArray(locationKey);
        TextView date = view.findViewById(R.id.dialog_calendar_date);
        // Shows only the first two characters of the date string.
        date.setText(getArguments().getString(dateKey).substring(0,2));
        Window window = getDialog().getWindow();
        // requestFeature has to come before the dialog's content is added, which is why it runs
        // here in onCreateView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.TOP);
        // Measuring with UNSPECIFIED specs gives the layout's natural width, used below as the
        // dialog width.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int dialogWidth = view.getMeasuredWidth();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) date.getLayoutParams();
        // (width - dialogWidth) / 2 is the left edge of the horizontally centred dialog, so the date
        // label lines up with location[0]. Example: screen 1080, dialog 800, x 500 gives a margin
        // of 500 - 140 = 360.
        lp.setMargins(location[0]-(width - dialogWidth)/2, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // With top gravity, y is the offset from the top edge, so the dialog's top sits at
        // location[1].
        layoutParams.y = location[1];
        window.setAttributes(layoutParams);
        // Binding comes after the positioning code, which only uses findViewById, and before the
        // rows get their listener.
        ButterKnife.bind(this, view);
        start.setOnClickListener(listener);
        end.setOnClickListener(listener);
        intercourse.setOnClickListener(listener);
        admission.setOnClickListener(listener);
        delete.setOnClickListener(listener);
        memo.setOnClickListener(listener);
        return view;
    }
}
