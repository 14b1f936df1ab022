/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.model.meta;

import java.net.URI;
import java.net.URL;

/**
 * The fields of a device description.
 */
public class DeviceDetails {
    private final String friendlyName;
    private final URL baseURL;
    private final String upc;
    private final URI presentationURI;

    public DeviceDetails(String friendlyName, URL baseURL, String upc, URI presentationURI) {
        this.friendlyName = friendlyName;
        this.baseURL = baseURL;
        this.upc = upc;
        this.presentationURI = presentationURI;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public URL getBaseURL() {
        return baseURL;
    }

    public String getUpc() {
        return upc;
    }

    public URI getPresentationURI() {
        return presentationURI;
    }
}
