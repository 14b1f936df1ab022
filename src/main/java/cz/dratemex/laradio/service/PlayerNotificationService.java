/*
 * Runs as an Android service that keeps a playback notification up to date and relays player
 * commands to a network media renderer as UPnP AVTransport SOAP calls. onStartCommand picks its
 * work from the intent action: starting or stopping foreground mode, redrawing the notification
 * from type, status and name extras, or sending play-new, play, pause or stop to the renderer
 * through NetworkUtils. A single background thread started in onCreate broadcasts an
 * UPDATE_PLAYER_INFO intent every five seconds. Once a play-new request has succeeded, that thread
 * also asks the renderer for its transport state and turns the answer into further broadcasts. The
 * flags isDLNAActive and isTaskRemovedCalled are shared between that thread, the Volley callbacks
 * and the lifecycle methods, and onTaskRemoved sets the latter to silence both the thread and the
 * callbacks.
 */
package cz.dratemex.laradio.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.laradio.MainActivity;
import cz.dratemex.laradio.R;
import cz.dratemex.laradio.ReturnFromNotificationClickActivityHelper;
import cz.dratemex.laradio.common.Application;
import cz.dratemex.laradio.model.ElanMeta;
import cz.dratemex.laradio.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fourthline.cling.support.model.DIDLObject;

public class PlayerNotificationService extends Service {
    /**
     * Serves as the log tag and as the prefix of the wake lock tag.
     */
    private static final String TAG = "ContentValues";
    private NotificationManager mManager;
    /**
     * Tap action for the notification; updateNotificationMessage replaces the one made in onCreate
     * with its own.
     */
    private PendingIntent mNotifPending;
    /**
     * onCreate fills only one of these two builders, mBuilder on Android O and later and
     * mCompatBuilder before that, and every later use repeats the same version check, so the empty
     * one is never touched.
     */
    private NotificationCompat.Builder mCompatBuilder;
    private Notification.Builder mBuilder;
    /**
     * Extras that UPDATE_NOTIFICATION_BAR needs; all three must be present for the notification to
     * change.
     */
    public static final String CURRENT_TYPE = "CURRENT_TYPE";
    public static final String CURRENT_STATUS = "CURRENT_STATUS";
    public static final String NAME_OF_SONG_OR_RADIO = "NAME_OF_SONG_OR_RADIO";
    /**
     * Intent actions read by onStartCommand; the package name followed by UPDATE_PLAYER_INFO is
     * also the action of every broadcast sent here, and UPDATE_PLAYER_INFO alone keys the int
     * extra that most of those broadcasts carry.
     */
    public static final String START_FOREGROUND_SERVICE = "START_FOREGROUND_SERVICE";
    public static final String STOP_FOREGROUND_SERVICE = "STOP_FOREGROUND_SERVICE";
    public static final String UPDATE_NOTIFICATION_BAR = "UPDATE_NOTIFICATION_BAR";
    public static final String INTENT_CALL_UPDATE_NOTIFICATION_BAR = "INTENT_CALL_UPDATE_NOTIFICATION_BAR";
    public static final String UPDATE_PLAYER_INFO = "UPDATE_PLAYER_INFO";
    public static final String SEND_ACTION_TO_LARA = "SEND_ACTION_TO_LARA";
    private Activity mCurrentActivity;
    /**
     * The same id is used by startForeground and by notify, so each update replaces the foreground
     * notification instead of adding another.
     */
    private int idOfNotification = 1;
    /**
     * Keeps a repeated START_FOREGROUND_SERVICE from taking the wake lock and calling
     * startForeground again.
     */
    private boolean isForegroundStarted = false;
    /**
     * Values of the CURRENT_TYPE extra; any value other than DLNA is shown as radio.
     */
    public static final int RADIO = 0;
    public static final int DLNA = 1;

    /**
     * Values of the CURRENT_STATUS extra; any value other than PAUSED or STOPPED gets the play
     * title.
     */
    public static final int PLAYING = 0;
    public static final int STOPPED = 1;
    public static final int PAUSED = 2;
    /**
     * Set only by a successful SetAVTransportURI reply and never cleared here, so from then on
     * every poll also queries the renderer.
     */
    private boolean isDLNAActive = false;
    /**
     * Written on the main thread by onTaskRemoved and read by the poll thread and the Volley
     * callbacks, which all go quiet once it is true.
     */
    private boolean isTaskRemovedCalled = false;

    /**
     * Extras of SEND_ACTION_TO_LARA; SONG_URI and SONG_METADATA are read only for
     * ACTION_PLAY_NEW_SONG.
     */
    public static final String SONG_ITEM = "SONG_ITEM";
    public static final String ACTION_SENDED = "ACTION_SENDED";
    public static final String SONG_URI = "SONG_URI";
    public static final String SONG_METADATA = "SONG_METADATA";

    /**
     * Values of the ACTION_SENDED extra.
     */
    public static final String ACTION_PLAY_NEW_SONG = "ACTION_PLAY_NEW_SONG";
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_STOP = "ACTION_STOP";

    /**
     * Partial wake lock held from the first foreground start until onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Runs only the endless poll loop; shutdownNow in onTaskRemoved interrupts it.
     */
    private ExecutorService dlnaExecutorService = Executors.newSingleThreadExecutor();

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {
        super.onCreate();
        Log.d("PlayerNotificationS", "onCreate");
        // Each new instance starts with broadcasting enabled.
        isTaskRemovedCalled = false;

        Intent i = new Intent(this, MainActivity.class);
        i.setComponent(new ComponentName(this.getPackageName(), this.getPackageName() + "MainActivity"));
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of starting another
        // one.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mNotifPending = PendingIntent.getActivity(this, 0, i, 0);

        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later require a channel before posting; IMPORTANCE_LOW shows the
        // notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "laradio_android";
            String channelName = "Channel LARA Dio";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            chan.setDescription("Channel for LARA Dio player notification");
            mManager.createNotificationChannel(chan);
            mBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            // The NotificationCompat.Builder constructor without a channel id is deprecated, which
            // is what the suppression on this method covers.
            mCompatBuilder = new NotificationCompat.Builder(this);
            mCompatBuilder.setSmallIcon(R.drawable.ic_launcher);
            mCompatBuilder.setAutoCancel(false);
            mCompatBuilder.setColor(Color.TRANSPARENT);
        }

        // Polls the renderer state every 5 seconds while DLNA playback is active
        dlnaExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Create DLNA sync thread.");
                // Runs on the executor thread for the service's lifetime; the tick broadcast goes
                // out about every five seconds even without DLNA playback, while getSongInfo only
                // enqueues Volley requests whose callbacks run on the main thread.
                while (true) {
                    if (!isTaskRemovedCalled) {
                        if (isDLNAActive) {
                            getSongInfo();
                        }
                        // This tick carries no extra.
                        Intent playerInfoIntent = new Intent(getPackageName() + UPDATE_PLAYER_INFO);
                        sendBroadcast(playerInfoIntent);
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("PlayerNotificationS", "onStartCommand");
        // Intents with no action do nothing; the action checks are separate ifs, but because the
        // action strings differ, at most one branch runs.
        if (intent != null && intent.getAction() != null) {
            // Start Foreground Service
            if (intent.getAction().equals(START_FOREGROUND_SERVICE)) {
                if (!isForegroundStarted) {
                    Log.d("PlayerNotificationS", "startForegroundService");
                    // The wake lock is taken before the foreground notification goes up, and that
                    // notification is built from whatever the builder holds, so its text comes
                    // from any earlier UPDATE_NOTIFICATION_BAR.
                    acquireWakeLock();
                    startForegroundService();
                }
            }

            // Stop Foreground Service
            if (intent.getAction().equals(STOP_FOREGROUND_SERVICE)) {
                Log.d("PlayerNotificationS", "stopForegroundService");
                // Removes the notification and stops the service, which leads to onDestroy.
                stopForeground(true);
                stopSelf();
            }

            // Update Notification bar
            if (intent.getAction().equals(UPDATE_NOTIFICATION_BAR)) {
                if (intent.hasExtra(CURRENT_TYPE) && intent.hasExtra(CURRENT_STATUS) && intent.hasExtra(NAME_OF_SONG_OR_RADIO)) {
                    // The defaults apply only if an extra is present but is not an int, since
                    // presence was just checked.
                    int intentType = intent.getIntExtra(CURRENT_TYPE, RADIO);
                    int intentStatus = intent.getIntExtra(CURRENT_STATUS, PLAYING);
                    String nameOfSongOrRadio = intent.getStringExtra(NAME_OF_SONG_OR_RADIO);
                    int smallIconRes = R.drawable.ic_launcher;
                    String res;

                    // Example: type DLNA with name "Song A" formats notification_song_text; RADIO
                    // or any unknown type formats notification_radio_text.
                    switch (intentType) {
                        case DLNA:
                            res = getString(R.string.notification_song_text, nameOfSongOrRadio);
                            break;
                        default:
                            res = getString(R.string.notification_radio_text, nameOfSongOrRadio);
                            break;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mBuilder.setColor(Color.TRANSPARENT);
                    } else {
                        mCompatBuilder.setColor(Color.TRANSPARENT);
                    }
                    // The status picks the title, and the formatted name becomes the body text.
                    switch (intentStatus) {
                        case PAUSED:
                            updateNotificationMessage(getString(R.string.notification_pause_text), res, smallIconRes);
                            break;
                        case STOPPED:
                            updateNotificationMessage(getString(R.string.notification_stop_text), res, smallIconRes);
                            break;
                        default:
                            updateNotificationMessage(getString(R.string.notification_play_text), res, smallIconRes);
                            break;
                    }
                }
            }

            // Send action to LARA Dio
            if (intent.getAction().equals(SEND_ACTION_TO_LARA)) {
                String actionSended = intent.getStringExtra(ACTION_SENDED);
                // ACTION_SENDED must be present, because a switch on a null String throws
                // NullPointerException.
                switch (actionSended) {
                    case ACTION_PLAY_NEW_SONG:
                        Log.d("PlayerNotificationS", "ACTION_PLAY_NEW_SONG " + intent.getStringExtra(SONG_ITEM) + " list " + Application.listAudios.size());
                        for (DIDLObject itemNew : Application.listAudios) {
                            if (itemNew.getId().equals(intent.getStringExtra(SONG_ITEM))) {
                                break;
                            }
                        }
                        // A missing or empty SONG_ITEM sends nothing to the renderer.
                        if (!TextUtils.isEmpty(intent.getStringExtra(SONG_ITEM))) {
                            playNewSong(intent.getStringExtra(SONG_URI), intent.getStringExtra(SONG_METADATA), intent.getStringExtra(SONG_ITEM));
                        }
                        break;
                    case ACTION_PLAY:
                        Log.d("PlayerNotificationS", "ACTION_PLAY");
                        playSong();
                        break;
                    case ACTION_PAUSE:
                        Log.d("PlayerNotificationS", "ACTION_PAUSE");
                        pauseSong();
                        break;
                    case ACTION_STOP:
                        Log.d("PlayerNotificationS", "ACTION_STOP");
                        stopSong();
                        break;
                    default:
                        break;
                }
            }


        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Set first so the poll loop and any Volley reply still in flight stop broadcasting before
        // the thread and the service are stopped.
        isTaskRemovedCalled = true;
        dlnaExecutorService.shutdownNow();
        stopForeground(true);
        stopSelf();
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, not only the player one.
        nMgr.cancelAll();
    }

    @Override
    public void onDestroy() {
        Log.d("PlayerNotificationS", "onDestroy");
        // Released first because the next call ends the whole app process.
        releaseWakeLock();
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    private void startForegroundService() {
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = mBuilder.build();
        } else {
            notification = mCompatBuilder.build();
        }

        // Uses idOfNotification so that later updateNotificationMessage calls change this same
        // notification.
        startForeground(idOfNotification, notification);
        isForegroundStarted = true;
    }

    @SuppressWarnings("deprecation")
    private void updateNotificationMessage(String typeOfStream, String name, int resource) {
        Intent intent = new Intent(this, ReturnFromNotificationClickActivityHelper.class);
        mNotifPending = PendingIntent.getActivity(this, 0, intent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setContentTitle(typeOfStream);
            mBuilder.setContentText(name);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentIntent(mNotifPending);
            mManager.notify(idOfNotification, mBuilder.build());
        } else {
            mCompatBuilder.setContentTitle(typeOfStream);
            mCompatBuilder.setContentText(name);
            mCompatBuilder.setSmallIcon(R.drawable.ic_launcher);
            mCompatBuilder.setContentIntent(mNotifPending);
            mManager.notify(idOfNotification, mCompatBuilder.build());
        }
    }

    /**
     * Releases any lock held by this service first so repeated calls never stack holds; the new
     * lock has no timeout and keeps the CPU running with the screen off until releaseWakeLock.
     */
    public void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        releaseWakeLock();

        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + "PARTIAL_WAKE_LOCK");
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        // Does nothing when no lock exists or it is no longer held.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Sends a SOAP SetAVTransportURI with the song URL and its DIDL metadata to the renderer; a
     * null current address sends nothing, and no callback runs.
     */
    private void playNewSong(final String activeUrl, final String stringMetaData, final String itemId) {
        String url = ElanMeta.getCurrentAddress();
        if (url != null) {
            url = url.substring(0, url.lastIndexOf(":") + 1);
            url = "http://" + url + "62000/MediaRenderer/AVTransport/control";

            // The metadata is HTML-escaped so its XML travels as text inside CurrentURIMetaData
            // rather than as nested elements.
            String postData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                    "   <s:Body>\n" +
                    "      <u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n" +
                    "         <InstanceID>0</InstanceID>\n" +
                    "         <CurrentURI>songURI</CurrentURI>\n" +
                    "         <CurrentURIMetaData>" + TextUtils.htmlEncode(stringMetaData) + "</CurrentURIMetaData>\n" +
                    "      </u:SetAVTransportURI>\n" +
                    "   </s:Body>\n" +
                    "</s:Envelope>";
            // Fills the songURI placeholder with the escaped URL, so an & in it becomes &amp;.
            postData = postData.replace("<CurrentURI>songURI</CurrentURI>", "<CurrentURI>" + TextUtils.htmlEncode(activeUrl) + "</CurrentURI>");
            Log.e(TAG, activeUrl);

            Map<String, String> params = new HashMap<>();
            params.put("Content-type", "text/xml");
            // The SOAPAction header names the AVTransport action the renderer should run.
            params.put("Soapaction", "urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI");

            Log.i(TAG, "playNewSong");
            NetworkUtils.INSTANCE.makeStringRequest(Request.Method.POST, url, postData, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("VolleyResponse", response);
                    Log.i(TAG, "PlayNewItem success:" + activeUrl);
                    // From here on, the poll loop calls getSongInfo every five seconds.
                    isDLNAActive = true;
                    // Tells listeners which item is now loaded, with 2 as the UPDATE_PLAYER_INFO
                    // extra.
                    Intent playerInfoIntent = new Intent(getPackageName() + UPDATE_PLAYER_INFO).putExtra(UPDATE_PLAYER_INFO, 2).putExtra(SONG_ITEM, itemId);
                    sendBroadcast(playerInfoIntent);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.e("VolleyError", "error");
                    Log.i(TAG, "PlayNewItem failed");
                    // networkResponse is null when no HTTP reply arrived, for instance on a
                    // timeout, so only the status of a real reply is logged.
                    if (error.networkResponse != null) {
                        Application.logToFile("playNewSong onErrorResponse statusCode - " + error.networkResponse.statusCode);
                    }
                    Application.logToFile("playNewSong onErrorResponse toString() - " + error.toString());

                }
            }, params);
        }
    }

    /**
     * Posts the AVTransport Play action to the same control URL as playNewSong with an empty body;
     * replies and errors are only logged.
     */
    private void playSong() {
        String url = ElanMeta.getCurrentAddress();
        if (url != null) {
            url = url.substring(0, url.lastIndexOf(":") + 1);
            url = "http://" + url + "62000/MediaRenderer/AVTransport/control";

            Map<String, String> params = new HashMap<>();
            params.put("Content-type", "text/xml");
            params.put("Soapaction", "urn:schemas-upnp-org:service:AVTransport:1#Play");

            Log.i(TAG, "playSong");
            NetworkUtils.INSTANCE.makeStringRequest(Request.Method.POST, url, "", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("VolleyResponse", response);
                    Log.i(TAG, "Play success.");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError", "error");
                    Log.i(TAG, "Play failed.");
                }
            }, params);
        }
    }

    /**
     * Same request as playSong, but with the Pause action.
     */
    private void pauseSong() {
        String url = ElanMeta.getCurrentAddress();
        if (url != null) {
            url = url.substring(0, url.lastIndexOf(":") + 1);
            url = "http://" + url + "62000/MediaRenderer/AVTransport/control";

            Map<String, String> params = new HashMap<>();
            params.put("Content-type", "text/xml");
            params.put("Soapaction", "urn:schemas-upnp-org:service:AVTransport:1#Pause");

            Log.i(TAG, "pauseSong");
            NetworkUtils.INSTANCE.makeStringRequest(Request.Method.POST, url, "", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("VolleyResponse", response);
                    Log.i(TAG, "Pause success.");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError", "error");
                    Log.i(TAG, "Pause failed.");
                }
            }, params);
        }
    }

    /**
     * Same request as playSong, but with the Stop action.
     */
    private void stopSong() {
        String url = ElanMeta.getCurrentAddress();
        if (url != null) {
            url = url.substring(0, url.lastIndexOf(":") + 1);
            url = "http://" + url + "62000/MediaRenderer/AVTransport/control";

            Map<String, String> params = new HashMap<>();
            params.put("Content-type", "text/xml");
            params.put("Soapaction", "urn:schemas-upnp-org:service:AVTransport:1#Stop");

            Log.i(TAG, "stopSong");
            NetworkUtils.INSTANCE.makeStringRequest(Request.Method.POST, url, "", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("VolleyResponse", response);
                    Log.i(TAG, "Stop success.");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError", "error");
                    Log.i(TAG, "Stop failed.");
                }
            }, params);
        }
    }

    // Current state info
    private void getSongInfo() {
        // Repeats the poll loop's check, so a task removed between that check and this call sends
        // nothing.
        if (!isTaskRemovedCalled) {
            String url = ElanMeta.getCurrentAddress();
            if (url != null) {
                url = url.substring(0, url.lastIndexOf(":") + 1);
                url = "http://" + url + "62000/MediaRenderer/AVTransport/control";

                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "text/xml");
                params.put("Soapaction", "urn:schemas-upnp-org:service:AVTransport:1#GetSongInfo");

                Log.i(TAG, "getSongInfo");

                // 172 goes out before every state request, whatever its outcome.
                Intent playerInfoIntent = new Intent(getPackageName() + UPDATE_PLAYER_INFO).putExtra(UPDATE_PLAYER_INFO, 172);
                sendBroadcast(playerInfoIntent);

                // Volley waits 4000 ms and then retries once with 8000 ms, so a reply can arrive
                // well after the next five-second tick.
                NetworkUtils.INSTANCE.makeStringRequest(Request.Method.POST, url, "GetSongInfo", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("VolleyResponse", response);

                        // Takes the text between the last opening tag and the first closing tag.
                        // "<CurrentTransportState>PLAYING</CurrentTransportState>" gives indices
                        // 23 to 30, which is "PLAYING". A response without the tags gives "".
                        String stateInfo = !response.contains("</CurrentTransportState>") ? "" : response.substring(response.
                                        lastIndexOf("<CurrentTransportState>")
                                        + "<CurrentTransportState>".length(),
                                response.indexOf("</CurrentTransportState>")
                        );

                        // A reply can arrive after onTaskRemoved, so the flag is checked again
                        // before any broadcast.
                        if (!isTaskRemovedCalled) {
                            Log.i(TAG, "StateInfo: " + stateInfo);
                            // Maps the state to one code: PLAYING 161, PAUSED_PLAYBACK or any text
                            // containing the case-sensitive PAUSE 162, STOPPED 163,
                            // NO_MEDIA_PRESENT 170, ENDED 169; an empty or other state sends no
                            // code here. Example: PAUSED_RECORDING contains PAUSE and gives 162.
                            if (stateInfo.equalsIgnoreCase("PLAYING")) {
                                Intent playerInfoIntent = new Intent(getPackageName() + UPDATE_PLAYER_INFO).putExtra(UPDATE_PLAYER_INFO, 161);
                                sendBroadcast(playerInfoIntent);
                            } else if (stateInfo.equalsIgnoreCase("PAUSED_PLAYBACK") || stateInfo.contains("PAUSE")) {
                                Intent playerInfoIntent = new Intent(getPackageName() + UPDATE_PLAYER_INFO).putExtra(UPDATE_PLAYER_INFO, 162);
                                sendBroadcast(playerInfoIntent);
                            } else if (stateInfo.equalsIgnoreCase("STOPPED")) {
                                Intent playerInfoIntent = new Intent(getPackageName() + UPDATE_PLAYER_INFO).putExtra(UPDATE_PLAYER_INFO, 163);
                                sendBroadcast(playerInfoIntent);
                            } else if (stateInfo.equalsIgnoreCase("NO_MEDIA_PRESENT")) {
                                Intent playerInfoIntent = new Intent(getPackageName() + UPDATE_PLAYER_INFO).putExtra(UPDATE_PLAYER_INFO, 170);
                                sendBroadcast(playerInfoIntent);
                            } else if (stateInfo.equalsIgnoreCase("ENDED")) {
                                Intent playerInfoIntent = new Intent(getPackageName() + UPDATE_PLAYER_INFO).putExtra(UPDATE_PLAYER_INFO, 169);
                                sendBroadcast(playerInfoIntent);
                            }
                            // 171 follows every reply handled here, after any state code.
                            Intent playerInfoIntent = new Intent(getPackageName() + UPDATE_PLAYER_INFO).putExtra(UPDATE_PLAYER_INFO, 171);
                            sendBroadcast(playerInfoIntent);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isTaskRemovedCalled) {
                            Log.e("VolleyError", "error");
                            if (error.networkResponse != null) {
                                Application.logToFile("getSongInfo onErrorResponse statusCode - " + error.networkResponse.statusCode);
                            }
                            Application.logToFile("getSongInfo onErrorResponse toString() - " + error.toString());
                            // A failed request broadcasts 161, the same code as a PLAYING reply.
                            Intent playerInfoIntent = new Intent(getPackageName() + UPDATE_PLAYER_INFO).putExtra(UPDATE_PLAYER_INFO, 161);
                            sendBroadcast(playerInfoIntent);
                        }
                    }
                }, params);
            }
        }
    }
}
