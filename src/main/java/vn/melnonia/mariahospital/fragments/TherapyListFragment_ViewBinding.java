/*
 * Binds the required ListView of the therapy list layout to mListView; the lookup raises an error
 * if the view is absent or not a ListView, and unbind does nothing.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class TherapyListFragment_ViewBinding implements Unbinder {
  public TherapyListFragment_ViewBinding(TherapyListFragment target, View source) {
    target.mListView = Utils.findRequiredViewAsType(source, R.id.theraphy_media_container, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
  }
}
