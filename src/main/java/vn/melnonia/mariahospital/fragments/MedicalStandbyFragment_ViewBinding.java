/*
 * Connects MedicalStandbyFragment's seven view fields to the views with their ids in the inflated
 * layout, and nulls them on unbind. The constructor fills every field at once; unbind drops its
 * reference to the fragment, so a second call throws.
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

public class MedicalStandbyFragment_ViewBinding implements Unbinder {
  private MedicalStandbyFragment target;

  public MedicalStandbyFragment_ViewBinding(MedicalStandbyFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing from
    // the layout or the view is not of the given class.
    target.home = Utils.findRequiredViewAsType(source, R.id.medical_stanby_home_btn, "field 'home'", Button.class);
    target.errorScreen = Utils.findRequiredViewAsType(source, R.id.medical_standby_error, "field 'errorScreen'", LinearLayout.class);
    target.standbyScreen = Utils.findRequiredViewAsType(source, R.id.medical_standby_status, "field 'standbyScreen'", LinearLayout.class);
    target.btn_refresh = Utils.findRequiredViewAsType(source, R.id.medical_standby_refresh, "field 'btn_refresh'", ImageView.class);
    target.wait_number = Utils.findRequiredViewAsType(source, R.id.medical_standby_wait_number, "field 'wait_number'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.medical_standby_time, "field 'time'", TextView.class);
    target.doctor = Utils.findRequiredViewAsType(source, R.id.medical_standby_doctor, "field 'doctor'", TextView.class);
  }

  @Override
  public void unbind() {
    MedicalStandbyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated call hit the check above.
    this.target = null;

    target.home = null;
    target.errorScreen = null;
    target.standbyScreen = null;
    target.btn_refresh = null;
    target.wait_number = null;
    target.time = null;
    target.doctor = null;
  }
}
