/*
 * Fills the view fields of an AlertVitroFragment from an inflated layout, and the constructor does
 * all the work: each field is looked up by its layout id under the given source view and cast to
 * the widget class named beside it. ButterKnife's Utils.findRequiredViewAsType throws when an id
 * is absent or the view has another class, and the quoted field string is what appears in that
 * error. unbind does nothing, so the target's fields keep their views after it is called.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class AlertVitroFragment_ViewBinding implements Unbinder {
    /**
     * The body is empty, so calling unbind leaves every bound field set and there is no state of
     * its own to release.
     */
    @Override
    public void unbind() {

    }

    /**
     * Must be given the root of the layout that holds all these ids. A single missing or mistyped
     * view aborts the constructor, with the fields before it already assigned and the rest left
     * unset.
     */
    public AlertVitroFragment_ViewBinding(AlertVitroFragment target, View source) {

        // These controls belong to the whole screen: two buttons, two containers and two notice
        // texts.
        target.home        = Utils.findRequiredViewAsType(source, R.id.vitro_home_btn, "field 'home'", Button.class);
        target.faq         = Utils.findRequiredViewAsType(source, R.id.vitro_faq, "field 'faq'", Button.class);
        target.error_layout = Utils.findRequiredViewAsType(source, R.id.alert_vitro_error_layout, "field 'error_layout'", LinearLayout.class);
        target.vitro_layout = Utils.findRequiredViewAsType(source, R.id.vitro_layout, "field 'vitro_layout'", LinearLayout.class);
        target.vitro_notice = Utils.findRequiredViewAsType(source, R.id.vitro_notice, "field 'vitro_notice'", TextView.class);
        target.vitro_notice0= Utils.findRequiredViewAsType(source, R.id.vitro_notice0, "field 'vitro_notice0'", TextView.class);

        // Each numbered day group binds the same five views: date, status, day, image and holder.
        // Their ids are vitro_day_N_ plus the suffix, so adding a day means repeating all five
        // lines and declaring the matching fields.
        target.day_0_date  = Utils.findRequiredViewAsType(source, R.id.vitro_day_0_date, "field 'day_0_date'", TextView.class);
        target.day_0_status= Utils.findRequiredViewAsType(source, R.id.vitro_day_0_status, "field 'day_0_status'", TextView.class);
        target.day_0_day   = Utils.findRequiredViewAsType(source, R.id.vitro_day_0_day, "field 'day_0_day'", TextView.class);
        target.day_0_img   = Utils.findRequiredViewAsType(source, R.id.vitro_day_0_img, "field 'day_0_img'", ImageView.class);
        target.day_0_holder= Utils.findRequiredViewAsType(source, R.id.vitro_day_0_holder, "field 'day_0_holder'", LinearLayout.class);

        target.day_1_date  = Utils.findRequiredViewAsType(source, R.id.vitro_day_1_date, "field 'day_1_date'", TextView.class);
        target.day_1_status= Utils.findRequiredViewAsType(source, R.id.vitro_day_1_status, "field 'day_1_status'", TextView.class);
        target.day_1_day   = Utils.findRequiredViewAsType(source, R.id.vitro_day_1_day, "field 'day_1_day'", TextView.class);
        target.day_1_img   = Utils.findRequiredViewAsType(source, R.id.vitro_day_1_img, "field 'day_1_img'", ImageView.class);
        target.day_1_holder= Utils.findRequiredViewAsType(source, R.id.vitro_day_1_holder, "field 'day_1_holder'", LinearLayout.class);

        // Group 3 is bound before group 2. Each lookup stands alone, so the order of these blocks
        // has no effect.
        target.day_3_date  = Utils.findRequiredViewAsType(source, R.id.vitro_day_3_date, "field 'day_3_date'", TextView.class);
        target.day_3_status= Utils.findRequiredViewAsType(source, R.id.vitro_day_3_status, "field 'day_3_status'", TextView.class);
        target.day_3_day   = Utils.findRequiredViewAsType(source, R.id.vitro_day_3_day, "field 'day_3_day'", TextView.class);
        target.day_3_img   = Utils.findRequiredViewAsType(source, R.id.vitro_day_3_img, "field 'day_3_img'", ImageView.class);
        target.day_3_holder= Utils.findRequiredViewAsType(source, R.id.vitro_day_3_holder, "field 'day_3_holder'", LinearLayout.class);

        target.day_2_date  = Utils.findRequiredViewAsType(source, R.id.vitro_day_2_date, "field 'day_2_date'", TextView.class);
        target.day_2_status= Utils.findRequiredViewAsType(source, R.id.vitro_day_2_status, "field 'day_2_status'", TextView.class);
        target.day_2_day   = Utils.findRequiredViewAsType(source, R.id.vitro_day_2_day, "field 'day_2_day'", TextView.class);
        target.day_2_img   = Utils.findRequiredViewAsType(source, R.id.vitro_day_2_img, "field 'day_2_img'", ImageView.class);
        target.day_2_holder= Utils.findRequiredViewAsType(source, R.id.vitro_day_2_holder, "field 'day_2_holder'", LinearLayout.class);

        target.day_4_date  = Utils.findRequiredViewAsType(source, R.id.vitro_day_4_date, "field 'day_4_date'", TextView.class);
        target.day_4_status= Utils.findRequiredViewAsType(source, R.id.vitro_day_4_status, "field 'day_4_status'", TextView.class);
        target.day_4_day   = Utils.findRequiredViewAsType(source, R.id.vitro_day_4_day, "field 'day_4_day'", TextView.class);
        target.day_4_img   = Utils.findRequiredViewAsType(source, R.id.vitro_day_4_img, "field 'day_4_img'", ImageView.class);
        target.day_4_holder= Utils.findRequiredViewAsType(source, R.id.vitro_day_4_holder, "field 'day_4_holder'", LinearLayout.class);

        target.day_5_date  = Utils.findRequiredViewAsType(source, R.id.vitro_day_5_date, "field 'day_5_date'", TextView.class);
        target.day_5_status= Utils.findRequiredViewAsType(source, R.id.vitro_day_5_status, "field 'day_5_status'", TextView.class);
        target.day_5_day   = Utils.findRequiredViewAsType(source, R.id.vitro_day_5_day, "field 'day_5_day'", TextView.class);
        target.day_5_img   = Utils.findRequiredViewAsType(source, R.id.vitro_day_5_img, "field 'day_5_img'", ImageView.class);
        target.day_5_holder= Utils.findRequiredViewAsType(source, R.id.vitro_day_5_holder, "field 'day_5_holder'", LinearLayout.class);

        // Group 9 differs from the others. It has a text view in place of the date, status and
        // image views, and adds keep_count and keep_end_date, whose ids carry no day number.
        target.day_9_text  = Utils.findRequiredViewAsType(source, R.id.vitro_day_9_text, "field 'day_9_text'", TextView.class);
        target.keep_count  = Utils.findRequiredViewAsType(source, R.id.vitro_keep_count, "field 'keep_count'", TextView.class);
        target.keep_end_date= Utils.findRequiredViewAsType(source, R.id.vitro_keep_end_date, "field 'keep_end_date'", TextView.class);
        target.day_9_day   = Utils.findRequiredViewAsType(source, R.id.vitro_day_9_day, "field 'day_9_day'", TextView.class);
        target.day_9_holder= Utils.findRequiredViewAsType(source, R.id.vitro_day_9_holder, "field 'day_9_holder'", LinearLayout.class);
    }
}
