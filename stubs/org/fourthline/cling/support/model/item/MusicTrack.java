/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;

/**
 * A song, with the album it belongs to.
 */
public class MusicTrack extends Item {
    public static final String CLASS = "object.item.audioItem.musicTrack";
    private final String album;

    public MusicTrack(String id, String parentID, String title, String creator, String album, PersonWithRole artist, Res... resources) {
        super(id, parentID, title, creator, CLASS, resources);
        this.album = album;
    }

    public String getAlbum() {
        return album;
    }
}
