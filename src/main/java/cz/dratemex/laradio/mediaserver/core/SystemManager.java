package cz.dratemex.laradio.mediaserver.core;

import cz.dratemex.laradio.mediaserver.service.ISystemService;
import cz.dratemex.laradio.mediaserver.service.UpnpService;

import java.util.ArrayList;
import java.util.Collection;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDAServiceType;

/**
 * Holds the services the main screen binds, and answers which renderers the UPnP search found.
 */
public class SystemManager {
    private static SystemManager instance;
    private UpnpService upnpService;
    private ISystemService systemService;

    public static synchronized SystemManager getInstance() {
        if (instance == null) {
            instance = new SystemManager();
        }
        return instance;
    }

    public void setUpnpService(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public void setSystemService(ISystemService systemService) {
        this.systemService = systemService;
    }

    /**
     * The devices in UpnpService's registry that play media (they have an AVTransport service),
     * or null while UpnpService is not bound.
     */
    public Collection<Device> getDmrDevices() {
        if (upnpService == null) {
            return null;
        }
        Collection<Device> renderers = new ArrayList<>();
        for (Device device : upnpService.getRegistry().getDevices()) {
            if (device.findService(new UDAServiceType("AVTransport")) != null) {
                renderers.add(device);
            }
        }
        return renderers;
    }

    public void destroy() {
        upnpService = null;
        systemService = null;
    }
}
