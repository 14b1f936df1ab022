/*
 * Part of the small Cling (UPnP) replacement in stubs/: Cling is served by no registry, so the
 * members the app calls are written here from their callers.
 */
package org.fourthline.cling.support.contentdirectory.callback;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;

import org.w3c.dom.NodeList;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The ContentDirectory Browse action: ControlPoint.execute() posts it to the service and hands
 * the DIDL-Lite items of the answer to received(), or the error to failure().
 */
public abstract class Browse implements Runnable {

    public enum Status {
        NO_CONTENT, LOADING, OK
    }

    private final Service service;
    private final String objectID;
    private final BrowseFlag flag;

    public Browse(Service service, String objectID, BrowseFlag flag) {
        this.service = service;
        this.objectID = objectID;
        this.flag = flag;
    }

    public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

    public abstract void updateStatus(Status status);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    @Override
    public void run() {
        ActionInvocation invocation = new ActionInvocation("Browse");
        updateStatus(Status.LOADING);
        // The request always asks from index 0 with RequestedCount 0, filter * and no sort
        // criteria, because this stub has no constructor for them, unlike Cling's Browse, which
        // also takes a filter, first result, max results and sort criteria.
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:Browse xmlns:u=\"" + service.getServiceType()
                + "\"><ObjectID>" + DIDLParser.escape(objectID) + "</ObjectID><BrowseFlag>" + flag + "</BrowseFlag><Filter>*</Filter>"
                + "<StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount><SortCriteria></SortCriteria></u:Browse></s:Body></s:Envelope>";
        try {
            HttpURLConnection connection = (HttpURLConnection) service.getControlURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#Browse\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                failure(invocation, new UpnpResponse(code, connection.getResponseMessage()), "Browse failed: " + code);
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Only the text of the first Result element is used, and a missing or empty Result
            // gives empty content; Cling's Browse also reads NumberReturned and TotalMatches.
            NodeList result = factory.newDocumentBuilder().parse(connection.getInputStream()).getElementsByTagNameNS("*", "Result");
            String didl = result.getLength() > 0 ? result.item(0).getTextContent().trim() : "";
            DIDLContent content = didl.isEmpty() ? new DIDLContent() : new DIDLParser().parse(didl);
            received(invocation, content);
            updateStatus(content.getItems().isEmpty() ? Status.NO_CONTENT : Status.OK);
        } catch (Exception e) {
            failure(invocation, null, "Browse failed: " + e);
        }
    }
}
