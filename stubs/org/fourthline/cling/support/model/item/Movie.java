/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

/**
 * A video.
 */
public class Movie extends Item {

    public Movie(String id, String parentID, String title, String creator, Res... resources) {
        super(id, parentID, title, creator, "object.item.videoItem.movie", resources);
    }
}
