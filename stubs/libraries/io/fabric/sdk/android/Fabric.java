package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (not served by any registry): starting kits does nothing here.
 */
public class Fabric {

    /**
     * Starts no kit; Fabric's with initializes each kit it is given.
     */
    public static void with(Context context, Object... kits) {
    }
}
