package cz.dratemex.laradio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.laradio.common.Application;
import cz.dratemex.laradio.mediaserver.service.SystemService;
import cz.dratemex.laradio.mediaserver.service.UpnpService;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.DeviceStandIn;

/**
 * The host's part of a run, which Android would do: the Wi-Fi connection (127.0.0.1), the
 * app's network settings pointed at this machine, the bound services' binders, and the
 * services the app starts.
 */
public final class Host {
    /**
     * Services started through startService, keyed by class name, so a later start intent for the
     * same class reaches the existing instance instead of creating a second one.
     */
    private static final Map<String, ServiceController<? extends Service>> started = new HashMap<>();
    /**
     * The binder each bound service returned from onBind, keyed by service class;
     * runStartedServices skips start intents for these classes.
     */
    private static final Map<Class<?>, IBinder> bound = new HashMap<>();
    /**
     * Start id passed to each startCommand, incremented before use so the first one is 1; prepare
     * does not reset it.
     */
    private static int startId;
    /**
     * The running device, or null when none runs.
     */
    private static DeviceStandIn standIn;

    public static void prepare() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a new process: the last run's task is gone, and static state starts afresh
        for (ServiceController<? extends Service> service : started.values()) {
            // Services are only told their task was removed, with a null intent; they are not
            // destroyed here.
            service.get().onTaskRemoved(null);
        }
        started.clear();
        bound.clear();
        // The server port, music lists and chosen renderer live in statics, so without this a test
        // would see the values the previous test left.
        Application.SERVER_PORT = 0;
        Application.musicDataSuccessfullyLoaded = false;
        Application.listAudios.clear();
        Application.listAlbums.clear();
        Application.setSelectedLaraDevice(null);
        // Rows are cleared before the provider is registered under MediaStore's authority, so
        // every MediaStore query in the app reaches Songs.query with an empty table until a test
        // adds songs.
        Songs.rows.clear();
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        // Granted on every prepare, so a test that wants a denial must deny after calling prepare,
        // as MusicTest does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // SSDP searches go to loopback port 1900, the port startStandIn gives the device and the
        // one MediaServerSettingsTest binds its own socket to.
        System.setProperty(ControlPoint.SSDP_ADDRESS_PROPERTY, "127.0.0.1:1900");
        // commit writes synchronously, so the address is stored before any activity reads it.
        app.getSharedPreferences("Squeezer", Context.MODE_PRIVATE).edit()
                .putString("squeezer.broadcastaddr", "127.0.0.1").commit();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Each bind creates the service at once, so the three services already run before any
        // activity asks for them.
        bind(UpnpService.class);
        bind(SystemService.class);
        bind(AndroidUpnpServiceImpl.class);
    }

    private static void bind(Class<? extends Service> type) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        // create runs onCreate only; the service is never started through onStartCommand.
        Service service = Robolectric.buildService(type, intent).create().get();
        bound.put(type, service.onBind(intent));
        // From now on a bindService with a matching intent connects to this component and receives
        // the stored binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, type), bound.get(type));
    }

    /** The binder bindService hands over for this service. */
    public static IBinder binder(Class<? extends Service> type) {
        // Null for a class that prepare did not bind.
        return bound.get(type);
    }

    /** Starts the LARA and media server stand-in on this machine, for a test. */
    public static DeviceStandIn startStandIn(boolean port80, String... stations) throws Exception {
        // The previous device is stopped first, so two devices never compete for the same ports.
        stopStandIn();
        // The LARA is named Kitchen and the server Home NAS, which the tests look for. It serves
        // the two song titles given here, and SSDP uses port 1900, the port prepare points
        // searches at.
        standIn = new DeviceStandIn("Kitchen", "Home NAS", Arrays.asList(stations),
                Arrays.asList("First song", "Second song"), 1900, port80).start();
        return standIn;
    }

    public static void stopStandIn() {
        // Nulling the field afterwards makes a second call do nothing.
        if (standIn != null) standIn.stop();
        standIn = null;
    }

    /** The phone's songs, as MediaStore holds them: a row per file. */
    public static class Songs extends ContentProvider {
        /**
         * Each row's values are in COLUMNS order; the list is static, so it is shared by every
         * provider instance and emptied by prepare.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /**
         * The order here fixes each value's index in a row, which query uses to map projected
         * columns.
         */
        private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION};

        /** Writes the song's file and adds its row; the MIME type follows the file's extension. */
        public static File add(long id, String title, String artist, String album, String fileName, byte[] bytes) throws Exception {
            // Files go to the app's external files directory, and the row stores their absolute
            // path as DATA.
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), fileName);
            Files.write(file.toPath(), bytes);
            // Any name not ending in .mp3 is typed audio/ogg, including a name with no extension.
            // Every row gets a duration of 185000 ms, that is 3 min 5 s, which MusicTest expects
            // as 00:03:05.
            rows.add(new Object[]{id, title, artist, album, file.getAbsolutePath(),
                    fileName.endsWith(".mp3") ? "audio/mpeg" : "audio/ogg", (long) bytes.length, 185000L});
            return file;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A null projection returns every column in COLUMNS order.
            String[] columns = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                // The selection text itself is never parsed. Any non-null selection keeps only
                // rows whose id, as a string, equals the first argument; for example, arguments
                // {"43"} keep only row 43.
                if (selection != null && !row[0].toString().equals(selectionArgs[0])) continue;
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Each requested column is found by name in COLUMNS; a projection {TITLE, _ID}
                    // yields row[1] then row[0].
                    values[i] = row[Arrays.asList(COLUMNS).indexOf(columns[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: insert returns null, and delete and update change nothing
            // and return 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Runs each service the app started with each intent it was started with. */
    public static void runStartedServices() throws Exception {
        // getNextStartedService takes each queued intent off the list. A service started while
        // another one runs is therefore picked up in this same loop, and the loop ends when the
        // queue is empty.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (bound.containsKey(Class.forName(name))) continue; // bound, and so running already
            ServiceController<? extends Service> service = started.get(name);
            if (service == null) {
                // A service is created on its first intent only; later intents reuse the stored
                // controller.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                started.put(name, service);
            }
            // withIntent makes onStartCommand see this intent, with flags 0 and a fresh start id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Lets the main thread and the started services run until the condition holds; the main
     * thread's clock goes on as the real one does.
     */
    public static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // The deadline is on the real clock, not the main looper's clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each round moves the main looper's clock 20 ms and runs what falls due; with the 20
            // ms sleep below, both clocks advance roughly together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runStartedServices();
            // The condition is checked before the deadline, so a timeout of 0 still gives one full
            // round. runUntil(() -> true, 0) is used this way to flush pending work once.
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** The texts of the visible views, in screen order. */
    public static void visibleTexts(View view, List<String> texts) {
        // An invisible view's whole subtree is skipped, even children that are themselves marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; children are visited depth first in child index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
