/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.UDAServiceType;

import java.net.URL;

/**
 * A service of a device: its type, where its actions are listed (SCPD) and where they are
 * called (control URL), and the names of those actions once they are read.
 */
public class Service {
    private final UDAServiceType serviceType;
    private final URL descriptorURL;
    private final URL controlURL;
    private String[] actions;

    public Service(UDAServiceType serviceType, URL descriptorURL, URL controlURL) {
        this.serviceType = serviceType;
        this.descriptorURL = descriptorURL;
        this.controlURL = controlURL;
    }

    public UDAServiceType getServiceType() {
        return serviceType;
    }

    public URL getDescriptorURL() {
        return descriptorURL;
    }

    public URL getControlURL() {
        return controlURL;
    }

    public String[] getActions() {
        return actions;
    }

    public void setActions(String[] actions) {
        this.actions = actions;
    }
}
