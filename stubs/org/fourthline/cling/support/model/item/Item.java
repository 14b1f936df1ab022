/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

/**
 * A playable object of a ContentDirectory.
 */
public class Item extends DIDLObject {

    public Item(String id, String parentID, String title, String creator, String upnpClass, Res... resources) {
        super(id, parentID, title, creator, upnpClass, resources);
    }
}
