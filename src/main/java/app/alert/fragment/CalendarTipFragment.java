/*
 * Shows the calendar tips layout as a screen pushed above the calendar, closed by popping the back
 * stack from its close button.
 */
package app.alert.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.melnonia.mariahospital.R;

public class CalendarTipFragment extends BaseFragment
{
    public static CalendarTipFragment newInstance()
    {
        return new CalendarTipFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_calendar_tip, container, false);
        return rootView;
    }

    @Override
    public void initViews()
    {
        // Runs BaseFragment's setup before adding the close handler.
        super.initViews();
        rootView.findViewById(R.id.calendar_tips_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pops right away instead of scheduling the pop.
                getFragmentManager().popBackStackImmediate();
            }
        });
    }
}
