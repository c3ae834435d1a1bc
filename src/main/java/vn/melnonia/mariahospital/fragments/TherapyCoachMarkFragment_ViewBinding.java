/*
 * Binds the eight views of the therapy coach mark layout into fields of a
 * TherapyCoachMarkFragment: the close, previous and next buttons, the page counter, the checkbox,
 * the skip label, the image and the title.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class TherapyCoachMarkFragment_ViewBinding implements Unbinder {
  /**
   * Each lookup needs the view to exist in source with the given type; the quoted field name
   * appears in the error raised when it doesn't.
   */
  public TherapyCoachMarkFragment_ViewBinding(TherapyCoachMarkFragment target, View source) {
    target.btn_close = Utils.findRequiredViewAsType(source, R.id.therapy_coach_mark_btn_close, "field 'btn_close'", ImageView.class);
    target.page_number = Utils.findRequiredViewAsType(source, R.id.therapy_coach_mark_page_count, "field 'page_number'", TextView.class);
    target.btn_prev = Utils.findRequiredViewAsType(source, R.id.therapy_coach_mark_btn_prev, "field 'btn_prev'", ImageView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.therapy_coach_mark_btn_next, "field 'btn_next'", ImageView.class);
    target.chkbox = Utils.findRequiredViewAsType(source, R.id.therapy_coach_mark_chkbx, "field 'chkbox'", ImageView.class);
    target.skip = Utils.findRequiredViewAsType(source, R.id.therapy_coach_mark_skip, "field 'skip'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.therapy_coach_mark_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.therapy_coach_mark_title, "field 'title'", TextView.class);
  }

  /**
   * Does nothing, so the target keeps its view references after unbinding.
   */
  @Override
  public void unbind() {
  }
}
