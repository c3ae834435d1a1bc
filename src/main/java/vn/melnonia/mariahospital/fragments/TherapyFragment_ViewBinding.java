/*
 * Binds the music and yoga rows and the home button of the therapy layout into a TherapyFragment;
 * each view must exist with the stated type, and unbind leaves the fields set.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class TherapyFragment_ViewBinding implements Unbinder {
  public TherapyFragment_ViewBinding(TherapyFragment target, View source) {
    target.music_btn = Utils.findRequiredViewAsType(source, R.id.theraphy_music_btn, "field 'music_btn'", LinearLayout.class);
    target.yoga_btn = Utils.findRequiredViewAsType(source, R.id.theraphy_yoga_btn, "field 'yoga_btn'", LinearLayout.class);
    target.home = Utils.findRequiredViewAsType(source, R.id.theraphy_home_btn, "field 'home'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
