/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;

/**
 * Hears what the registry finds; every call does nothing unless overridden. A remote device that
 * is added is also handed to deviceAdded.
 */
public class DefaultRegistryListener {

    /** The device's description was read; its services are being read next. */
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    /** The device's description or one of its services could not be read. */
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }

    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        deviceAdded(registry, device);
    }

    public void deviceAdded(Registry registry, Device device) {
    }
}
