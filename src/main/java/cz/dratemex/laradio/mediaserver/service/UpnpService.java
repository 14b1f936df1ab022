/*
 * Holds the app's UPnP control point and a small HTTP server for local audio, and publishes where
 * that server listens. onCreate builds the UPnP service and starts one search, then starts the
 * server on a separate thread. getRegistry exposes whatever devices the control point has found.
 * Once the server is up, its address and port are stored in Application, broadcast, and handed to
 * CheckHttpServer. onDestroy shuts down UPnP, stops CheckHttpServer and then stops the server.
 */
package cz.dratemex.laradio.mediaserver.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;

import cz.dratemex.laradio.common.Application;
import cz.dratemex.laradio.mediaserver.CheckHttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.registry.Registry;

/**
 * Bound service of the main screen. It keeps a UPnP registry of the devices on the network
 * (searched once when created) and runs the HTTP resource server from which a renderer fetches
 * the phone's songs, at /audio/&lt;MediaStore id&gt;.&lt;ext&gt;.
 */
public class UpnpService extends Service {
    private static final String TAG = "JettyResourceServer";
    /**
     * Must match the whole path: "/audio/42.mp3" yields id 42, while "/audio/42" or "/audio/x.mp3"
     * end in a 404. The extension is never checked against the file.
     */
    private static final Pattern AUDIO_PATH = Pattern.compile("/audio/(\\d+)\\.\\w+");

    private final IBinder mBinder = new LocalBinder();
    private UpnpServiceImpl mUpnp;
    private Server mServer;

    /**
     * Works only within one process: a client casts the IBinder from onBind to LocalBinder and
     * calls getService.
     */
    public class LocalBinder extends Binder {
        public UpnpService getService() {
            return UpnpService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUpnp = new UpnpServiceImpl();
        mUpnp.getControlPoint().search();
        // mServer is assigned on this thread, so onDestroy may still see null until the thread has
        // run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startResourceServer();
            }
        }, TAG).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mUpnp.shutdown();
        stopService(new Intent(this, CheckHttpServer.class));
        try {
            if (mServer != null) mServer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public Registry getRegistry() {
        return mUpnp.getRegistry();
    }

    /**
     * Starts the server on a free port and tells the app where it is: Application's server
     * address, the port broadcast, and CheckHttpServer, which keeps pinging it.
     */
    private void startResourceServer() {
        try {
            // Port 0 lets the system pick a free port; the real one is read back from the first
            // connector below.
            mServer = new Server(new InetSocketAddress(0));
            mServer.setHandler(new ResourceHandler());
            mServer.start();
        } catch (Exception e) {
            Log.e(TAG, "server failed to start", e);
            // On failure nothing is published and CheckHttpServer is not started.
            return;
        }
        int port = ((ServerConnector) mServer.getConnectors()[0]).getLocalPort();
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
        Application.SERVER_IP = ip;
        Application.SERVER_PORT = port;
        Application.setHostAddress(ip);
        Log.i(TAG, "serving on " + ip + ":" + port);
        // The action is the package name with INTENT_TO_SEND_ACTUAL_PORT appended directly, with
        // no dot, so receivers must register that exact string.
        sendBroadcast(new Intent(getPackageName() + "INTENT_TO_SEND_ACTUAL_PORT")
                .putExtra("SEND_ACTUAL_PORT", port).putExtra("SEND_ACTUAL_IP", ip));
        startService(new Intent(this, CheckHttpServer.class));
    }

    private class ResourceHandler extends Handler.Abstract {
        @Override
        public boolean handle(Request request, Response response, Callback callback) throws Exception {
            Matcher audio = AUDIO_PATH.matcher(Request.getPathInContext(request));
            File file = null;
            String mime = null;
            if (audio.matches()) {
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE},
                        MediaStore.Audio.Media._ID + "=?", new String[]{audio.group(1)}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        file = new File(cursor.getString(0));
                        mime = cursor.getString(1);
                    }
                    cursor.close();
                }
            }
            // One 404 covers three cases: a path that does not match, an id with no MediaStore
            // row, and a row whose file no longer exists.
            if (file == null || !file.isFile()) {
                Response.writeError(request, response, callback, 404);
                return true;
            }
            response.getHeaders().put(HttpHeader.CONTENT_TYPE, mime);
            // The body is always the whole file; a Range header is ignored.
            response.getHeaders().put(HttpHeader.CONTENT_LENGTH, file.length());
            // Closing the stream ends the response body, and that must happen before
            // callback.succeeded.
            try (OutputStream out = Content.Sink.asOutputStream(response)) {
                Files.copy(file.toPath(), out);
            }
            callback.succeeded();
            return true;
        }
    }
}
