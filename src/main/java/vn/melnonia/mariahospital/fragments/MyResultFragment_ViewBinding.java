/*
 * Connects MyResultFragment's fifteen view fields to the views with their ids in the inflated
 * layout, and nulls them on unbind. The constructor must run against a layout holding every id
 * listed. A missing id, or a view of another class, makes findRequiredViewAsType throw with the
 * field named in the message. unbind clears its own target first, so a second call throws
 * IllegalStateException before touching any field.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.views.Chart;

public class MyResultFragment_ViewBinding implements Unbinder {
  private MyResultFragment target;

  public MyResultFragment_ViewBinding(MyResultFragment target, View source) {
    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.my_result_date, "field 'date'", TextView.class);
    target.patient = Utils.findRequiredViewAsType(source, R.id.my_result_patient, "field 'patient'", TextView.class);
    target.test_value = Utils.findRequiredViewAsType(source, R.id.my_result_test_value, "field 'test_value'", TextView.class);
    target.overal = Utils.findRequiredViewAsType(source, R.id.my_result_overal, "field 'overal'", TextView.class);
    target.limit_lower = Utils.findRequiredViewAsType(source, R.id.my_result_lower_limit, "field 'limit_lower'", TextView.class);
    target.limit_upper = Utils.findRequiredViewAsType(source, R.id.my_result_upper_limit, "field 'limit_upper'", TextView.class);
    // The chart field is typed as the app's own Chart view, so the layout element with this id
    // must be that class or a subclass of it.
    target.chart = Utils.findRequiredViewAsType(source, R.id.my_result_chart, "field 'chart'", Chart.class);
    target.fsh = Utils.findRequiredViewAsType(source, R.id.my_result_fsh, "field 'fsh'", Button.class);
    target.chart_holder = Utils.findRequiredViewAsType(source, R.id.my_result_chart_holder, "field 'chart_holder'", LinearLayout.class);
    target.popup = Utils.findRequiredViewAsType(source, R.id.my_result_popup, "field 'popup'", LinearLayout.class);
    target.popup_close = Utils.findRequiredViewAsType(source, R.id.my_result_popup_close, "field 'popup_close'", ImageView.class);
    target.home = Utils.findRequiredViewAsType(source, R.id.go_home_btn, "field 'home'", Button.class);
    target.error_home = Utils.findRequiredViewAsType(source, R.id.error_go_home_btn, "field 'error_home'", Button.class);
    // The fragment swaps the visibility of these two containers when the server returns "501".
    target.container_result = Utils.findRequiredViewAsType(source, R.id.my_result_container, "field 'container_result'", LinearLayout.class);
    target.container_error = Utils.findRequiredViewAsType(source, R.id.my_result_container_error, "field 'container_error'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MyResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment holds no view references
    // once unbind has run.
    target.date = null;
    target.patient = null;
    target.test_value = null;
    target.overal = null;
    target.limit_lower = null;
    target.limit_upper = null;
    target.chart = null;
    target.fsh = null;
    target.chart_holder = null;
    target.popup = null;
    target.popup_close = null;
    target.home = null;
    target.error_home = null;
    target.container_result = null;
    target.container_error = null;
  }
}
