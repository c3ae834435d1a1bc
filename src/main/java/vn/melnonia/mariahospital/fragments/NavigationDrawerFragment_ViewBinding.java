package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import e.b.c_2;

import vn.melnonia.mariahospital.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
    public NavigationDrawerFragment_ViewBinding(NavigationDrawerFragment target, View source) {
        target.branch = c_2.c(source, R.id.navigation_drawer_branch, "field 'branch'", LinearLayout.class);
        target.news = c_2.c(source, R.id.navigation_drawer_news, "field 'news'", LinearLayout.class);
        target.guide = c_2.c(source, R.id.navigation_drawer_guide, "field 'guide'", LinearLayout.class);
        target.lecture = c_2.c(source, R.id.navigation_drawer_lecture, "field 'lecture'", LinearLayout.class);
        target.close = c_2.c(source, R.id.navigation_drawer_close, "field 'close'", ImageView.class);
        target.qrTitle = c_2.c(source, R.id.navigation_drawer_qr, "field 'qrTitle'", TextView.class);
        target.qrImage = c_2.c(source, R.id.navigation_drawer_qr_img, "field 'qrImage'", ImageView.class);
        target.qrInfo = c_2.c(source, R.id.navigation_drawer_qr_info, "field 'qrInfo'", TextView.class);
        target.phone = c_2.c(source, R.id.navigation_drawer_phone, "field 'phone'", TextView.class);
        target.info_holder = c_2.c(source, R.id.navigation_drawer_info, "field 'info_holder'", LinearLayout.class);
        target.mBtnCalendar = c_2.c(source, R.id.navigation_full_menu_item_calendar, "field 'mBtnCalendar'", TextView.class);
        target.mBtnTheraphy = c_2.c(source, R.id.navigation_full_menu_item_therapy, "field 'mBtnTheraphy'", TextView.class);
        target.mBtnVitro = c_2.c(source, R.id.navigation_full_menu_item_test_tub, "field 'mBtnVitro'", TextView.class);
        target.mBtnQnA = c_2.c(source, R.id.navigation_full_menu_item_qna, "field 'mBtnQnA'", TextView.class);
        target.mBtnInfertility = c_2.c(source, R.id.navigation_full_menu_item_infertility, "field 'mBtnInfertility'", TextView.class);
        target.mBtnStandby = c_2.c(source, R.id.navigation_full_menu_item_waiting, "field 'mBtnStandby'", TextView.class);
        target.mBtnNews = c_2.c(source, R.id.navigation_full_menu_item_notice, "field 'mBtnNews'", TextView.class);
        target.mBtnTest = c_2.c(source, R.id.navigation_full_menu_item_test_result, "field 'mBtnTest'", TextView.class);
        // mTestDiv is declared as a plain View, so it is fetched without a target class.
        target.mTestDiv = c_2.b(source, R.id.navigation_full_menu_item_test_result_div, "field 'mTestDiv'");
    }
}
