/*
 * Looks up InfertilityFragment's magazine layout, medical resource layout and home button by id,
 * throwing at bind time if any is missing or of the wrong type. No click listeners are attached,
 * and unbind changes nothing.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class InfertilityFragment_ViewBinding implements Unbinder {
  public InfertilityFragment_ViewBinding(InfertilityFragment target, View source) {
    target.magazine = Utils.findRequiredViewAsType(source, R.id.infertility_magazine, "field 'magazine'", LinearLayout.class);
    target.medical_res = Utils.findRequiredViewAsType(source,
        R.id.infertility_medical_resource, "field 'medical_res'", LinearLayout.class);
    target.home_btn = Utils.findRequiredViewAsType(source,
        R.id.infertility_home_btn, "field 'home_btn'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
