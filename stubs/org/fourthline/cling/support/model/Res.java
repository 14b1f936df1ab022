/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.support.model;

import java.net.URI;

/**
 * A resource of an object: the URL it is fetched from, with its MIME type, size in bytes and
 * duration; the import URI says where the file itself lies.
 */
public class Res {
    private final String mimeType;
    private final Long size;
    private final String duration;
    private final String value;
    private URI importUri;

    public Res(String mimeType, Long size, String duration, Long bitrate, String value) {
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
        this.value = value;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public String getValue() {
        return value;
    }

    public URI getImportUri() {
        return importUri;
    }

    public void setImportUri(URI importUri) {
        this.importUri = importUri;
    }
}
