/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices found so far, by UDN, and the listeners told about them.
 */
public class Registry {
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(DefaultRegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DefaultRegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<Device> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized boolean contains(String udn) {
        return devices.containsKey(udn);
    }

    public void discoveryStarted(RemoteDevice device) {
        for (DefaultRegistryListener listener : listeners) {
            listener.remoteDeviceDiscoveryStarted(this, device);
        }
    }

    public void discoveryFailed(RemoteDevice device, Exception ex) {
        for (DefaultRegistryListener listener : listeners) {
            listener.remoteDeviceDiscoveryFailed(this, device, ex);
        }
    }

    public void addDevice(RemoteDevice device) {
        synchronized (this) {
            devices.put(device.getIdentity().getUdn().getIdentifierString(), device);
        }
        for (DefaultRegistryListener listener : listeners) {
            listener.remoteDeviceAdded(this, device);
        }
    }
}
