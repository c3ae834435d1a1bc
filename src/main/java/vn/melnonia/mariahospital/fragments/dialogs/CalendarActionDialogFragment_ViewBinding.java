/*
 * Binds the start, end, intercourse, admission, delete and memo rows of the calendar action layout
 * into a CalendarActionDialogFragment, so the dialog can attach its listener once binding is done.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

/**
 * All six action rows are required LinearLayouts.
 */
public class CalendarActionDialogFragment_ViewBinding implements Unbinder {
  /**
   * A row that is missing from source, or that has another type, raises an error naming the quoted
   * field.
   */
  public CalendarActionDialogFragment_ViewBinding(CalendarActionDialogFragment target,
      View source) {
    target.start = Utils.findRequiredViewAsType(source, R.id.dialog_calendar_start, "field 'start'", LinearLayout.class);
    target.end = Utils.findRequiredViewAsType(source, R.id.dialog_calendar_end, "field 'end'", LinearLayout.class);
    target.intercourse = Utils.findRequiredViewAsType(source, R.id.dialog_calendar_intercourse, "field 'intercourse'", LinearLayout.class);
    target.admission = Utils.findRequiredViewAsType(source, R.id.dialog_calendar_admission, "field 'admission'", LinearLayout.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.dialog_calendar_delete, "field 'delete'", LinearLayout.class);
    target.memo = Utils.findRequiredViewAsType(source, R.id.dialog_calendar_memmo, "field 'memo'", LinearLayout.class);
  }

  /**
   * Leaves the six fields set; nothing is released.
   */
  @Override
  public void unbind() {
  }
}
