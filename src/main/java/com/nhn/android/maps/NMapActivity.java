/*
 * Base activity that owns a MapViewContext delegate and drives it from the activity lifecycle.
 * onCreate creates and prepares the delegate, onStart and onStop update and flush tiles, onResume
 * and onPause pass straight through, and onDestroy releases it. A map view created with this
 * activity as its context registers itself through attachMapView. Setting delegateDisabled before
 * onCreate skips creating the delegate, and touchBlocked swallows every touch.
 */
package com.nhn.android.maps;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import app.map.control.MapViewContext;
import model.AddressInfo;
import model.StatusInfo;

public abstract class NMapActivity extends Activity
{
  public MapViewContext delegate;
  public boolean delegateDisabled;
  public boolean touchBlocked;

  /**
   * Called from NMapView.init; it does nothing while delegate is null, for example before onCreate
   * has run or when delegateDisabled was set.
   */
  public void attachMapView(NMapView mapView)
  {
    if (this.delegate != null)
      this.delegate.setMapView(mapView);
  }

  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // Returning true marks the event as consumed, so no view in the window receives it.
    if (this.touchBlocked)
      return true;

    return super.dispatchTouchEvent(event);
  }

  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);

    if (this.delegateDisabled)
      return;

    this.delegate = new MapViewContext(this);
    if (this.delegate != null)
      this.delegate.prepare();
  }

  public void onDestroy()
  {
    if (this.delegateDisabled)
    {
      super.onDestroy();
      return;
    }

    if (this.delegate != null)
      this.delegate.release();

    super.onDestroy();
  }

  public void onPause()
  {
    if (this.delegate != null)
      this.delegate.onPause();
    super.onPause();
  }

  public void onRestart()
  {
    super.onRestart();
  }

  public void onRestoreInstanceState(Bundle restoredState)
  {
    super.onRestoreInstanceState(restoredState);
  }

  public void onResume()
  {
    super.onResume();

    if (this.delegate != null)
      this.delegate.onResume();
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  public void onStart()
  {
    super.onStart();

    if (this.delegate != null)
      this.delegate.updateTiles();
  }

  public void onStop()
  {
    if (this.delegate != null)
      this.delegate.flushTiles();
    super.onStop();
  }

  public static abstract interface MapEventListener
  {
    public abstract void onMapEvent(AddressInfo paramAddressInfo, StatusInfo paramStatusInfo);
  }
}
