/*
 * The manager in this package implements it and passes itself to each PoiDataOverlay it creates.
 */
package app.overlay.poi;

/**
 * The host of the POI overlays: closes what they opened, or redraws after an item changed.
 */
public interface DismissListener {
    void onDismiss();

    void onRefresh();
}
