/*
 * Lets the user edit a memo and hands the text back to the fragment that opened it. The existing
 * memo arrives in the arguments under "Calendar memo". Pressing the button passes the text to the
 * target CalendarFragment with date type 3 and then pops the back stack. The caller must set both
 * arguments and a target fragment, because both are used directly.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.alert.fragment.BaseFragment;
import app.alert.fragment.CalendarFragment;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;

public class CalendarMemoFragment extends BaseFragment {
    @BindView(R.id.calendar_memo_text) public EditText text;
    @BindView(R.id.calendar_memo_btn) public Button btn;

    public static CalendarMemoFragment newInstance() {
        CalendarMemoFragment fragment = new CalendarMemoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calendar_memo, container, false);

        ((MainActivity) getActivity()).setScreenTitle("캘린더 메모");
        navigateToTab(2);

        ButterKnife.bind(this, rootView);

        // A missing key falls back to the empty string, and then the field keeps whatever text the
        // layout gives it.
        String memo = getArguments().getString("Calendar memo", "");
        if (!memo.equals("")) {
            text.setText(memo);
        }

        btn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_memo_btn:
                int date_type_memo = 3;
                ((CalendarFragment) getTargetFragment()).saveDateType(date_type_memo, text.getText().toString());
                getFragmentManager().popBackStack();
                break;
        }
    }
}
