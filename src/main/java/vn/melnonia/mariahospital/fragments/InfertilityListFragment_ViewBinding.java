/*
 * Binds the single ListView that holds the media rows, failing at bind time if the layout lacks it
 * or it is not a ListView; unbind does nothing.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class InfertilityListFragment_ViewBinding implements Unbinder {
  public InfertilityListFragment_ViewBinding(InfertilityListFragment target, View source) {
    target.mListView = Utils.findRequiredViewAsType(source, R.id.infertility_list_container, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
  }
}
