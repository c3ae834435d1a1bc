/*
 * Shows the logged-in patient's per-day status timeline (days 0 to 5, plus a later keep entry) and
 * fetches it from the server. onCreateView binds the views, reads the branch, name and number from
 * the shared SettingsStore, and calls loadVitroResult. That call queues an asynchronous Retrofit
 * request. On result code "200", showVitroResult splits each day's comma-separated "date,status"
 * string and passes it to bindOddDay or bindEvenDay, which style the bubble for that day; on
 * "501", the timeline is swapped for the error layout. The fragment is its own click listener:
 * onClick handles going back and opening the FAQ screen.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.api.ApiClient;
import app.alert.fragment.BaseFragment;
import app.alert.fragment.VitroFaqFragment;
import app.model.IvfInfoResponse;
import app.map.SettingsStore;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

public class AlertVitroFragment extends BaseFragment {
    public static AlertVitroFragment newInstance() {
        AlertVitroFragment fragment = new AlertVitroFragment();
        return fragment;
    }

    @BindView(R.id.vitro_home_btn)
    public Button home;
    @BindView(R.id.vitro_faq)
    public Button faq;

    @BindView(R.id.vitro_notice0)
    public TextView vitro_notice0;
    @BindView(R.id.vitro_notice)
    public TextView vitro_notice;

    @BindView(R.id.alert_vitro_error_layout)
    public LinearLayout error_layout;
    @BindView(R.id.vitro_layout)
    public LinearLayout vitro_layout;

    @BindView(R.id.vitro_day_0_date)
    public TextView day_0_date;
    @BindView(R.id.vitro_day_0_day)
    public TextView day_0_day;
    @BindView(R.id.vitro_day_0_img)
    public ImageView day_0_img;
    @BindView(R.id.vitro_day_0_status)
    public TextView day_0_status;
    @BindView(R.id.vitro_day_0_holder)
    public LinearLayout day_0_holder;

    @BindView(R.id.vitro_day_1_date)
    public TextView day_1_date;
    @BindView(R.id.vitro_day_1_day)
    public TextView day_1_day;
    @BindView(R.id.vitro_day_1_img)
    public ImageView day_1_img;
    @BindView(R.id.vitro_day_1_status)
    public TextView day_1_status;
    @BindView(R.id.vitro_day_1_holder)
    public LinearLayout day_1_holder;

    @BindView(R.id.vitro_day_2_date)
    public TextView day_2_date;
    @BindView(R.id.vitro_day_2_day)
    public TextView day_2_day;
    @BindView(R.id.vitro_day_2_img)
    public ImageView day_2_img;
    @BindView(R.id.vitro_day_2_status)
    public TextView day_2_status;
    @BindView(R.id.vitro_day_2_holder)
    public LinearLayout day_2_holder;

    @BindView(R.id.vitro_day_3_date)
    public TextView day_3_date;
    @BindView(R.id.vitro_day_3_day)
    public TextView day_3_day;
    @BindView(R.id.vitro_day_3_img)
    public ImageView day_3_img;
    @BindView(R.id.vitro_day_3_status)
    public TextView day_3_status;
    @BindView(R.id.vitro_day_3_holder)
    public LinearLayout day_3_holder;

    @BindView(R.id.vitro_day_4_date)
    public TextView day_4_date;
    @BindView(R.id.vitro_day_4_day)
    public TextView day_4_day;
    @BindView(R.id.vitro_day_4_img)
    public ImageView day_4_img;
    @BindView(R.id.vitro_day_4_status)
    public TextView day_4_status;
    @BindView(R.id.vitro_day_4_holder)
    public LinearLayout day_4_holder;

    @BindView(R.id.vitro_day_5_date)
    public TextView day_5_date;
    @BindView(R.id.vitro_day_5_day)
    public TextView day_5_day;
    @BindView(R.id.vitro_day_5_img)
    public ImageView day_5_img;
    @BindView(R.id.vitro_day_5_status)
    public TextView day_5_status;
    @BindView(R.id.vitro_day_5_holder)
    public LinearLayout day_5_holder;

    @BindView(R.id.vitro_keep_end_date)
    public TextView keep_end_date;
    @BindView(R.id.vitro_keep_count)
    public TextView keep_count;
    @BindView(R.id.vitro_day_9_day)
    public TextView day_9_day;
    @BindView(R.id.vitro_day_9_text)
    public TextView day_9_text;
    @BindView(R.id.vitro_day_9_holder)
    public LinearLayout day_9_holder;


    /**
     * Read from the store in onCreateView and sent as the query for the request; when nothing is
     * stored, the defaults "" and -1 are still sent.
     */
    public String patientName, patientNumber;
    public long loginBranch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_alert_vitro, container, false);
        ButterKnife.bind(this, rootView);
        navigateToTab(2);

        // The fragment is passed as the listener, so both clicks are routed through onClick by
        // view id.
        home.setOnClickListener(this);
        faq.setOnClickListener(this);

        ((MainActivity) getActivity()).setScreenTitle("시험관 알리미");

        // Depends on the application's onCreate having set the static instance and its store.
        SettingsStore settingsStore = MariaHospitalApplication.getInstance().getStorage();
        loginBranch = settingsStore.getLong("Login patient's branch", -1L);
        patientName = settingsStore.getString("Login patient name", "");
        patientNumber = settingsStore.getString("Login patient number", "");

        loadVitroResult();

        return rootView;
    }

    public final void loadVitroResult() {
        showProgress(true);
        // The request is queued asynchronously, so onCreateView returns before any data arrives.
        // The callback then updates views that belong to this fragment.
        ApiClient.getApi(getActivity())
                .getIvfInfo(loginBranch, patientNumber, patientName)
                .enqueue(new Callback<IvfInfoResponse>() {
                    @Override
                    public void onResponse(Response<IvfInfoResponse> response, Retrofit retrofit) {
                        // Once the fragment is detached, its resources and views must not be used.
                        // This case, like a missing body, is routed to onFailure so that the
                        // progress indicator is still hidden.
                        if (!isAdded() || response.body() == null) {
                            onFailure(null);
                            return;
                        }
                        showProgress(false);
                        Log.d("AlertVitro url", response.raw().request().toString());
                        // The result code is compared as a string. For any code other than "200"
                        // or "501", only the progress indicator is hidden and the layout keeps its
                        // defaults.
                        if(response.body().getResultCode().equals("200")) {
                            showVitroResult(response.body().getIvfInfo());
                        } else if(response.body().getResultCode().equals("501")){
                            vitro_layout.setVisibility(View.INVISIBLE);
                            vitro_notice0.setVisibility(View.INVISIBLE);
                            vitro_notice.setVisibility(View.INVISIBLE);
                            error_layout.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showProgress(false);
                    }
                });

    }

    /**
     * Days 1, 3 and 5 use the right-hand bubble style and days 0, 2 and 4 the left-hand one. The
     * day 0 string is split again below, because its first field is the reference date for the
     * keep entry.
     */
    public final void showVitroResult(IvfInfoResponse.DayLevels levels) {

        bindOddDay(1, levels.getDayLevel1().split(","));
        bindOddDay(3, levels.getDayLevel3().split(","));
        bindOddDay(5, levels.getDayLevel5().split(","));
        bindEvenDay(0, levels.getDayLevel0().split(","));
        bindEvenDay(2, levels.getDayLevel2().split(","));
        bindEvenDay(4, levels.getDayLevel4().split(","));

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The first field must match yyyy-MM-dd. If parsing fails, c keeps the current time,
            // so diff is about 0, daysSince is 0, and the keep entry is skipped.
            c.setTime(dateFormat.parse(levels.getDayLevel0().split(",")[0]));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The keep info is shown only from eight days after day 0.
        long diff = Calendar.getInstance().getTimeInMillis() - c.getTimeInMillis();
        // toDays truncates. A gap of 8 days and 23 hours gives 8, so the keep entry is shown; a
        // gap of 7 days and 23 hours gives 7, so the method returns. A day 0 date in the future
        // gives a negative value, which is also skipped.
        long daysSince = TimeUnit.MILLISECONDS.toDays(diff);
        if(daysSince < 8) return;
        showKeepInfo(levels.getDayLevel9().split(","));
    }

    /**
     * levelDay[0] is the end date and levelDay[1] the count. When the count is "NO DATA", the keep
     * views keep their layout defaults.
     */
    public final void showKeepInfo(String[] levelDay) {

        if(levelDay[1].equals("NO DATA")) return;
        day_9_text.setText(getResources().getString(R.string.alert_vitro_day10));
        // Before API 23 only the setTextAppearance overload that takes a Context exists, so each
        // style change in this class branches on the SDK level.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            day_9_text.setTextAppearance(getActivity(), R.style.VitroBubbleTextStyle_Nanum_Small);
        } else {
            day_9_text.setTextAppearance(R.style.VitroBubbleTextStyle_Nanum_Small);
        }
        day_9_holder.setBackgroundResource(R.drawable.shape_alert_vitro_blue);
        keep_count.setVisibility(View.VISIBLE);
        keep_count.setText(levelDay[1]);
        keep_end_date.setText(levelDay[0]);
        day_9_day.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorRedText));

    }

    /**
     * Any day other than 1 or 3 is bound to the day 5 views.
     */
    public final void bindOddDay(int day, String[] levelDay) {

        // levelDay[0] is the date, levelDay[1] the status text
        LinearLayout dayHolder;
        TextView dayDate;
        ImageView dayIcon;
        TextView dayStatus;
        TextView dayDay;

        if(day == 1) {
            dayDate = this.day_1_date;
            dayStatus = this.day_1_status;
            dayHolder = this.day_1_holder;
            dayDay = this.day_1_day;
            dayIcon = this.day_1_img;
        } else if(day == 3) {
            dayDate = this.day_3_date;
            dayStatus = this.day_3_status;
            dayHolder = this.day_3_holder;
            dayDay = this.day_3_day;
            dayIcon = this.day_3_img;
        } else {
            dayDate = this.day_5_date;
            dayStatus = this.day_5_status;
            dayHolder = this.day_5_holder;
            dayDay = this.day_5_day;
            dayIcon = this.day_5_img;
        }

        // The status text is always written, at the end of the method, even when it is "NO DATA".
        String status_label = levelDay[1];
        // Only this status makes the icon visible. The background set here is set again below, as
        // it is for any status that is not "NO DATA".
        switch (levelDay[1]) {
            case "이식일":
                dayHolder.setBackgroundResource(R.drawable.vitro_bubbles_blue_right);
                dayIcon.setVisibility(View.VISIBLE);
                break;
        }

        // For every status except "NO DATA", the date and day labels are recoloured and the date
        // is filled in. For "NO DATA", only the status text changes.
        if(!levelDay[1].equals("NO DATA")) {

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                dayStatus.setTextAppearance(getActivity(), R.style.VitroBubbleTextStyle_Nanum);
                dayDate.setTextColor(getResources().getColor(R.color.colorBlueText));
                dayDay.setTextColor(getResources().getColor(R.color.colorRedText));
            } else {
                dayStatus.setTextAppearance(R.style.VitroBubbleTextStyle_Nanum);
                dayDate.setTextColor(getResources().getColor(R.color.colorBlueText, getActivity().getTheme()));
                dayDay.setTextColor(getResources().getColor(R.color.colorRedText, getActivity().getTheme()));
            }
            dayHolder.setBackgroundResource(R.drawable.vitro_bubbles_blue_right);
            dayDate.setText(levelDay[0]);
        }
        dayStatus.setText(status_label);

    }

    /**
     * Any day other than 2 or 4 is bound to the day 0 views. Unlike bindOddDay, each case of the
     * switch applies its own full styling.
     */
    public final void bindEvenDay(int day, String[] levelDay) {

        LinearLayout dayHolder;
        TextView dayDate;
        ImageView dayIcon;
        TextView dayStatus;
        TextView dayDay;

        if(day == 2) {
            dayDate = this.day_2_date;
            dayStatus = this.day_2_status;
            dayHolder = this.day_2_holder;
            dayDay = this.day_2_day;
            dayIcon = this.day_2_img;
        } else if(day == 4) {
            dayDate = this.day_4_date;
            dayStatus = this.day_4_status;
            dayHolder = this.day_4_holder;
            dayDay = this.day_4_day;
            dayIcon = this.day_4_img;
        } else {
            dayDate = this.day_0_date;
            dayStatus = this.day_0_status;
            dayHolder = this.day_0_holder;
            dayDay = this.day_0_day;
            dayIcon = this.day_0_img;
        }

        String status_label = levelDay[1];
        switch (levelDay[1]) {
            // This is the only case that shows the day's icon. Apart from that, its styling
            // matches the default case.
            case "이식일":
                dayHolder.setBackgroundResource(R.drawable.vitro_bubbles_blue_left);
                dayIcon.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    dayStatus.setTextAppearance(getActivity(), R.style.VitroBubbleTextStyle_Nanum);
                    dayDate.setTextColor(getResources().getColor(R.color.colorBlueText));
                    dayDay.setTextColor(getResources().getColor(R.color.colorRedText));
                } else {
                    dayStatus.setTextAppearance(R.style.VitroBubbleTextStyle_Nanum);
                    dayDate.setTextColor(getResources().getColor(R.color.colorBlueText, getActivity().getTheme()));
                    dayDay.setTextColor(getResources().getColor(R.color.colorRedText, getActivity().getTheme()));
                }
                dayDate.setText(levelDay[0]);
                break;
            // With no data, the bubble, colours and date keep their layout defaults; only the
            // status text is set below.
            case "NO DATA":
                break;
            default:
                dayHolder.setBackgroundResource(R.drawable.vitro_bubbles_blue_left);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    dayStatus.setTextAppearance(getActivity(), R.style.VitroBubbleTextStyle_Nanum);
                    dayDate.setTextColor(getResources().getColor(R.color.colorBlueText));
                    dayDay.setTextColor(getResources().getColor(R.color.colorRedText));
                } else {
                    dayStatus.setTextAppearance(R.style.VitroBubbleTextStyle_Nanum);
                    dayDate.setTextColor(getResources().getColor(R.color.colorBlueText, getActivity().getTheme()));
                    dayDay.setTextColor(getResources().getColor(R.color.colorRedText, getActivity().getTheme()));
                }
                dayDate.setText(levelDay[0]);
                break;
        }
        dayStatus.setText(status_label);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Popping the back stack returns to whichever fragment was shown before this one.
            case R.id.vitro_home_btn:
                getFragmentManager().popBackStack();
                break;
            case R.id.vitro_faq:
                BaseFragment vfFrag = VitroFaqFragment.newInstance();
                // The new fragment's own level is raised by one before addFragment shows it.
                vfFrag.setLevel(vfFrag.level + 1);
                addFragment(getActivity(), vfFrag);
                break;
        }
    }

}
