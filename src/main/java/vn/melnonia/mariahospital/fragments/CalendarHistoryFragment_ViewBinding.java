/*
 * Assigns the list and title views from the inflated layout to the fragment's fields by id. Each
 * lookup is required, so a layout missing either id fails during bind instead of leaving a null
 * field.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class CalendarHistoryFragment_ViewBinding implements Unbinder {

    public CalendarHistoryFragment_ViewBinding(CalendarHistoryFragment calendarHistoryFragment, View view) {
        calendarHistoryFragment.mListView = Utils.findRequiredViewAsType(view, R.id.calendar_history_lv, "field 'mListView'", ListView.class);
        calendarHistoryFragment.title = Utils.findRequiredViewAsType(view, R.id.calendar_history_title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
