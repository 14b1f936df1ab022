/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.model.meta;

/**
 * A device this phone offers itself.
 */
public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceDetails details, Service[] services) {
        super(identity, details, services);
    }
}
