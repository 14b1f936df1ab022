/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.support.contentdirectory;

import static org.fourthline.cling.controlpoint.ControlPoint.text;

import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads and writes DIDL-Lite, the XML in which ContentDirectory objects travel.
 */
public class DIDLParser {

    public static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public String generate(DIDLContent content) {
        StringBuilder xml = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (Item item : content.getItems()) {
            xml.append("<item id=\"").append(escape(item.getId())).append("\" parentID=\"").append(escape(item.getParentID()))
                    .append("\" restricted=\"1\"><dc:title>").append(escape(item.getTitle()))
                    .append("</dc:title><dc:creator>").append(escape(item.getCreator())).append("</dc:creator>");
            if (item instanceof MusicTrack) {
                xml.append("<upnp:album>").append(escape(((MusicTrack) item).getAlbum())).append("</upnp:album>");
            }
            xml.append("<upnp:class>").append(item.getUpnpClass()).append("</upnp:class>");
            for (Res res : item.getResources()) {
                xml.append("<res protocolInfo=\"http-get:*:").append(escape(res.getMimeType())).append(":*\"");
                if (res.getSize() != null) xml.append(" size=\"").append(res.getSize()).append('"');
                if (res.getDuration() != null) xml.append(" duration=\"").append(escape(res.getDuration())).append('"');
                xml.append('>').append(escape(res.getValue())).append("</res>");
            }
            xml.append("</item>");
        }
        return xml.append("</DIDL-Lite>").toString();
    }

    /**
     * The items of the document; a music track keeps its album, any other class becomes a plain
     * item.
     */
    public DIDLContent parse(String xml) throws Exception {
        // Only item elements are read, so any container elements in the document are dropped;
        // Cling's parser also returns containers.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList items = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagNameNS("*", "item");
        DIDLContent content = new DIDLContent();
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            List<Res> resources = new ArrayList<>();
            NodeList resNodes = item.getElementsByTagNameNS("*", "res");
            for (int r = 0; r < resNodes.getLength(); r++) {
                Element res = (Element) resNodes.item(r);
                String[] protocolInfo = res.getAttribute("protocolInfo").split(":");
                String size = res.getAttribute("size");
                // Each res keeps only its MIME type, size, duration and URL: bitrate is always
                // null and the import URI is never set, whereas Cling's parser reads those
                // attributes as well.
                resources.add(new Res(protocolInfo.length > 2 ? protocolInfo[2] : null,
                        size.isEmpty() ? null : Long.valueOf(size),
                        res.hasAttribute("duration") ? res.getAttribute("duration") : null, null, res.getTextContent().trim()));
            }
            Res[] res = resources.toArray(new Res[0]);
            String upnpClass = text(item, "class");
            String creator = text(item, "creator");
            content.addItem(MusicTrack.CLASS.equals(upnpClass)
                    ? new MusicTrack(item.getAttribute("id"), item.getAttribute("parentID"), text(item, "title"), creator,
                    text(item, "album"), new PersonWithRole(creator), res)
                    : new Item(item.getAttribute("id"), item.getAttribute("parentID"), text(item, "title"), creator, upnpClass, res));
        }
        return content;
    }
}
