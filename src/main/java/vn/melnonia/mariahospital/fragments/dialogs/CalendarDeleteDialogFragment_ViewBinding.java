/*
 * Binds the five option buttons and the cancel and confirm buttons of the calendar delete layout
 * into a CalendarDeleteDialogFragment, before any listener is attached.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class CalendarDeleteDialogFragment_ViewBinding implements Unbinder {
  /**
   * Every button is required; a missing view, or a view that is not a Button, raises an error
   * carrying the quoted field description.
   */
  public CalendarDeleteDialogFragment_ViewBinding(CalendarDeleteDialogFragment target,
      View source) {
    target.optionStart = Utils.findRequiredViewAsType(source, R.id.calendar_delete_option_start, "field 'optionStart'", Button.class);
    target.optionEnd = Utils.findRequiredViewAsType(source, R.id.calendar_delete_option_end, "field 'optionEnd'", Button.class);
    target.optionIntercourse = Utils.findRequiredViewAsType(source, R.id.calendar_delete_option_intercourse, "field 'optionIntercourse'", Button.class);
    target.optionAdmission = Utils.findRequiredViewAsType(source, R.id.calendar_delete_option_admission, "field 'optionAdmission'", Button.class);
    target.optionMemo = Utils.findRequiredViewAsType(source, R.id.calendar_delete_option_memo, "field 'optionMemo'", Button.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.calendar_delete_cancel, "field 'cancel'", Button.class);
    target.confirm = Utils.findRequiredViewAsType(source, R.id.calendar_delete_confirm, "field 'confirm'", Button.class);
  }

  /**
   * Does nothing; the fields stay bound to the old views.
   */
  @Override
  public void unbind() {
  }
}
