/*
 * Stand-in for the devices the app talks to, a LARA Dio network radio and a UPnP media server,
 * for runs and tests on 127.0.0.1 only. A device is not rebuilt here: this answers from what the
 * app's own code writes and reads, and prints each request it gets and what it did.
 *
 *   LARA Dio  UDP 61695  discovery (reply: FF FA FA FF, bytes 9-10 = 3, IPv4 at 15, name at 19)
 *             TCP 61695  51-byte commands (byte 45 command, 46 value), 19-byte reply; HTTP as on 80
 *             TCP 80     POST /data: station names, ten a reply (count at 12, names at 13 + 139 i)
 *             TCP 62000  UPnP MediaRenderer: /MediaRenderer.xml, AVTransport, RenderingControl
 *   server    TCP 62001  UPnP MediaServer: /MediaServer.xml, ContentDirectory Browse
 *   SSDP      UDP 1900   both devices answer M-SEARCH
 *
 * Usage: DeviceStandIn --lara NAME --server NAME [--station NAME]... [--track TITLE]...
 *                      [--ssdp-port N] [--no-port-80]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceStandIn {
    public static final String HOST = "127.0.0.1";
    public static final int LARA_PORT = 61695;
    public static final int RENDERER_PORT = 62000;
    public static final int SERVER_PORT = 62001;
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";

    public final String laraName;
    public final String serverName;
    public final List<String> stations;
    public final List<String> tracks;
    private final int ssdpPort;
    private final boolean port80;

    /** What the LARA was told, as it would play it. */
    public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());
    public volatile int volume = 20;
    /** The renderer's state; null leaves it out of GetSongInfo's reply. */
    public volatile String transportState = "NO_MEDIA_PRESENT";
    public volatile String currentUri;
    public volatile byte[] fetched;

    private final List<Closeable> sockets = new ArrayList<>();

    public DeviceStandIn(String laraName, String serverName, List<String> stations, List<String> tracks, int ssdpPort, boolean port80) {
        this.laraName = laraName;
        this.serverName = serverName;
        this.stations = stations;
        this.tracks = tracks;
        this.ssdpPort = ssdpPort;
        this.port80 = port80;
    }

    public static void main(String[] args) throws Exception {
        String lara = "LARA", server = "Media server";
        List<String> stations = new ArrayList<>(), tracks = new ArrayList<>();
        int ssdp = 1900;
        boolean port80 = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--lara": lara = args[++i]; break;
                case "--server": server = args[++i]; break;
                case "--station": stations.add(args[++i]); break;
                case "--track": tracks.add(args[++i]); break;
                case "--ssdp-port": ssdp = Integer.parseInt(args[++i]); break;
                case "--no-port-80": port80 = false; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        new DeviceStandIn(lara, server, stations, tracks, ssdp, port80).start();
        Thread.currentThread().join();
    }

    public DeviceStandIn start() throws IOException {
        InetAddress host = InetAddress.getByName(HOST);
        final DatagramSocket discovery = new DatagramSocket(new InetSocketAddress(host, LARA_PORT));
        final DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress(host, ssdpPort));
        sockets.add(discovery);
        sockets.add(ssdp);
        loop(new Runnable() {
            public void run() {
                answerDiscovery(discovery);
            }
        });
        loop(new Runnable() {
            public void run() {
                answerSsdp(ssdp);
            }
        });
        listen(LARA_PORT, "lara");
        listen(RENDERER_PORT, "renderer");
        listen(SERVER_PORT, "server");
        if (port80) {
            try {
                listen(80, "lara");
            } catch (IOException e) {
                log("lara", "port 80 is not free (" + e.getMessage() + "); station downloads go to " + LARA_PORT);
            }
        }
        log("stand-in", "ready on " + HOST + ": LARA \"" + laraName + "\" with " + stations.size() + " stations, server \""
                + serverName + "\" with " + tracks.size() + " tracks, SSDP on " + ssdpPort);
        return this;
    }

    public void stop() {
        for (Closeable socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void log(String who, String what) {
        System.out.println("[" + who + "] " + what);
    }

    private void loop(final Runnable once) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (!sockets.isEmpty() && !((DatagramSocket) sockets.get(0)).isClosed()) {
                    once.run();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void listen(int port, final String who) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        sockets.add(server);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        Thread connection = new Thread(new Runnable() {
                            public void run() {
                                serve(socket, who);
                            }
                        });
                        connection.setDaemon(true);
                        connection.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    // ---- LARA discovery and commands -----------------------------------------------------------

    private void answerDiscovery(DatagramSocket socket) {
        try {
            DatagramPacket request = new DatagramPacket(new byte[1024], 1024);
            socket.receive(request);
            byte[] data = request.getData();
            if (request.getLength() < 11 || !header(data)) {
                return;
            }
            byte[] reply = new byte[42];
            System.arraycopy(data, 0, reply, 0, 6);
            reply[9] = 0;
            reply[10] = 3;
            System.arraycopy(InetAddress.getByName(HOST).getAddress(), 0, reply, 15, 4);
            byte[] name = laraName.getBytes("ISO-8859-2");
            System.arraycopy(name, 0, reply, 19, Math.min(name.length, 16));
            socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            log("lara", "discovery from " + request.getSocketAddress() + ": answered \"" + laraName + "\"");
        } catch (IOException ignored) {
        }
    }

    private static boolean header(byte[] data) {
        return (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFA && (data[2] & 0xFF) == 0xFA && (data[3] & 0xFF) == 0xFF;
    }

    private void serve(Socket socket, String who) {
        try (Socket s = socket) {
            PushbackInputStream in = new PushbackInputStream(s.getInputStream());
            int first = in.read();
            if (first < 0) {
                return;
            }
            in.unread(first);
            if (first == 0xFF) {
                byte[] command = new byte[51];
                new DataInputStream(in).readFully(command);
                commands.add(command);
                byte[] reply = new byte[19];
                System.arraycopy(command, 0, reply, 0, 6);
                reply[7] = command[45];
                reply[8] = command[46];
                s.getOutputStream().write(reply);
                log("lara", "command 0x" + Integer.toHexString(command[45] & 0xFF) + " value " + (command[46] & 0xFF) + " answered");
                return;
            }
            answerHttp(in, s.getOutputStream(), who);
        } catch (IOException e) {
            log(who, "connection failed: " + e.getMessage());
        }
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    private void answerHttp(InputStream in, OutputStream out, String who) throws IOException {
        String[] requestLine = line(in).split(" ");
        String soapAction = "";
        int length = 0;
        for (String header; !(header = line(in)).isEmpty(); ) {
            String name = header.substring(0, Math.max(0, header.indexOf(':'))).trim().toLowerCase(Locale.ROOT);
            String value = header.substring(header.indexOf(':') + 1).trim();
            if (name.equals("content-length")) length = Integer.parseInt(value);
            if (name.equals("soapaction")) soapAction = value.replace("\"", "");
        }
        byte[] body = new byte[length];
        new DataInputStream(in).readFully(body);
        String path = requestLine.length > 1 ? requestLine[1] : "/";
        String action = soapAction.substring(soapAction.indexOf('#') + 1);
        log(who, requestLine[0] + " " + path + (action.isEmpty() ? "" : " " + action));
        if (who.equals("lara") && path.equals("/data")) {
            respond(out, 200, "application/octet-stream", stationBatch(body[body.length - 1]));
        } else if (who.equals("renderer")) {
            answerRenderer(out, path, action, new String(body, StandardCharsets.UTF_8));
        } else if (who.equals("server")) {
            answerServer(out, path, action);
        } else {
            respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') line.write(c);
        }
        return line.toString("ISO-8859-1");
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** The request's last byte 6, 12, 13 or 14 asks for stations 0-9, 10-19, 20-29 or 30-39. */
    private byte[] stationBatch(byte which) throws IOException {
        int batch = which == 6 ? 0 : which - 11;
        byte[] reply = new byte[13 + 139 * 10];
        reply[0] = (byte) 0xFF;
        reply[1] = (byte) 0xFA;
        reply[2] = (byte) 0xFA;
        reply[3] = (byte) 0xFF;
        reply[12] = (byte) stations.size();
        int sent = 0;
        for (int i = 0; i < 10 && batch * 10 + i < stations.size(); i++, sent++) {
            byte[] name = stations.get(batch * 10 + i).getBytes("ISO-8859-2");
            System.arraycopy(name, 0, reply, 13 + 139 * i, Math.min(name.length, 12));
        }
        log("lara", "sent stations " + batch * 10 + " to " + (batch * 10 + sent - 1) + " of " + stations.size());
        return reply;
    }

    // ---- UPnP ----------------------------------------------------------------------------------

    private void answerSsdp(DatagramSocket socket) {
        try {
            DatagramPacket request = new DatagramPacket(new byte[2048], 2048);
            socket.receive(request);
            // Any M-SEARCH gets both replies, whatever its ST or MX, each sent at once with ST
            // upnp:rootdevice; a UPnP device answers only search targets it matches, after a
            // random delay of up to MX seconds.
            if (!new String(request.getData(), 0, request.getLength(), StandardCharsets.US_ASCII).startsWith("M-SEARCH")) {
                return;
            }
            for (String location : new String[]{"http://" + HOST + ":" + RENDERER_PORT + "/MediaRenderer.xml",
                    "http://" + HOST + ":" + SERVER_PORT + "/MediaServer.xml"}) {
                String udn = location.contains("Renderer") ? udn(laraName) : udn(serverName);
                byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location
                        + "\r\nSERVER: StandIn/1.0 UPnP/1.0\r\nST: upnp:rootdevice\r\nUSN: " + udn + "::upnp:rootdevice\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            }
            log("ssdp", "M-SEARCH from " + request.getSocketAddress() + ": answered for both devices");
        } catch (IOException ignored) {
        }
    }

    private static String udn(String name) {
        return "uuid:" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    private static String description(String type, String name, String urlBase, String services) {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + (urlBase == null ? "" : "<URLBase>" + urlBase + "</URLBase>")
                + "<device><deviceType>urn:schemas-upnp-org:device:" + type + ":1</deviceType><friendlyName>" + escape(name)
                + "</friendlyName><manufacturer>stand-in</manufacturer><modelName>" + type + "</modelName><UDN>" + udn(name)
                + "</UDN><UPC>000000000000</UPC><presentationURL>/</presentationURL><serviceList>" + services
                + "</serviceList></device></root>";
    }

    private static String service(String type, String id, String scpd, String control) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + id + "</serviceId><SCPDURL>"
                + scpd + "</SCPDURL><controlURL>" + control + "</controlURL><eventSubURL>" + control + "</eventSubURL></service>";
    }

    /**
     * Each action is listed by name only, with no argument list and no serviceStateTable, both of
     * which a UPnP service description carries.
     */
    private static String scpd(String... actions) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList>");
        for (String action : actions) {
            xml.append("<action><name>").append(action).append("</name></action>");
        }
        return xml.append("</actionList></scpd>").toString();
    }

    private static String soap(String service, String action, String result) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + "Response xmlns:u=\""
                + service + "\">" + result + "</u:" + action + "Response></s:Body></s:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String argument(String body, String name) {
        Matcher value = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return value.find() ? value.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : null;
    }

    private static void xml(OutputStream out, String xml) throws IOException {
        respond(out, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private void answerRenderer(OutputStream out, String path, String action, String body) throws IOException {
        if (path.equals("/MediaRenderer.xml")) {
            xml(out, description("MediaRenderer", laraName, null,
                    service(AV_TRANSPORT, "AVTransport", "/MediaRenderer/AVTransport.xml", "/MediaRenderer/AVTransport/control")
                            + service(RENDERING_CONTROL, "RenderingControl", "/MediaRenderer/RenderingControl.xml", "/MediaRenderer/RenderingControl/control")));
        } else if (path.equals("/MediaRenderer/AVTransport.xml")) {
            // A UPnP AVTransport:1 service reports CurrentTransportState through GetTransportInfo,
            // which is not handled here; this stub gives that state only through GetSongInfo.
            xml(out, scpd("SetAVTransportURI", "Play", "Pause", "Stop", "GetSongInfo"));
        } else if (path.equals("/MediaRenderer/RenderingControl.xml")) {
            xml(out, scpd("GetVolume", "SetVolume"));
        } else if (path.equals("/MediaRenderer/AVTransport/control")) {
            // No action here reads InstanceID, Play ignores Speed, and SetAVTransportURI keeps
            // only CurrentURI and drops CurrentURIMetaData.
            switch (action) {
                case "SetAVTransportURI":
                    currentUri = argument(body, "CurrentURI");
                    transportState = "STOPPED";
                    fetch(currentUri);
                    break;
                case "Play": transportState = "PLAYING"; break;
                case "Pause": transportState = "PAUSED_PLAYBACK"; break;
                case "Stop": transportState = "STOPPED"; break;
                case "GetSongInfo":
                    xml(out, soap(AV_TRANSPORT, action, transportState == null ? "" : "<CurrentTransportState>" + transportState + "</CurrentTransportState>"));
                    return;
                default:
                    // An unknown action gets a plain-text 500, whereas UPnP control answers an
                    // error with a SOAP Fault that carries a UPnPError code.
                    respond(out, 500, "text/plain", "invalid action".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            log("renderer", action + ": state " + transportState);
            xml(out, soap(AV_TRANSPORT, action, ""));
        } else if (path.equals("/MediaRenderer/RenderingControl/control") && action.equals("SetVolume")) {
            // SetVolume reads only DesiredVolume and ignores InstanceID and Channel, and GetVolume
            // gives the same volume for any channel, whereas RenderingControl:1 keeps volume per
            // channel.
            volume = Integer.parseInt(argument(body, "DesiredVolume"));
            log("renderer", "volume set to " + volume);
            xml(out, soap(RENDERING_CONTROL, action, ""));
        } else if (path.equals("/MediaRenderer/RenderingControl/control") && action.equals("GetVolume")) {
            xml(out, soap(RENDERING_CONTROL, action, "<CurrentVolume>" + volume + "</CurrentVolume>"));
        } else {
            respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Fetches what SetAVTransportURI named, as a renderer starts to buffer it. */
    private void fetch(final String uri) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try (InputStream in = new URL(uri).openStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    fetched = bytes.toByteArray();
                    log("renderer", "fetched " + fetched.length + " bytes from " + uri);
                } catch (IOException e) {
                    log("renderer", "could not fetch " + uri + ": " + e);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void answerServer(OutputStream out, String path, String action) throws IOException {
        String base = "http://" + HOST + ":" + SERVER_PORT + "/";
        if (path.equals("/MediaServer.xml")) {
            xml(out, description("MediaServer", serverName, base,
                    service(CONTENT_DIRECTORY, "ContentDirectory", "/ContentDirectory.xml", "/ContentDirectory/control")));
        } else if (path.equals("/ContentDirectory.xml")) {
            // GetSystemUpdateID is listed, yet a call to it on the control URL falls through to
            // the 404 branch below, because only Browse is handled there.
            xml(out, scpd("Browse", "GetSystemUpdateID"));
        } else if (path.equals("/ContentDirectory/control") && action.equals("Browse")) {
            StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                    + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
            // Browse ignores ObjectID, BrowseFlag, StartingIndex and RequestedCount: every request
            // gets all tracks as children of object 1, whereas a ContentDirectory answers for the
            // object and range asked.
            for (int i = 0; i < tracks.size(); i++) {
                didl.append("<item id=\"").append(i + 1).append("\" parentID=\"1\" restricted=\"1\"><dc:title>").append(escape(tracks.get(i)))
                        .append("</dc:title><dc:creator>").append(escape(serverName)).append("</dc:creator>")
                        .append("<upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:audio/mpeg:*\">")
                        .append(base).append("media/").append(i + 1).append(".mp3</res></item>");
            }
            didl.append("</DIDL-Lite>");
            log("server", "Browse: " + tracks.size() + " items");
            xml(out, soap(CONTENT_DIRECTORY, action, "<Result>" + escape(didl.toString()) + "</Result><NumberReturned>" + tracks.size()
                    + "</NumberReturned><TotalMatches>" + tracks.size() + "</TotalMatches><UpdateID>1</UpdateID>"));
        } else {
            respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
