/*
 * Copies the memo EditText and save Button from the inflated view into the fragment by id. Both
 * lookups are required and fail during bind if the layout lacks either id.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class CalendarMemoFragment_ViewBinding implements Unbinder {
    public CalendarMemoFragment_ViewBinding(CalendarMemoFragment calendarMemoFragment, View view) {
        calendarMemoFragment.text = Utils.findRequiredViewAsType(view, R.id.calendar_memo_text, "field 'text'", EditText.class);
        calendarMemoFragment.btn = Utils.findRequiredViewAsType(view, R.id.calendar_memo_btn, "field 'btn'", Button.class);
    }

    @Override
    public void unbind() {
    }
}
