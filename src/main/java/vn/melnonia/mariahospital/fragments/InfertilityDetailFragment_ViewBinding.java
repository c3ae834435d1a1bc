/*
 * Binds the detail screen's title, date, WebView and close icon by id. It wires the close icon to
 * onBtnCloseClicked through a listener that ignores rapid repeat taps.
 */
package vn.melnonia.mariahospital.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.melnonia.mariahospital.R;

public class InfertilityDetailFragment_ViewBinding implements Unbinder {
  public InfertilityDetailFragment_ViewBinding(final InfertilityDetailFragment target,
      View source) {
    target.title = Utils.findRequiredViewAsType(source, R.id.infertility_detail_title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.infertility_detail_time, "field 'time'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.infertility_detail_webview, "field 'webView'", WebView.class);
    // The close view is found once and reused both for the field cast and as the click source; a
    // missing view or a wrong type throws at bind time.
    View view = Utils.findRequiredView(source, R.id.infertility_detail_btn_close, "field 'btnClose' and method 'onBtnCloseClicked'");
    target.btnClose = Utils.castView(view, R.id.infertility_detail_btn_close, "field 'btnClose'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
