/*
 * Serves the ISystemService binder from an in-process Stub in which only adjustVolumeBy does any
 * work; the other four methods return at once. A volume change is two chained asynchronous
 * requests: GetVolume on the selected LARA's renderer, then SetVolume with the clamped sum taken
 * from its reply. renderingControlUrl derives the endpoint from the stored address. sendAction
 * wraps each action in a SOAP envelope and posts it through NetworkUtils, whose INSTANCE also
 * receives every error.
 */
package cz.dratemex.laradio.mediaserver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;

import cz.dratemex.laradio.model.ElanMeta;
import cz.dratemex.laradio.model.Player;
import cz.dratemex.laradio.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bound service behind ISystemService. The volume is the selected LARA's, read and set through
 * UPnP RenderingControl on its MediaRenderer.
 */
public class SystemService extends Service {
    private static final String TAG = "SystemService";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final Pattern CURRENT_VOLUME = Pattern.compile("<CurrentVolume>(\\d+)</CurrentVolume>");

    private final ISystemService.Stub mBinder = new ISystemService.Stub() {
        @Override
        public void adjustVolumeBy(final int delta) {
            final String url = renderingControlUrl();
            if (url == null) {
                return;
            }
            sendAction(url, "GetVolume", "<Channel>Master</Channel>", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Matcher volume = CURRENT_VOLUME.matcher(response);
                    if (volume.find()) {
                        // Current volume plus delta, clamped to 0..100: 95 with +10 gives 100, and
                        // 3 with -5 gives 0. A reply without CurrentVolume sends nothing.
                        int newVolume = Math.max(0, Math.min(100, Integer.parseInt(volume.group(1)) + delta));
                        sendAction(url, "SetVolume", "<Channel>Master</Channel><DesiredVolume>" + newVolume + "</DesiredVolume>", NetworkUtils.INSTANCE);
                    }
                }
            });
        }

        @Override
        public void players(int start) {
        }

        @Override
        public void musicFolders(int start, String folderId) {
        }

        @Override
        public void setActivePlayer(Player player) {
        }

        @Override
        public void currentPlaylist(int start) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static String renderingControlUrl() {
        String url = ElanMeta.getCurrentAddress();
        if (url == null) {
            return null;
        }
        return "http://" + url.substring(0, url.lastIndexOf(":") + 1) + "62000/MediaRenderer/RenderingControl/control";
    }

    private static void sendAction(String url, String action, String arguments, Response.Listener<String> listener) {
        // The action name serves both as the element name and as the SOAPAction suffix. Arguments
        // go in verbatim after InstanceID 0, so they must already be well-formed XML.
        String postData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><u:" + action + " xmlns:u=\"" + RENDERING_CONTROL + "\"><InstanceID>0</InstanceID>" + arguments
                + "</u:" + action + "></s:Body></s:Envelope>";
        Map<String, String> params = new HashMap<>();
        params.put("Content-type", "text/xml");
        params.put("Soapaction", RENDERING_CONTROL + "#" + action);
        Log.i(TAG, action);
        NetworkUtils.INSTANCE.makeStringRequest(Request.Method.POST, url, postData, listener, NetworkUtils.INSTANCE, params);
    }
}
