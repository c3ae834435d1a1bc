/*
 * ViewGroup that draws a tiled map and places child views either at geographic points or at fixed
 * offsets. setup must run before drawing, layout or input, because it builds the tile renderer,
 * projection, controllers, overlay list and logo overlay that most methods dereference. Drawing
 * flows from onDraw through prepareOffscreenBitmap to drawMap and drawLayers, either directly or
 * through an offscreen bitmap on hardware canvases, and rotated when auto-rotate is on. Touch
 * input passes through the zoom controls, then overlays, then either drag panning or the gesture
 * detector. Layout positions children by their LayoutParams gravity, and geo-anchored children are
 * laid out again after each draw.
 */
package com.nhn.android.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.nhn.android.maps.maplib.NGPoint;
import com.nhn.android.maps.maplib.NGeoPoint;

import app.map.control.GestureController;
import app.map.control.LongPressDetector;
import app.map.control.MapInputHandler;
import app.map.control.MapLogoOverlay;
import app.map.control.MapMotionController;
import app.map.control.MapProjection;
import app.map.control.MapRotator;
import app.map.control.MapViewController;
import app.map.control.Overlay;
import app.map.control.OverlayList;
import app.map.control.TouchCompat;
import app.map.control.TileRenderer;
import app.map.control.MapZoomAnimation;
import app.map.control.ZoomController;
import app.map.loader.TileImage;
import app.map.loader.TileManager;
import app.maps.engine.AppSettings;
import model.StatusInfo;

import java.util.List;

public class NMapView extends ViewGroup
{
  /**
   * While true, drawing, touch and layout go through rotationController; the rotation helpers
   * below do nothing while it is false.
   */
  public boolean autoRotateEnabled;
  public GestureController gestureDetector;
  public boolean builtInAppControl;
  public boolean builtInZoomControls;
  public ZoomController zoomController;
  public LongPressDetector trackballHandler;
  public OverlayList overlayManager;
  public MapViewController mapController;
  public MapMotionController panController;
  public TileRenderer tileRenderer;
  public MapProjection projection;
  public MapZoomAnimation backgroundLayer;
  public TileManager mapConfig;
  public MapInputHandler stateReporter;
  public MapRotator rotationController;
  /**
   * When true, onTouchEvent treats ACTION_MOVE as a drag of its own before the gesture detector
   * sees the event.
   */
  public boolean panWithTouchMove = true;
  public String appName;
  /**
   * Count of visible geo-anchored children from the last layoutChildren pass; onDraw re-lays them
   * only when this is above zero.
   */
  public int overlayChildCount;
  public MapLogoOverlay mapLibrary;
  /**
   * Set when a move starts a drag in onTouchEvent; cleared on the next ACTION_DOWN or after the
   * event that ends the drag.
   */
  public boolean dragging = false;
  /**
   * Offscreen render target, reused across frames while its size matches the canvas and recycled
   * once no overlay is active.
   */
  public Bitmap offscreenBitmap = null;
  public Canvas offscreenCanvas = null;
  /**
   * Loaded by whichever of updateBlankTile or setBlankTileImage runs first, because both keep a
   * bitmap that is already present.
   */
  public Bitmap blankTileBitmap = null;
  /**
   * Reused by onDraw for the canvas clip, so no Rect is allocated per frame.
   */
  public final Rect clipRect = new Rect();

  // Touches AppSettings so that its static state is loaded with this class.
  static { int i = AppSettings.value; }

  public String ncpClientId = null;

  /**
   * Integer division picks the center pixel; for a 481 x 321 view only (240, 160) matches.
   */
  public boolean isCenter(int x, int y) {
    return (x == getWidth() / 2) && (y == getHeight() / 2);
  }

  /**
   * Returns false with nothing changed when the projection rejects the factor. Otherwise it scales
   * the blank tile, lets the controller zoom to its maximum, resizes the projection, updates
   * controller bounds, notifies overlays of the current size and resets the view, in that order.
   */
  public boolean zoomByFactor(float factor)
  {
    if (!this.projection.isScaleAllowed(factor)) {
      return false;
    }
    this.tileRenderer.scaleBlankTile(this.blankTileBitmap, factor);

    this.mapController.zoomToMaxIfPossible();
    this.projection.setSize(getWidth(), getHeight());
    this.mapController.onBoundsChanged();
    this.overlayManager.notifyMapChanged(getWidth(), getHeight());
    this.mapController.resetView();
    return true;
  }

  public NMapView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs);
  }

  public NMapView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public NMapView(Context context)
  {
    super(context);
    init(context, null);
  }

  /**
   * overlayManager stays null until setup creates it. When the context is an NMapActivity, the
   * view registers itself with that activity.
   */
  public final void init(Context context, AttributeSet attrs) {
    this.overlayManager = null;
    setWillNotDraw(false);

    if ((context instanceof NMapActivity))
    {
      NMapActivity activity = (NMapActivity)context;
      activity.attachMapView(this);
    }
  }

  public void computeScroll()
  {
    // When the gesture controller reports that it handled the scroll step, the default ViewGroup
    // handling is skipped.
    if (this.gestureDetector.computeScroll())
      return;
    super.computeScroll();
  }

  public final void forwardRotationTouch(MotionEvent event)
  {
    if (this.autoRotateEnabled)
      this.rotationController.unrotateEvent(event);
  }

  /**
   * Positions each visible child from its LayoutParams. Under auto-rotate with a View parent,
   * refWidth and refHeight take the parent's size. On a changed layout the controller gets padded
   * bounds that center a parent-sized area inside this view: a 1000 x 1000 view in a 600 x 800
   * parent yields offsets (200, 100).
   */
  public final void layoutChildren(boolean changed, int left, int top, int right, int bottom)
  {
    int count = getChildCount();

    this.overlayChildCount = 0;
    Point geoPosition = new Point();

    int width = super.getWidth();
    int height = super.getHeight();
    int refWidth = 0;
    int refHeight = 0;

    if (isAutoRotate()) {
      ViewParent parent = getParent();
      if ((parent != null) && ((parent instanceof View))) {
        View parentView = (View)parent;
        refWidth = parentView.getWidth();
        refHeight = parentView.getHeight();

        if (changed) {
          this.rotationController.reapplyAngle();
          this.mapController.setPaddedBounds((width - refWidth) / 2, (height - refHeight) / 2, refWidth, refHeight);
        }
      }

    }

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      // Gone children are neither laid out nor counted.
      if (child.getVisibility() != View.GONE)
      {
        NMapView.LayoutParams lp = (NMapView.LayoutParams)child.getLayoutParams();
        // positionMode 0 anchors the child at a projected geoPoint plus its offsets; any other
        // mode uses the offsets as absolute positions.
        boolean isOverlay = lp.positionMode == 0;

        if (isOverlay)
        {
          this.overlayChildCount += 1;
          this.projection.toPixels(lp.geoPoint, geoPosition, true);
          geoPosition.x += lp.offsetX;
          geoPosition.y += lp.offsetY;
        } else {
          geoPosition.x = lp.offsetX;
          geoPosition.y = lp.offsetY;
        }

        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        int childLeft = geoPosition.x;
        int childTop = geoPosition.y;

        int gravity = lp.gravity;
        // For geo-anchored children, gravity aligns the child to its anchor; for the others, it
        // aligns the child within the view. For example, a 41 px wide child anchored at x = 100
        // with RIGHT gets left 100 - 40 = 60, so its last column is 100. TOP and LEFT keep the
        // offset position.
        int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        switch (horizontalGravity)
        {
        case Gravity.CENTER_HORIZONTAL:
          childLeft = isOverlay ? childLeft - childWidth / 2 : (width - childWidth) / 2;
          break;
        case Gravity.RIGHT:
          childLeft = isOverlay ? childLeft - (childWidth - 1) : width - 1 - childWidth;
          break;
        }

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK)
        {
        case Gravity.CENTER_VERTICAL:
          childTop = isOverlay ? childTop - childHeight / 2 : (height - childHeight) / 2;
          break;
        case Gravity.BOTTOM:
          childTop = isOverlay ? childTop - (childHeight - 1) : height - 1 - childHeight;
        }

        // With a reference size, non-anchored children with edge gravity are shifted by half the
        // size difference so they line up with the parent's edges. With a 1000 px wide view in a
        // 600 px parent, a RIGHT child moves 200 px left and a LEFT child moves 200 px right;
        // centered children need no shift.
        if ((refWidth > 0) && (refHeight > 0)) {
          switch (horizontalGravity) {
          case Gravity.RIGHT:
            if (isOverlay) {
              break;
            }
            childLeft += (refWidth - width) / 2;
            break;
          case Gravity.LEFT:
            if (isOverlay) {
              break;
            }
            childLeft += (width - refWidth) / 2;
          }

          switch (gravity & Gravity.VERTICAL_GRAVITY_MASK)
          {
          case Gravity.BOTTOM:
            if (isOverlay) {
              break;
            }
            childTop += (refHeight - height) / 2;
            break;
          case Gravity.TOP:
            if (isOverlay) {
              break;
            }
            childTop += (height - refHeight) / 2;
          }

          // When built-in app control is on and mapLibrary.isUnavailable returns true for this top
          // and gravity, the child is moved to the bottom edge plus mapLibrary's computed offset.
          // Here the offset uses the reference size, shifted into the parent's area; the branch
          // below uses the view's own size.
          if ((this.builtInAppControl) && (this.mapLibrary.isUnavailable(childTop, gravity))) {
            childTop = height - 1 - childHeight + this.mapLibrary.computeBottomOffset(refWidth, refHeight, childWidth, childHeight) + (refHeight - height) / 2;
          }

        }
        else if ((this.builtInAppControl) && (this.mapLibrary.isUnavailable(childTop, gravity))) {
          childTop = height - 1 - childHeight + this.mapLibrary.computeBottomOffset(width, height, childWidth, childHeight);
        }

        // Padding is added after all gravity and reference adjustments, so it applies equally to
        // every mode.
        childLeft += super.getPaddingLeft();
        childTop += super.getPaddingTop();

        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
      }
    }
  }

  public float getRoateAngle() {
    // Reports 0 whenever auto-rotate is off, whatever angle the rotator still holds.
    if (this.autoRotateEnabled) {
      return this.rotationController.getAngle();
    }
    return 0.0F;
  }

  /**
   * Tiles are drawn only when there is no zoom animation or it reports done at currentTime; while
   * it runs, its drawFrame paints instead. The result is true when the zoom animation, any overlay
   * or the pan animation wants another frame, and in that case invalidate has already been
   * requested.
   */
  public final boolean drawLayers(Canvas canvas, long currentTime)
  {
    boolean dirty = this.backgroundLayer == null;
    if (this.backgroundLayer != null)
      dirty = this.backgroundLayer.isDone(currentTime);

    if (dirty) {
      this.tileRenderer.draw(canvas);
    }

    boolean invalidated = false;

    if (this.backgroundLayer != null)
    {
      invalidated = this.backgroundLayer.drawFrame(canvas, this, currentTime);
    }

    invalidated |= this.overlayManager.drawOverlays(canvas, this, currentTime);
    if (this.panController != null)
      invalidated |= this.panController.stepAnimation(currentTime);
    if (invalidated)
      invalidate();
    return invalidated;
  }

  public void refreshMapLibrary() {
    this.mapLibrary.loadLogos();
  }

  public ViewGroup.LayoutParams generateDefaultLayoutParams()
  {
    return createDefaultLayoutParams();
  }

  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
  {
    return new LayoutParams(getContext(), attrs);
  }

  public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
  {
    return convertLayoutParams(p);
  }

  public boolean checkLayoutParams(ViewGroup.LayoutParams p)
  {
    return p instanceof LayoutParams;
  }

  /**
   * Children are measured first. A zero measured width or height from the previous pass, as on the
   * first pass, falls back to the display size, and resolveSize then fits each value to its spec.
   */
  public final void measureSelf(int widthMeasureSpec, int heightMeasureSpec) {
    measureChildren(widthMeasureSpec, heightMeasureSpec);

    int maxWidth = super.getMeasuredWidth();
    int maxHeight = super.getMeasuredHeight();

    if ((maxWidth == 0) || (maxHeight == 0)) {
      WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      if (maxWidth == 0) {
        maxWidth = display.getWidth();
      }
      if (maxHeight == 0) {
        maxHeight = display.getHeight();
      }
    }

    setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
  }

  /**
   * The rotator's drawFrame may ask for another frame, but invalidate is called only when
   * drawLayers has not already done so. Logos are drawn after canvas.restore, outside the
   * rotation.
   */
  public final void drawMap(Canvas canvas) {
    long currentTime = getDrawingTime();

    boolean invalidated = false;
    if (this.autoRotateEnabled)
    {
      invalidated = this.rotationController.drawFrame(canvas, this, currentTime);

      // Rotation applies to the map layers and is restored before the logos, so logos stay
      // upright.
      canvas.save();
      this.rotationController.applyToCanvas(canvas);
    }

    boolean tileChanged = drawLayers(canvas, currentTime);
    if (this.autoRotateEnabled) {
      canvas.restore();

      if ((invalidated) && (!tileChanged)) {
        invalidate();
      }
    }
    this.mapLibrary.drawLogos(canvas);
  }

  /**
   * Returns null, which makes onDraw draw directly, when TouchCompat says the canvas is not
   * hardware-rendered, or when no overlay is active (that case also frees the old bitmap).
   * Otherwise a canvas-sized bitmap is reused, or recreated when its size differs. Allocation uses
   * TileImage.defaultConfig, or RGB_565 under auto-rotate.
   */
  public final Bitmap prepareOffscreenBitmap(Canvas canvas)
  {
    if (!TouchCompat.getInstance().usesHardwareRendering(canvas)) {
      return null;
    }

    if (!this.overlayManager.hasActiveOverlay()) {
      if (this.offscreenBitmap != null) {
        this.offscreenBitmap.recycle();
        this.offscreenBitmap = null;
      }
      this.offscreenCanvas = null;
      return null;
    }

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    if ((this.offscreenBitmap == null) || (this.offscreenBitmap.getWidth() != width) || (this.offscreenBitmap.getHeight() != height))
    {
      if (this.offscreenBitmap != null) {
        this.offscreenBitmap.recycle();
        this.offscreenBitmap = null;
      }

      Bitmap.Config preferredConfig = TileImage.defaultConfig;
      if (isAutoRotate())
      {
        preferredConfig = Bitmap.Config.RGB_565;
      }

      try
      {
        this.offscreenBitmap = Bitmap.createBitmap(width, height, preferredConfig);
      } catch (OutOfMemoryError oom) {
        oom.printStackTrace();

        // The second attempt with RGB_565 happens only after OutOfMemoryError and only when the
        // first config was not already RGB_565; if both attempts fail, the method returns null.
        if (preferredConfig != Bitmap.Config.RGB_565)
          try {
            this.offscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
          }
          catch (OutOfMemoryError e) {
            e.printStackTrace();
          }
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      if (this.offscreenBitmap != null) {
        this.offscreenCanvas = new Canvas(this.offscreenBitmap);
      }

    }

    return this.offscreenBitmap;
  }

  /**
   * Moves only the geo-anchored children to their current projected positions, so they follow the
   * map between layout passes. Unlike layoutChildren, it rotates the anchor under auto-rotate and
   * skips the reference-size and logo adjustments.
   */
  public final void layoutOverlays()
  {
    int count = getChildCount();

    Point geoPosition = new Point();

    int width = super.getWidth();
    int height = super.getHeight();

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != View.GONE)
      {
        NMapView.LayoutParams lp = (NMapView.LayoutParams)child.getLayoutParams();

        boolean isOverlay = lp.positionMode == 0;

        if (isOverlay) {
          this.projection.toPixels(lp.geoPoint, geoPosition, true);

          if (isAutoRotate()) {
            applyRotationOffset(geoPosition);
          }

          geoPosition.x += lp.offsetX;
          geoPosition.y += lp.offsetY;

          int childWidth = child.getMeasuredWidth();
          int childHeight = child.getMeasuredHeight();

          int childLeft = geoPosition.x;
          int childTop = geoPosition.y;

          int gravity = lp.gravity;
          int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
          switch (horizontalGravity)
          {
          case Gravity.CENTER_HORIZONTAL:
            childLeft = isOverlay ? childLeft - childWidth / 2 : (width - childWidth) / 2;
            break;
          case Gravity.RIGHT:
            childLeft = isOverlay ? childLeft - (childWidth - 1) : width - 1 - childWidth;
            break;
          }

          switch (gravity & Gravity.VERTICAL_GRAVITY_MASK)
          {
          case Gravity.CENTER_VERTICAL:
            childTop = isOverlay ? childTop - childHeight / 2 : (height - childHeight) / 2;
            break;
          case Gravity.BOTTOM:
            childTop = isOverlay ? childTop - (childHeight - 1) : height - 1 - childHeight;
          }

          childLeft += super.getPaddingLeft();
          childTop += super.getPaddingTop();

          child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
      }
    }
  }

  public String getAppName() {
    return this.appName;
  }
  public GestureController getMapGestureDetector() {
    return this.gestureDetector;
  }

  public MapViewController getMapController()
  {
    return this.mapController;
  }

  public MapProjection getMapProjection() {
    return this.projection;
  }

  public MapInputHandler getMapStateReporter() {
    return this.stateReporter;
  }

  public Rect getClipBounds() {
    return this.mapController.getClipBounds();
  }

  public MapLogoOverlay getMapLibrary() {
    return this.mapLibrary;
  }

  public TileRenderer getMapTileRenderer() {
    return this.tileRenderer;
  }

  public ZoomController getMapZoomController() {
    return this.zoomController;
  }

  public String getNcpClientId()
  {
    return this.ncpClientId;
  }

  public final List<Overlay> getOverlays() {
    return this.overlayManager.getOverlays();
  }

  public boolean getPanWithTouchMoveEvent()
  {
    return this.panWithTouchMove;
  }

  public void addLogoView()
  {
    // The launch button is added only when app control is on, and the getParent check keeps it
    // from being added twice.
    if (this.builtInAppControl) {
      View logoView = this.mapLibrary.getLaunchButton();
      if (logoView.getParent() == null) {
        addView(logoView);
      }

    }

  }

  public void startMapController()
  {
    this.mapController.addRedrawListener();
  }

  public void addZoomControls(boolean show)
  {
    // Does nothing unless built-in zoom controls were enabled; the view is attached once and then
    // shown or hidden.
    if (!this.builtInZoomControls)
      return;
    View zoomView = this.zoomController.getZoomControlsView(null);
    if (zoomView.getParent() == null) {
      addView(zoomView);
    }
    this.zoomController.showZoomControls(show);
  }

  public void stopMapController()
  {
    this.mapController.removeRedrawListener();
  }

  public void onDraw(Canvas canvas)
  {
    // Without auto-rotate, drawing stops early when the canvas clip misses the controller's clip
    // bounds; with auto-rotate this test is not applied.
    if (!this.autoRotateEnabled)
    {
      canvas.getClipBounds(this.clipRect);
      if (!Rect.intersects(this.mapController.getClipBounds(), this.clipRect))
      {
        return;
      }
    }

    this.mapController.syncTileVersion();

    boolean offscreenRender = false;

    // A non-null bitmap together with its canvas means the map is rendered offscreen and then
    // copied to the real canvas at the origin; otherwise the map is drawn directly.
    Bitmap offscreenTarget = prepareOffscreenBitmap(canvas);

    if ((offscreenTarget != null) && (this.offscreenCanvas != null)) {
      drawMap(this.offscreenCanvas);
      canvas.drawBitmap(offscreenTarget, 0.0F, 0.0F, null);
      offscreenRender = true;
    }

    if (!offscreenRender) {
      drawMap(canvas);
    }

    // Runs after drawing, so geo-anchored children match the projection that was just drawn.
    if (this.overlayChildCount > 0)
      layoutOverlays();
  }

  public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
  {
    // Losing focus clears any key-driven motion in the pan controller, so no motion stays active
    // without key input.
    if ((!gainFocus) && (this.panController != null)) {
      this.panController.resetKeyMotion();
    }
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Overlays get the key first, then the map controller, and only then the default handling.
    if (this.overlayManager.dispatchKeyDown(keyCode, event, this))
    {
      return true;
    }if (this.mapController.onKeyDown(this, keyCode, event))
    {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if (this.overlayManager.dispatchKeyUp(keyCode, event, this))
    {
      return true;
    }if (this.mapController.onKeyUp(this, keyCode, event))
    {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  public void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Logos are laid out before the children because layoutChildren queries mapLibrary when
    // placing them.
    this.mapLibrary.layoutLogos();
    layoutChildren(changed, left, top, right, bottom);
  }

  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    measureSelf(widthMeasureSpec, heightMeasureSpec);
    // Each measure pass also stops any running controller animation.
    this.mapController.stopAnimation();
  }

  public void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    // The controller and tile renderer are resized only when the projection's size differs.
    // Overlays are always notified.
    if (this.projection.sizeChanged(w, h))
    {
      this.mapController.setSize(w, h);

      this.tileRenderer.onViewChanged(w, h);
    }

    this.overlayManager.notifyMapChanged(w, h);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    // Returning false lets the parent handle events while this view is disabled or not clickable.
    if ((!isEnabled()) || (!isClickable()))
    {
      return false;
    }

    // The zoom controls, then the overlays, get the event in turn; the first to consume it ends
    // handling. Under auto-rotate, the event is unrotated before the overlays see it.
    if (this.zoomController.handleTouch(event)) {
      return true;
    }

    if (this.autoRotateEnabled) {
      forwardRotationTouch(event);
    }

    if (this.overlayManager.dispatchTouch(event, this))
    {
      return true;
    }

    if (this.panWithTouchMove) {
      int action = event.getAction();
      switch (action)
      {
      case MotionEvent.ACTION_DOWN:
        this.dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // A move with no touch-down recorded in the controller starts a drag: the controller
        // receives a touch-down and listeners are told. Later moves pan while dragging is set, and
        // an up or cancel during a drag ends it and returns true, so the gesture detector never
        // sees a drag's moves or its final up.
        if (!this.mapController.hasTouchDown())
        {
          this.dragging = true;

          this.mapController.onTouchDown(event);

          this.stateReporter.dispatchTouchDown(event);
          return true;
        }

        if (this.dragging)
        {
          this.mapController.onTouchMove(event);
          return true; } break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        if (this.dragging)
        {
          this.mapController.onTouchCancel(event);

          this.stateReporter.dispatchTouchUp(event);
        }
        break;
      }

      if (this.dragging) {
        this.dragging = false;
        return true;
      }
    }

    // Events that reach this point feed the gesture detector; an up or cancel also ends the
    // controller's touch and reports touch-up. Any event reaching this point returns true.
    this.gestureDetector.dispatchTouchEvent(event);

    switch (event.getAction())
    {
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      this.mapController.onTouchCancel(event);

      this.stateReporter.dispatchTouchUp(event);
      break;
    }

    return true;
  }

  public boolean onTrackballEvent(MotionEvent event)
  {
    if (this.overlayManager.dispatchCenterEvent(event, this))
    {
      return true;
    }

    // A trackball drag pans by 40 px per unit of relative motion, so x = 0.5 scrolls 20 px. A
    // single tap is delivered to overlays at the view center. Unless the overlays consumed the
    // event, false is returned.
    this.trackballHandler.onTouchEvent(event);
    if (this.trackballHandler.isDragging()) {
      int distanceX = (int)(event.getX() * 40.0F);
      int distanceY = (int)(event.getY() * 40.0F);
      this.panController.scrollByIfIdle(distanceX, distanceY);
    }
    else if (this.trackballHandler.isSingleTap())
    {
      int x = getWidth() / 2;
      int y = getHeight() / 2;
      this.overlayManager.dispatchTap(x, y, this);
    }

    return false;
  }

  public void onWindowFocusChanged(boolean hasWindowFocus)
  {
    if ((!hasWindowFocus) && (this.panController != null)) {
      this.panController.resetKeyMotion();
    }
    super.onWindowFocusChanged(hasWindowFocus);
  }

  public void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
  }

  /**
   * This and the following rotation helpers forward to rotationController only while auto-rotate
   * is on, and otherwise leave their argument untouched.
   */
  public void rotateAroundPoint(NGPoint point, boolean flipY)
  {
    if (this.autoRotateEnabled)
      this.rotationController.rotateGeoPoint(point, flipY);
  }

  public void rotateToPoints(int[] points, boolean flipY)
  {
    if (this.autoRotateEnabled)
      this.rotationController.rotateIntPair(points, flipY);
  }

  public void rotateTowards(Point target)
  {
    if (this.autoRotateEnabled)
      this.rotationController.rotatePoint(target);
  }

  public void setRotationPivot(Point pivot)
  {
    if (this.autoRotateEnabled)
      this.rotationController.unrotatePoint(pivot);
  }

  public void applyRotationOffset(Point position)
  {
    if (this.autoRotateEnabled)
      this.rotationController.rotatePointAroundCenter(position);
  }

  /**
   * Clears the flag without resetting the rotator's angle, then asks the parent to lay out again,
   * which leaves layoutChildren without a reference size.
   */
  public void disableAutoRotate()
  {
    this.autoRotateEnabled = false;

    ViewParent parent = getParent();
    if ((parent != null) && ((parent instanceof View)))
      ((View)parent).requestLayout();
  }

  public NMapView.LayoutParams convertLayoutParams(ViewGroup.LayoutParams p)
  {
    return new LayoutParams(p);
  }

  public LayoutParams createDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  public boolean isAutoRotate()
  {
    return this.autoRotateEnabled;
  }

  public void notifyMapEvent(StatusInfo status)
  {
    this.stateReporter.notifyStatusChanged(status);
  }

  public void setAppName(String name)
  {
    this.appName = name;
  }

  /**
   * Does nothing when the state already matches or when the rotator reports north alignment.
   * Enabling, or disabling with immediate set, stores the flag and snaps the angle to 0. Disabling
   * without immediate only animates back to 0 and leaves the flag set here.
   */
  public void setAutoRotateEnabled(boolean enabled, boolean immediate)
  {
    if (this.autoRotateEnabled == enabled)
    {
      return;
    }

    if (this.rotationController.isNorthAligned())
    {
      return;
    }

    if ((enabled) || (immediate)) {
      this.autoRotateEnabled = enabled;
      this.rotationController.setRotation(0.0F);
    } else {
      this.rotationController.animateRotation(0.0F, true);
    }
  }

  public void setBackgroundColor(int color)
  {
    this.backgroundLayer.setBackgroundColor(color);
  }

  public void updateBlankTile() {
    if (this.blankTileBitmap == null) {
      // Falls back to mapLibrary's bitmap; the renderer is updated only when a bitmap is
      // available.
      this.blankTileBitmap = this.mapLibrary.loadBlankBitmap();
    }

    if (this.blankTileBitmap != null)
      this.tileRenderer.setBlankTile(this.blankTileBitmap);
  }

  /**
   * The resource is decoded only when no blank tile is loaded yet, so later calls with a different
   * resId keep the first image.
   */
  public void setBlankTileImage(int resId) {
    if (this.blankTileBitmap == null) {
      Resources resources = getContext().getResources();
      this.blankTileBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    if (this.blankTileBitmap != null)
      this.tileRenderer.setBlankTile(this.blankTileBitmap);
  }

  public void setBuiltInAppControl(boolean enabled)
  {
    this.builtInAppControl = enabled;
  }

  /**
   * Showing attaches the zoom view if it is detached but leaves it hidden; hiding detaches it. The
   * flag addZoomControls checks is stored last.
   */
  public void setBuiltInZoomControls(boolean show, NMapView.LayoutParams lp) {
    View zoomView = this.zoomController.getZoomControlsView(lp);
    ViewParent parent = zoomView.getParent();
    if (show) {
      if (parent == null) {
        addView(zoomView);
      }

      this.zoomController.showZoomControls(false);
    }
    else if (parent != null) {
      removeView(zoomView);
    }

    this.builtInZoomControls = show;
  }

  public void setClipBounds(int left, int top, int right, int bottom)
  {
    this.mapController.setClipBounds(left, top, right, bottom);
  }

  public void setLogoImageOffset(int offsetX, int offsetY)
  {
    this.mapLibrary.setLogoOffset(offsetX, offsetY);
  }

  public void setNcpClientId(String clientId)
  {
    this.ncpClientId = clientId;
  }

  /**
   * Both overloads register with stateReporter; the listener type decides which slot it fills.
   */
  public void setOnMapStateChangeListener(MapStateListener listener)
  {
    this.stateReporter.setListener(listener);
  }

  public void setOnMapStateChangeListener(MapViewListener listener)
  {
    this.stateReporter.setStateListener(listener);
  }

  public void setOnMapViewDelegate(MapViewDelegate delegate)
  {
    this.stateReporter.setInterceptor(delegate);
  }

  public void setOnMapViewTouchEventListener(MapViewTouchListener listener)
  {
    this.stateReporter.setTouchListener(listener);
  }

  public void setPanWithTouchMoveEvent(boolean enabled)
  {
    this.panWithTouchMove = enabled;
  }

  public void setRotateAngle(float angle)
  {
    if (this.autoRotateEnabled) {
      // Ignored when auto-rotate is off, or while the controller reports an ongoing interaction.
      if (this.mapController.isInteracting()) {
        return;
      }
      this.rotationController.setRotation(angle);
    }
  }

  /**
   * Builds the component graph around config, and each constructor receives components built
   * before it. The renderer and projection come before the controller, the pan handler and zoom
   * animation are taken from the controller, the rotator and zoom controller wrap it, and the
   * overlay list exists before the gesture controller. Calling setup again replaces every
   * component it builds.
   */
  public void setup(TileManager config)
  {
    this.mapConfig = config;
    this.tileRenderer = new TileRenderer(this);
    this.mapConfig.setOverlay(this.tileRenderer);
    this.tileRenderer.setMapModel(this.mapConfig);

    this.projection = new MapProjection(this.mapConfig);
    this.tileRenderer.setProjector(this.projection);

    this.stateReporter = new MapInputHandler(this, this.mapConfig);

    this.mapController = new MapViewController(this, this.mapConfig, this.tileRenderer, this.projection, this.stateReporter);

    this.panController = this.mapController.getGestureHandler();

    this.backgroundLayer = this.mapController.getZoomAnimation();
    this.rotationController = new MapRotator(this, this.mapController);
    this.zoomController = new ZoomController(this, this.mapController);

    this.mapController.setZoomController(this.zoomController);

    this.overlayManager = new OverlayList();

    this.gestureDetector = new GestureController(this, this.mapController, this.stateReporter, this.overlayManager);

    // The trackball detector is driven by the zoom controller's handler, so setup must create the
    // zoom controller before this line.
    this.trackballHandler = new LongPressDetector(this.zoomController.getHandler());

    this.mapLibrary = new MapLogoOverlay(this);
  }

  public static abstract interface MapStateListener
  {
    public abstract void onCenterChanged(NMapView paramNMapView, NGeoPoint paramNGeoPoint);

    public abstract void onAnimationEnd(NMapView paramNMapView, int paramInt1, int paramInt2);

    public abstract void onZoomLevelChanged(NMapView paramNMapView, int paramInt);

    public abstract void onMapInitialized(NMapView paramNMapView);

    public abstract void onStatusChanged(NMapView paramNMapView, StatusInfo paramStatusInfo);
  }

  public static abstract interface MapViewListener
  {
    public abstract void onMapCreated(NMapView paramNMapView);

    public abstract void onMapDestroyed(NMapView paramNMapView);

    public abstract void onMapResized(NMapView paramNMapView);
  }

  public static abstract interface MapViewTouchListener
  {
    public abstract void onTouchUp(NMapView paramNMapView, MotionEvent paramMotionEvent);

    public abstract void onMapIdle(NMapView paramNMapView);

    public abstract void onTouchDown(NMapView paramNMapView, MotionEvent paramMotionEvent);

    public abstract void onTouchDrag(NMapView paramNMapView, MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2);

    public abstract void onLongPress(NMapView paramNMapView, MotionEvent paramMotionEvent);

    public abstract void onDoubleTap(NMapView paramNMapView, MotionEvent paramMotionEvent);
  }

  public static abstract interface MapViewDelegate
  {
    public abstract boolean canHandle();
  }

  /**
   * positionMode 0 anchors the child at geoPoint. Every constructor here sets mode 1 with CENTER
   * gravity unless another gravity is given, so geo anchoring needs positionMode and geoPoint set
   * after construction.
   */
  public static class LayoutParams extends ViewGroup.LayoutParams
  {
    public int gravity;
    public int offsetX;
    public int offsetY;
    public int positionMode;
    public NGeoPoint geoPoint;

    public LayoutParams(ViewGroup.LayoutParams source)
    {
      // The width and height come from source; offsets and gravity are reset instead of copied.
      super(source);
      this.positionMode = 1;
      this.offsetX = 0;
      this.offsetY = 0;
      this.gravity = Gravity.CENTER;
    }

    public LayoutParams(Context context, AttributeSet attrs)
    {
      super(context, attrs);
      this.positionMode = 1;
      this.gravity = Gravity.CENTER;
    }

    public LayoutParams(int width, int height) {
      this(width, height, 0, 0, Gravity.CENTER);
    }

    public LayoutParams(int width, int height, int gravity) {
      this(width, height, 0, 0, gravity);
    }

    public LayoutParams(int width, int height, int offsetX, int offsetY, int gravity)
    {
      super(width, height);
      this.positionMode = 1;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.gravity = gravity;
    }
  }
}
