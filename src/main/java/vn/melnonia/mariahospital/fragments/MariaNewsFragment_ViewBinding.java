/*
 * Connects MariaNewsFragment's list field to the view with its id, and clears it again on unbind.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class MariaNewsFragment_ViewBinding implements Unbinder {
  private MariaNewsFragment target;

  public MariaNewsFragment_ViewBinding(MariaNewsFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.maria_news_lv, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    MariaNewsFragment target = this.target;
    // Because the target is nulled below, a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
