/*
 * Stand-in for Fabric, the loader of the Crashlytics crash-reporting service (not rebuilt
 * here): with() accepts the kits and starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
