/*
 * Reports whether the device runs Android Honeycomb or a later release.
 */
package cz.dratemex.laradio.util;

import android.os.Build;

public class UIUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
