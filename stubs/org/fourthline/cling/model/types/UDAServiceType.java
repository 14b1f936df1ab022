/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.model.types;

/**
 * A service type of the UPnP forum, such as ContentDirectory, in any version.
 */
public class UDAServiceType {
    private static final String PREFIX = "urn:schemas-upnp-org:service:";
    private final String type;

    public UDAServiceType(String type) {
        this.type = type;
    }

    /**
     * "urn:schemas-upnp-org:service:ContentDirectory:1" gives ContentDirectory; another URN gives
     * a type that matches no UDAServiceType made from a name.
     */
    public static UDAServiceType valueOf(String urn) {
        String rest = urn.startsWith(PREFIX) ? urn.substring(PREFIX.length()) : urn;
        int colon = rest.indexOf(':');
        return new UDAServiceType(urn.startsWith(PREFIX) && colon > 0 ? rest.substring(0, colon) : urn);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDAServiceType && ((UDAServiceType) o).type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return PREFIX + type + ":1";
    }
}
