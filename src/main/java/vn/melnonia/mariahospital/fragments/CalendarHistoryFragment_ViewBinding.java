package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import e.b.c_2;

import vn.melnonia.mariahospital.R;

public class CalendarHistoryFragment_ViewBinding implements Unbinder {

    public CalendarHistoryFragment_ViewBinding(CalendarHistoryFragment calendarHistoryFragment, View view) {
        calendarHistoryFragment.mListView = c_2.c(view, R.id.calendar_history_lv, "field 'mListView'", ListView.class);
        calendarHistoryFragment.title = c_2.c(view, R.id.calendar_history_title, "field 'title'", TextView.class);
    }
}
