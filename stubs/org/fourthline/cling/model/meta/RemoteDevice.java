/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.model.meta;

/**
 * A device found on the network, described by the XML at its descriptor URL.
 */
public class RemoteDevice extends Device {

    public RemoteDevice(DeviceIdentity identity, DeviceDetails details, Service[] services) {
        super(identity, details, services);
    }
}
