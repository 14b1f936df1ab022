/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.UDN;

import java.net.URL;

/**
 * A device's unique name and the URL of its description.
 */
public class DeviceIdentity {
    private final UDN udn;
    private final URL descriptorURL;

    public DeviceIdentity(UDN udn, URL descriptorURL) {
        this.udn = udn;
        this.descriptorURL = descriptorURL;
    }

    public UDN getUdn() {
        return udn;
    }

    public URL getDescriptorURL() {
        return descriptorURL;
    }

    @Override
    public String toString() {
        return "UDN: " + udn + ", Descriptor: " + descriptorURL;
    }
}
