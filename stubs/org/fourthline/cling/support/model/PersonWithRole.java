/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.support.model;

/**
 * A person named in an item, such as its artist.
 */
public class PersonWithRole {
    private final String name;

    public PersonWithRole(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
