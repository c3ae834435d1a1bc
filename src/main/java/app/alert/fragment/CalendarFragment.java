/*
 * Shows a month calendar inside this screen, loads each shown month's entries from the API, and
 * lets the user mark or clear a tapped day through a popup action dialog. onCreateView builds and
 * attaches the calendar, wires its listener and sets currentMonth. onChangeMonth later updates
 * currentMonth and calls refreshMonth, whose accepted reply goes to saveDates, which stores the
 * lists in the calendar's extra data and redraws it. Tapping a day records selectedDate and the
 * cell's markers, start flag and label in fields, then opens the dialog, whose buttons reach
 * cellClickListener. Each update request reloads currentMonth on success.
 */
package app.alert.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.adapters.CalendarGridAdapter;
import app.api.ApiClient;
import app.model.BaseResponse;
import app.model.CalendarResponse;

import com.roomorama.caldroid.CaldroidListener;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.fragments.CalendarHistoryFragment;
import vn.melnonia.mariahospital.fragments.CalendarMemoFragment;
import vn.melnonia.mariahospital.fragments.dialogs.CalendarActionDialogFragment;
import vn.melnonia.mariahospital.fragments.dialogs.CalendarDeleteDialogFragment;

/**
 * Also serves as the click listener for the three header buttons registered in initViews.
 */
public class CalendarFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Used only for the date text handed to the action dialog; the API always gets dates through
     * compactDateFormat.
     */
    public SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Tapped day as yyyyMMdd. Every update request sends it, so onSelectDate must have set it
     * before any dialog action runs.
     */
    public String selectedDate;
    /**
     * This field, isStart and memoText are copied from the tapped cell's holder in onSelectDate
     * and later passed to the delete dialog or memo screen.
     */
    public ArrayList<Integer> dateTypes;
    /**
     * May stay null; the delete dialog only receives this flag when it is not null.
     */
    public Boolean isStart;
    public String memoText;
    public SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Request code for the memo screen's target; the delete dialog uses 2 instead.
     */
    public int requestCode = 1000;
    /**
     * Shown month as yyyyMM; every successful update request reloads it.
     */
    public String currentMonth;
    public TabPagerAdapter calendarFragment;
    /**
     * Key under which saveDates stores the load time, so its value changes on every load.
     */
    public static String dataSetKey = "Data is set";

    public static CalendarFragment newInstance()
    {
        return new CalendarFragment();
    }

    public CalendarFragment()
    {
        // Keeps memoText non-null until the first tapped cell overwrites it.
        memoText = "";
    }

    /**
     * Needs calendarFragment to be assigned already, which onCreateView does just before calling
     * this.
     */
    public void setupCalendarCallbacks()
    {
        CaldroidListener callbacks = new CaldroidListener()
        {
            @Override
            public void onCaldroidViewCreated()
            {
                calendarFragment.getLeftArrowButton().setBackgroundResource(R.drawable.calendar_prev_arrow);
                calendarFragment.getRightArrowButton().setBackgroundResource(R.drawable.calendar_next_arrow);
                calendarFragment.getMonthTitleTextView().setTextColor(Color.WHITE);
                // Turns swiping off once the view exists, overriding the enableSwipe true that
                // onCreateView puts in the arguments.
                calendarFragment.setEnableSwipe(false);
            }

            @Override
            public void onChangeMonth(int month, int year)
            {
                // Builds the same six-digit month key as "yyyyMM" in onCreateView: the year followed by the
                // month padded to two digits, so month 3 gives "03" and month 11 stays "11".
                currentMonth = String.valueOf(year) + String.format("%1$02d", month);

                // Reloads the newly shown month; saveDates then redraws the grid with its entries.
                refreshMonth(currentMonth);
            }

            @Override
            public void onSelectDate(Date date, View view)
            {
                // Anchor the action dialog on the centre of the cell's date text
                int[] location = new int[2];
                // Fills location with the cell's top-left corner in window coordinates, which the
                // two lines below shift.
                view.getLocationInWindow(location);
                location[1] = location[1] + view.getHeight() / 2 - view.findViewById(R.id.cell_date_tv).getHeight() / 2;
                // Worked numbers: a cell at x 40, 100 wide, whose date text is 30 wide gives 40 +
                // 50 - 15 = 75. The y line gives, for a cell at 200, 80 high, with text 20 high,
                // 200 + 40 - 10 = 230.
                location[0] = location[0] + view.getWidth() / 2 - view.findViewById(R.id.cell_date_tv).getWidth() / 2;
                // The location goes both into newInstance and into the argument bundle below.
                CalendarActionDialogFragment dialog = CalendarActionDialogFragment.newInstance(location, cellClickListener);
                Bundle bundle = new Bundle();
                bundle.putIntArray(CalendarActionDialogFragment.locationKey, location);
                bundle.putString(CalendarActionDialogFragment.dateKey, displayDateFormat.format(date));
                dialog.setArguments(bundle);
                // The cell's tag is cast to CalendarGridAdapter's holder; a tag of any other type
                // throws ClassCastException here.
                CalendarGridAdapter.CellViewHolder holder = (CalendarGridAdapter.CellViewHolder) view.getTag();
                dateTypes = holder.markers;
                isStart = holder.isStart;
                memoText = holder.eventLabel;
                dialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogTag");
                // Later dialog actions read selectedDate, so it must hold the tapped day before
                // any of them run.
                selectedDate = compactDateFormat.format(date);
            }
        };

        calendarFragment.setCaldroidListener(callbacks);
    }

    /**
     * Does not show progress itself; callers show it beforehand, and every reply path below hides
     * it.
     */
    public final void refreshMonth(String month)
    {
        ApiClient.getApi(getActivity()).getMyCalendarList(month).enqueue(new Callback<CalendarResponse>()
        {
            @Override
            public void onResponse(Response<CalendarResponse> response, Retrofit call)
            {
                if (response.body() == null)
                {
                    // An empty body takes the same path as a transport failure: progress hidden
                    // and network error shown.
                    onFailure(null);
                    return;
                }
                showProgress(false);
                Log.d("Calendar get month " + currentMonth, String.valueOf(response.raw().request().url()));

                // Codes 200 and 501 both count as displayable data; any other code leaves the grid
                // as it was, and 103 also opens the error dialog.
                if (response.body().getResultCode().equals("200") || response.body().getResultCode().equals("501"))
                {
                    saveDates(response.body().getCalendar(), response.body().getPeriods());
                    Log.d("response", "ok");
                }
                else
                {
                    Log.d("response", "bad");

                    if (response.body().getResultCode().equals("103"))
                    {
                        showNetworkErrorDialog(CalendarFragment.this, "103");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error)
            {
                showProgress(false);
                showNetworkError();
            }
        });

    }

    /**
     * Sends selectedDate together with the given value; the same callback pattern is repeated by
     * startPeriod, endPeriod and saveDateType.
     */
    public void deleteDate(String date)
    {
        showProgress(true);
        ApiClient.getApi(getActivity()).deleteCalendarType(selectedDate, date).enqueue(new Callback<BaseResponse>()
        {

            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit call)
            {
                if (response.body() == null)
                {
                    onFailure(null);
                    return;
                }
                Log.d("Calendar Delete Url", response.raw().request().toString());

                if (response.body().getResultCode().equals("200"))
                {

                    // Progress stays visible here, since refreshMonth's reply is what hides it.
                    refreshMonth(currentMonth);
                    Log.d("response", "ok");
                }
                else
                {
                    showProgress(false);
                    Log.d("response", "bad");

                    if (response.body().getResultCode().equals("103"))
                    {
                        showNetworkErrorDialog(CalendarFragment.this, "103");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error)
            {
                showProgress(false);
                showNetworkError();
            }
        });

    }

    /**
     * Marks selectedDate as a start; on success the month reloads, otherwise progress is hidden
     * here.
     */
    public final void startPeriod()
    {
        showProgress(true);
        ApiClient.getApi(getActivity()).setPeriodStart(selectedDate).enqueue(new Callback<BaseResponse>()
        {

            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit call)
            {
                if (response.body() == null)
                {
                    onFailure(null);
                    return;
                }
                Log.d("Calendar new start url", String.valueOf(response.raw().request().url()));

                if (response.body().getResultCode().equals("200"))
                {
                    refreshMonth(currentMonth);
                    Log.d("response", "ok");
                }
                else
                {
                    showProgress(false);
                    Log.d("response", "bad");

                    if (response.body().getResultCode().equals("103"))
                    {
                        showNetworkErrorDialog(CalendarFragment.this, "103");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error)
            {
                showProgress(false);
                showNetworkError();
            }
        });

    }

    /**
     * Marks selectedDate as an end, handled exactly as startPeriod.
     */
    public final void endPeriod()
    {
        showProgress(true);
        ApiClient.getApi(getActivity()).setPeriodEnd(selectedDate).enqueue(new Callback<BaseResponse>()
        {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit call)
            {
                if (response.body() == null)
                {
                    onFailure(null);
                    return;
                }
                Log.d("Calendar new start " + "url", String.valueOf(response.raw().request().url()));

                if (response.body().getResultCode().equals("200"))
                {
                    refreshMonth(currentMonth);
                    Log.d("response", "ok");
                }
                else
                {
                    showProgress(false);
                    Log.d("response", "bad");

                    if (response.body().getResultCode().equals("103"))
                    {
                        showNetworkErrorDialog(CalendarFragment.this, "103");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error)
            {
                showProgress(false);
                showNetworkError();

            }
        });

    }

    /**
     * The memoText parameter shadows the field; cellClickListener always passes null for it.
     */
    public void saveDateType(int type, String memoText)
    {
        showProgress(true);
        ApiClient.getApi(getActivity()).setMyCalendar(selectedDate, type, memoText).enqueue(new Callback<BaseResponse>()
        {

            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit call)
            {
                if (response.body() == null)
                {
                    onFailure(null);
                    return;
                }
                Log.d("Calendar Set url", String.valueOf(response.raw().request().url()));

                if (response.body().getResultCode().equals("200"))
                {
                    refreshMonth(currentMonth);
                    Log.d("response", "ok");
                }
                else
                {
                    showProgress(false);
                    Log.d("response", "bad");

                    if (response.body().getResultCode().equals("103"))
                    {
                        showNetworkErrorDialog(CalendarFragment.this, "103");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error)
            {
                showProgress(false);
                showNetworkError();
            }
        });
    }

    /**
     * Handed to the action dialog in onSelectDate, so it receives that dialog's button clicks.
     */
    public View.OnClickListener cellClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Finds the action dialog by the tag it was shown with and dismisses it before any
            // action starts.
            CalendarActionDialogFragment dialog = (CalendarActionDialogFragment) getFragmentManager().findFragmentByTag("NoticeDialogTag");
            dialog.dismiss();
            switch (v.getId())
            {
                case R.id.dialog_calendar_start:
                    startPeriod();
                    break;
                case R.id.dialog_calendar_end:
                    endPeriod();
                    break;
                case R.id.dialog_calendar_admission:
                    // These two buttons send fixed type numbers 2 and 1 with no memo.
                    saveDateType(2, null);
                    break;
                case R.id.dialog_calendar_intercourse:
                    saveDateType(1, null);
                    break;
                case R.id.dialog_calendar_delete:
                    CalendarDeleteDialogFragment deleteDialog = CalendarDeleteDialogFragment.newInstance();
                    Bundle bd = new Bundle();
                    // Passes the tapped cell's markers and, below, its start flag when one is
                    // known.
                    bd.putIntegerArrayList("Calendar date's types", dateTypes);
                    if (isStart != null)
                    {
                        bd.putBoolean("Calendar date is start or end", isStart);
                    }
                    deleteDialog.setArguments(bd);
                    // Targets this fragment with request code 2, distinct from requestCode used
                    // for the memo screen.
                    deleteDialog.setTargetFragment(CalendarFragment.this, 2);
                    // Shown under the same tag as the action dialog.
                    deleteDialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogTag");
                    break;
                case R.id.dialog_calendar_memmo:
                    CalendarMemoFragment memoFragment = CalendarMemoFragment.newInstance();
                    Bundle arguments = new Bundle();
                    arguments.putString("Calendar memo", memoText);
                    memoFragment.setArguments(arguments);
                    memoFragment.setTargetFragment(CalendarFragment.this, requestCode);
                    // Memo screen is placed one level deeper than this fragment.
                    memoFragment.setLevel(level + 1);
                    addFragment(getActivity(), memoFragment);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        ((MainActivity) getActivity()).setScreenTitle("로사 캘린더");

        calendarFragment = new TabPagerAdapter();
        Bundle b = new Bundle();

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so January's 0 becomes month 1 here.
        b.putInt("month", c.get(Calendar.MONTH) + 1);
        b.putInt("year", c.get(Calendar.YEAR));
        b.putBoolean("enableSwipe", true);
        b.putBoolean("sixWeeksInCalendar", true);
        calendarFragment.setArguments(b);

        // The same Calendar is moved back 10 years and then forward 20, so the allowed range runs
        // from ten years before now to ten years after.
        c.add(Calendar.YEAR, -10);
        calendarFragment.setMinDate(c.getTime());
        c.add(Calendar.YEAR, 20);
        calendarFragment.setMaxDate(c.getTime());
        // Uses the child fragment manager so the calendar lives inside this fragment's
        // calendar_holder.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendar_holder, calendarFragment);
        t.commit();
        // The commit above runs later, so the listener is attached before the calendar's view
        // callbacks fire.
        setupCalendarCallbacks();

        // Starts from the current month. Months are changed later through the callback's onChangeMonth(month,
        // year).
        currentMonth = new SimpleDateFormat("yyyyMM").format(new Date());
        // Shown here and hidden by showProgress(false) inside a request callback.
        showProgress(true);
        navigateToTab(2);
        return rootView;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.calendar_home_btn:
                getFragmentManager().popBackStack();
                break;
            case R.id.calendar_tips:
                BaseFragment tips = CalendarTipFragment.newInstance();
                tips.setLevel(level + 1);
                addFragment(getActivity(), tips);
                break;

            case R.id.calendar_history_btn:
                BaseFragment fragment = CalendarHistoryFragment.newInstance();
                fragment.setLevel(level + 1);
                addFragment(getActivity(), fragment);
                break;
        }
        // BaseFragment's onClick still receives every click after the switch.
        super.onClick(view);
    }

    @Override
    public void initViews()
    {
        rootView.findViewById(R.id.calendar_tips).setOnClickListener(this);
        rootView.findViewById(R.id.calendar_history_btn).setOnClickListener(this);
        rootView.findViewById(R.id.calendar_home_btn).setOnClickListener(this);
    }

    public final void saveDates(List<CalendarResponse.CalendarDay> dates, List<CalendarResponse.Period> periods)
    {
        // Entries are put into the map getExtraData returns, under string keys that must match
        // whatever reads them.
        HashMap<String, Object> data = (HashMap) calendarFragment.getExtraData();
        data.put(dataSetKey, System.currentTimeMillis());
        data.put("Calendar list of dates", dates);
        data.put("Calendar list of period", periods);

        // Redraws the grid after the new lists and timestamp are stored.
        calendarFragment.refreshView();
    }
}
