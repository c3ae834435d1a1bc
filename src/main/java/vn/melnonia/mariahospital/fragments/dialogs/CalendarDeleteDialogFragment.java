/*
 * Lets the user pick which entry types to delete from a calendar date, then reports the choice to
 * the target fragment. onCreateView enables only the option buttons whose types are listed in the
 * arguments. Each press toggles a slot in selectedOptions and restyles its button. Confirm turns
 * the set slots into a comma-separated list of type numbers for CalendarFragment.deleteDate.
 * Cancel and confirm both close the dialog.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.alert.fragment.CalendarFragment;

import java.util.ArrayList;

import vn.melnonia.mariahospital.R;

public class CalendarDeleteDialogFragment extends DialogFragment implements View.OnClickListener{

    @BindView(R.id.calendar_delete_option_start)
    public Button optionStart;
    @BindView(R.id.calendar_delete_option_end)
    public Button optionEnd;
    @BindView(R.id.calendar_delete_option_intercourse)
    public Button optionIntercourse;
    @BindView(R.id.calendar_delete_option_admission)
    public Button optionAdmission;
    @BindView(R.id.calendar_delete_option_memo)
    public Button optionMemo;
    @BindView(R.id.calendar_delete_cancel)
    public Button cancel;
    @BindView(R.id.calendar_delete_confirm)
    public Button confirm;

    /**
     * Slots by index: 0 intercourse, 1 admission, 2 memo, 3 start, 4 end. On confirm, slot i
     * reports type i + 1, so start is sent as 4 and end as 5.
     */
    public Boolean[] selectedOptions = {false, false, false, false, false};

    /**
     * An empty public constructor lets the framework recreate the dialog; all setup comes from the
     * arguments and the target fragment.
     */
    public CalendarDeleteDialogFragment() {
    }

    public static CalendarDeleteDialogFragment newInstance() {
        return new CalendarDeleteDialogFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_calendar_delete, container, false);
        ButterKnife.bind(this, view);
        // Arguments must be set and hold the "Calendar date's types" list and the start-or-end
        // flag; a null list makes the loop below throw.
        Bundle bundle = getArguments();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ArrayList<Integer> datetypes = bundle.getIntegerArrayList("Calendar date's types");
        Boolean isStart = bundle.getBoolean("Calendar date is start or end");
        // Types 1, 2 and 3 enable intercourse, admission and memo; type 5 enables start when the
        // flag is true and end otherwise. Other values are ignored, and an option with no listener
        // cannot be toggled. Example: [1, 5] with the flag false enables intercourse and end.
        for (int type: datetypes){
            switch (type){
                case 1:
                    optionIntercourse.setOnClickListener(this);
                    break;
                case 2:
                    optionAdmission.setOnClickListener(this);
                    break;
                case 3:
                    optionMemo.setOnClickListener(this);
                    break;
                case 5:
                    if (isStart)
                        optionStart.setOnClickListener(this);
                    else
                        optionEnd.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }
        // Cancel and confirm are active whatever the types are.
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        return view;
    }

    /**
     * Shows the selected or plain state of an option through its label text and text color.
     */
    public final void updateOptionStyle(TextView textView, String text, int color){
        textView.setText(text);
        textView.setTextColor(color);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.calendar_delete_cancel:
                // Closes without calling the target fragment.
                getDialog().dismiss();
                break;
            case R.id.calendar_delete_confirm:
                String types = "";
                // Walks the slots in order and joins the type numbers with commas and no spaces.
                // Example: intercourse, memo and end selected give "1,3,5".
                for (int i= 1; i<6; i++){
                    if (selectedOptions[i-1]){
                        if (types.equals(""))
                            types += i;
                        else
                            types += "," + i;
                    }
                }
                // With nothing selected, deleteDate is not called, but the dialog still closes.
                if (!types.equals("")){
                    // This cast requires the object returned by getTargetFragment() to be a CalendarFragment.
                    CalendarFragment calendarFragment = (CalendarFragment) getTargetFragment();
                    calendarFragment.deleteDate(types);
                }
                getDialog().dismiss();
                break;
            case R.id.calendar_delete_option_admission:
                // Each option case flips its slot, then shows the selected string in blue or the
                // plain string in light gray; pressing twice restores the original look and leaves
                // the slot false.
                selectedOptions[1] = !selectedOptions[1];
                if (selectedOptions[1]){
                    updateOptionStyle(
                            optionAdmission,
                            getResources().getString(R.string.calendar_delete_option_admission_selected),
                            ContextCompat.getColor(getActivity(), R.color.ColorBlueButton));
                }
                else{
                    updateOptionStyle(
                            optionAdmission,
                            getResources().getString(R.string.calendar_delete_option_admission),
                            ContextCompat.getColor(getActivity(), R.color.colorLightGrayText));
                }
                break;
            case R.id.calendar_delete_option_end:
                // End uses slot 4, reported as type 5 on confirm.
                selectedOptions[4] = !selectedOptions[4];
                if (selectedOptions[4]){
                    updateOptionStyle(
                            optionEnd,
                            getResources().getString(R.string.calendar_delete_option_end_selected),
                            ContextCompat.getColor(getActivity(), R.color.ColorBlueButton));
                }
                else{
                    updateOptionStyle(
                            optionEnd,
                            getResources().getString(R.string.calendar_delete_option_end),
                            ContextCompat.getColor(getActivity(), R.color.colorLightGrayText));
                }
                break;
            case R.id.calendar_delete_option_intercourse:
                selectedOptions[0] = !selectedOptions[0];
                if (selectedOptions[0]){
                    updateOptionStyle(
                            optionIntercourse,
                            getResources().getString(R.string.calendar_delete_option_intercourse_selected),
                            ContextCompat.getColor(getActivity(), R.color.ColorBlueButton));
                }
                else{
                    updateOptionStyle(
                            optionIntercourse,
                            getResources().getString(R.string.calendar_delete_option_intercourse),
                            ContextCompat.getColor(getActivity(), R.color.colorLightGrayText));
                }
                break;
            case R.id.calendar_delete_option_memo:
                selectedOptions[2] = !selectedOptions[2];
                if (selectedOptions[2]){
                    updateOptionStyle(
                            optionMemo,
                            getResources().getString(R.string.calendar_delete_option_memo_selected),
                            ContextCompat.getColor(getActivity(), R.color.ColorBlueButton));
                }
                else{
                    updateOptionStyle(
                            optionMemo,
                            getResources().getString(R.string.calendar_delete_option_memo),
                            ContextCompat.getColor(getActivity(), R.color.colorLightGrayText));
                }
                break;
            case R.id.calendar_delete_option_start:
                // Start uses slot 3, reported as type 4 on confirm.
                selectedOptions[3] = !selectedOptions[3];
                if (selectedOptions[3]){
                    updateOptionStyle(
                            optionStart,
                            getResources().getString(R.string.calendar_delete_option_start_selected),
                            ContextCompat.getColor(getActivity(), R.color.ColorBlueButton));
                }
                else{
                    updateOptionStyle(
                            optionStart,
                            getResources().getString(R.string.calendar_delete_option_start),
                            ContextCompat.getColor(getActivity(), R.color.colorLightGrayText));
                }
                break;
            default:
                break;
        }
    }
}
