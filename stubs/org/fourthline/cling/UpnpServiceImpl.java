/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/**
 * A UPnP stack: the registry of the devices found and the control point that finds them and
 * calls their actions.
 */
public class UpnpServiceImpl {
    private final Registry registry = new Registry();
    private final ControlPoint controlPoint = new ControlPoint(registry);

    public Registry getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public void shutdown() {
        controlPoint.shutdown();
    }
}
