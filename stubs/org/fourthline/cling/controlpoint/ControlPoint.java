/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Finds devices with an SSDP search and calls their actions. A reply's LOCATION is read as the
 * device description (friendlyName, UDN, UPC, URLBase, presentationURL, services), then each
 * service's SCPD for its actions; the registry hears each step.
 */
public class ControlPoint {
    /** host:port the M-SEARCH goes to; runs and tests point it at this machine. */
    public static final String SSDP_ADDRESS_PROPERTY = "cling.ssdp.address";
    private static final String SSDP_MULTICAST = "239.255.255.250:1900";
    private static final int MX = 3;

    private final Registry registry;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    public void search() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                searchNow();
            }
        });
    }

    /**
     * Takes only a Browse and returns nothing, while Cling's execute takes any ActionCallback and
     * returns a Future.
     */
    public void execute(Browse browse) {
        executor.execute(browse);
    }

    public void shutdown() {
        executor.shutdownNow();
    }

    private void searchNow() {
        String[] target = System.getProperty(SSDP_ADDRESS_PROPERTY, SSDP_MULTICAST).split(":");
        byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_MULTICAST + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX
                + "\r\nST: ssdp:all\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
        Set<String> locations = new HashSet<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(target[0]), Integer.parseInt(target[1])));
            // Only replies within the 3-second MX window are read; unlike Cling, nothing keeps
            // listening afterwards for devices that announce themselves with NOTIFY messages.
            long end = System.currentTimeMillis() + MX * 1000L;
            byte[] buffer = new byte[2048];
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                socket.receive(reply);
                for (String line : new String(reply.getData(), 0, reply.getLength(), StandardCharsets.US_ASCII).split("\r\n")) {
                    final String location = line.regionMatches(true, 0, "LOCATION:", 0, 9) ? line.substring(9).trim() : null;
                    if (location != null && locations.add(location)) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                hydrate(location);
                            }
                        });
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // the search time is over
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void hydrate(String location) {
        URL descriptor;
        try {
            descriptor = new URL(location);
        } catch (IOException e) {
            return;
        }
        RemoteDevice device;
        try {
            Element root = parse(descriptor);
            Element description = child(root, "device");
            String urlBase = text(root, "URLBase");
            URL base = urlBase != null ? new URL(urlBase) : descriptor;
            UDN udn = UDN.valueOf(text(description, "UDN"));
            if (registry.contains(udn.getIdentifierString())) {
                return;
            }
            String presentation = text(description, "presentationURL");
            List<Service> services = new ArrayList<>();
            Element serviceList = child(description, "serviceList");
            for (Node node = serviceList == null ? null : serviceList.getFirstChild(); node != null; node = node.getNextSibling()) {
                if ("service".equals(node.getLocalName())) {
                    Element service = (Element) node;
                    services.add(new Service(UDAServiceType.valueOf(text(service, "serviceType")),
                            new URL(base, text(service, "SCPDURL")), new URL(base, text(service, "controlURL"))));
                }
            }
            device = new RemoteDevice(new DeviceIdentity(udn, descriptor),
                    new DeviceDetails(text(description, "friendlyName"), urlBase != null ? base : null, text(description, "UPC"),
                            presentation != null ? base.toURI().resolve(presentation) : null),
                    services.toArray(new Service[0]));
        } catch (Exception e) {
            registry.discoveryFailed(new RemoteDevice(new DeviceIdentity(null, descriptor),
                    new DeviceDetails(null, null, null, null), new Service[0]), e);
            return;
        }
        registry.discoveryStarted(device);
        try {
            for (Service service : device.getServices()) {
                // Only the action names are read from each SCPD, whereas Cling also reads each
                // action's arguments and the service's state variables.
                NodeList actions = parse(service.getDescriptorURL()).getElementsByTagNameNS("*", "action");
                String[] names = new String[actions.getLength()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = text((Element) actions.item(i), "name");
                }
                service.setActions(names);
            }
        } catch (Exception e) {
            registry.discoveryFailed(device, e);
            return;
        }
        registry.addDevice(device);
    }

    private static Element parse(URL url) throws Exception {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try (InputStream in = connection.getInputStream()) {
            return factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    private static Element child(Element element, String localName) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    public static String text(Element element, String localName) {
        Element child = child(element, localName);
        return child == null ? null : child.getTextContent().trim();
    }
}
