/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.model;

/**
 * Time formats of the UPnP model.
 */
public class ModelUtil {

    /**
     * A length in milliseconds as H:MM:SS, as MediaResourceDao hands it; 3725000 gives 1:02:05.
     */
    public static String toTimeString(long millis) {
        long seconds = millis / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
