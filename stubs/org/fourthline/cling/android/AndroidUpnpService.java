/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/**
 * What AndroidUpnpServiceImpl's binder offers its clients.
 */
public interface AndroidUpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();
}
