/*
 * Copies each bound view of NavigationDrawerFragment out of the inflated layout into its public
 * field; ButterKnife.bind runs this constructor with the fragment and its root view. Every lookup
 * is required, so a missing id or a view of another type stops binding with an error that names
 * the field through the quoted description.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
    /**
     * All lookups run eagerly in declaration order, so the fragment's fields are set before
     * ButterKnife.bind returns to onCreateView.
     */
    public NavigationDrawerFragment_ViewBinding(NavigationDrawerFragment target, View source) {
        target.branch = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_branch, "field 'branch'", LinearLayout.class);
        target.news = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_news, "field 'news'", LinearLayout.class);
        target.guide = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_guide, "field 'guide'", LinearLayout.class);
        target.lecture = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_lecture, "field 'lecture'", LinearLayout.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_close, "field 'close'", ImageView.class);
        // The QR section views are bound for guests too, even though onCreateView then hides their
        // holder.
        target.qrTitle = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_qr, "field 'qrTitle'", TextView.class);
        target.qrImage = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_qr_img, "field 'qrImage'", ImageView.class);
        target.qrInfo = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_qr_info, "field 'qrInfo'", TextView.class);
        target.phone = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_phone, "field 'phone'", TextView.class);
        target.info_holder = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_info, "field 'info_holder'", LinearLayout.class);
        target.mBtnCalendar = Utils.findRequiredViewAsType(source, R.id.navigation_full_menu_item_calendar, "field 'mBtnCalendar'", TextView.class);
        target.mBtnTheraphy = Utils.findRequiredViewAsType(source, R.id.navigation_full_menu_item_therapy, "field 'mBtnTheraphy'", TextView.class);
        target.mBtnVitro = Utils.findRequiredViewAsType(source, R.id.navigation_full_menu_item_test_tub, "field 'mBtnVitro'", TextView.class);
        target.mBtnQnA = Utils.findRequiredViewAsType(source, R.id.navigation_full_menu_item_qna, "field 'mBtnQnA'", TextView.class);
        target.mBtnInfertility = Utils.findRequiredViewAsType(source, R.id.navigation_full_menu_item_infertility, "field 'mBtnInfertility'", TextView.class);
        target.mBtnStandby = Utils.findRequiredViewAsType(source, R.id.navigation_full_menu_item_waiting, "field 'mBtnStandby'", TextView.class);
        target.mBtnNews = Utils.findRequiredViewAsType(source, R.id.navigation_full_menu_item_notice, "field 'mBtnNews'", TextView.class);
        target.mBtnTest = Utils.findRequiredViewAsType(source, R.id.navigation_full_menu_item_test_result, "field 'mBtnTest'", TextView.class);
        // mTestDiv is a plain View, so this lookup checks only that the id exists, not the view's
        // type.
        target.mTestDiv = Utils.findRequiredView(source, R.id.navigation_full_menu_item_test_result_div, "field 'mTestDiv'");
    }

    /**
     * Unbinding does nothing here, so the fields keep their views after unbind is called.
     */
    @Override
    public void unbind() {
    }
}
