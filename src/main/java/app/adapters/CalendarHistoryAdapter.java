/*
 * Lists past cycle rotations, one row per item showing its number, its start and end dates and its
 * period length. It also reports the mean period back to the owning history fragment. setItems
 * stores the list, sums every getPeriod value into totalValue and refreshes the view. getView
 * fills rows through a HistoryViewHolder tag and, when it binds the last row, passes totalValue
 * divided by the item count to fragment.setAverageTitle.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.model.RotationResponse;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.fragments.CalendarHistoryFragment;

public class CalendarHistoryAdapter extends BaseAdapter {
    public List<RotationResponse.Rotation> items;
    public LayoutInflater inflater;
    /**
     * Sum of the period values of the current items; it is rebuilt from zero on each setItems
     * call, so repeated calls don't accumulate.
     */
    public int totalValue = 0;
    public final CalendarHistoryFragment fragment;

    public CalendarHistoryAdapter(Context ctx, CalendarHistoryFragment fragment){
        inflater = LayoutInflater.from(ctx);
        this.fragment = fragment;
    }

    /**
     * The list must be non-null for the summing loop. An empty list gives a total of 0 and no
     * rows, so no average is reported.
     */
    public void setItems(List<RotationResponse.Rotation> rotations) {
        this.items = rotations;
        totalValue = 0;
        for (RotationResponse.Rotation rotation : rotations) {
            totalValue += rotation.getPeriod();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setItems the list is null and the count is 0, so getView is not called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HistoryViewHolder historyViewHolder;
        if(view == null){
            view = inflater.inflate( R.layout.cell_calendar_history, viewGroup, false);
            historyViewHolder = new HistoryViewHolder();

            historyViewHolder.orderText = (TextView) view.findViewById(R.id.cell_calendar_history_order);
            historyViewHolder.startText = (TextView) view.findViewById(R.id.cell_calendar_history_start);
            historyViewHolder.endText = (TextView) view.findViewById(R.id.cell_calendar_history_end);
            historyViewHolder.avgText = (TextView) view.findViewById(R.id.cell_calendar_history_avg);

            view.setTag(historyViewHolder);
        }else{
            historyViewHolder = (HistoryViewHolder) view.getTag();
        }

        RotationResponse.Rotation rotation = items.get(i);

        historyViewHolder.orderText.setText("" + rotation.getRotation());
        historyViewHolder.startText.setText(rotation.getStartDate());
        historyViewHolder.endText.setText(rotation.getEndDate());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d");

        Date start = new Date();
        Date end  = new Date();

        try{
            start = dateFormat.parse(rotation.getStartDate());
            end = dateFormat.parse(rotation.getEndDate());

        }catch(ParseException ex){
            Log.e("Calendar History Error","Date parsing error ");
        }

        // This column shows the rotation's own period; the average goes to the fragment instead.
        historyViewHolder.avgText.setText("" + rotation.getPeriod());

        // The average is reported whenever the last row is bound, which can happen several times
        // while scrolling. Integer division truncates: a total of 85 over 3 items reports 28.
        // items.size() is at least 1 here because a row is being bound.
        if(i == items.size() - 1){
            fragment.setAverageTitle(totalValue/items.size());
        }

        return view;
    }

    public static class HistoryViewHolder {
        public TextView orderText, startText, endText, avgText;
    }
}
