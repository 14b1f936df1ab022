/*
 * Process-wide object that keeps shared state in static fields, such as the media and album lists,
 * the UPnP service, the media server, the selected renderer device, host details and the stream
 * URL, which other classes read and write through static accessors. The constructor stores the
 * instance so the static helpers can reach resources, context and the wake lock, and the wake-up
 * helpers also need onCreate to have created that lock. onCreate starts crash reporting, writes a
 * separator to the log file, builds a screen wake lock and starts the player notification service.
 * Other helpers convert between dp and pixels, check storage permissions, open battery
 * optimization settings and append lines to a log file.
 */
package cz.dratemex.laradio.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import cz.dratemex.laradio.R;
import cz.dratemex.laradio.mediaserver.core.SystemManager;
import cz.dratemex.laradio.mediaserver.service.UpnpService;
import cz.dratemex.laradio.model.ElanMeta;
import cz.dratemex.laradio.service.PlayerNotificationService;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.support.model.DIDLObject;

public class Application extends android.app.Application {

    public static final boolean LOG_TO_FILE = true;
    public static final String LOG_FOLDER = "log";
    public static String SERVER_IP = "";
    public static int SERVER_PORT = 0;
    public static ArrayList<DIDLObject> listAudios = new ArrayList<DIDLObject>();
    public static Map<String, ArrayList<DIDLObject>> listAlbums = new HashMap<String, ArrayList<DIDLObject>>();

    public static UpnpService upnpService;
    /**
     * Starts as true, so forceWakeUpUntilPlaylistNotEnded does nothing until other code sets this
     * to false.
     */
    public static boolean isPlaylistEnded = true;
    public static boolean musicDataSuccessfullyLoaded = false;
    public static Activity currentActivity;
    private static Application application;
    private static LocalDevice mediaServer;
    private static Device selectedLaraDevice;
    private static InetAddress inetAddress;
    private static String hostName;
    private static String hostAddress;
    private static String actualStreamUrl;
    private PowerManager.WakeLock wakeLockScreen;


    /**
     * Android creates the Application once per process before any activity or service, so static
     * getters that use this instance work from then on.
     */
    public Application() {
        application = this;
    }

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // The separator marks each process start in the appended log file.
        logToFile("--------------------");

        PowerManager pm = (PowerManager) getSystemService(Application.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on briefly after release, which the acquire-then-release
        // helpers below rely on.
        this.wakeLockScreen = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE), "wakeScreenOn");

        // The action string tells the notification service which start request this is.
        startService(new Intent(this, PlayerNotificationService.class).setAction("START_FOREGROUND_SERVICE"));


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Build variants are told apart by a substring of the package name.
     */
    public static boolean isPromo() {
        return getApplication().getPackageName().contains("promo");
    }

    public static boolean isSiemens() {
        return getApplication().getPackageName().contains("siemens");
    }

    /**
     * Divides by densityDpi / 160. At 320 dpi the factor is 2, so 101 px gives 50.5, which the int
     * cast truncates to 50 dp.
     */
    public static int convertPixelsToDp(final float px) {
        final Resources resources = getApplication().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px / (metrics.densityDpi / 160f));
    }

    /**
     * Multiplies by densityDpi / 160 with no rounding. At 480 dpi, 10 dp gives 30.0 px.
     */
    public static float convertDpToPixel(final float dp) {
        final Resources resources = getApplication().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Same formula, but uses the metrics of the given context instead of the application's.
     */
    public static float convertDpToPixel(final Context context, final float dp) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    public static String getStringValue(final int id) {
        return getApplication().getString(id);
    }

    public static ContentResolver getResolver() {
        return getApplication().getContentResolver();
    }

    public static void setMediaServer(final LocalDevice mserver) {
        mediaServer = mserver;
    }

    public static LocalDevice getMediaServer() {
        return mediaServer;
    }

    public static void setSelectedLaraDevice() {
        final SystemManager deviceManager = SystemManager.getInstance();
        final Collection<Device> devices = deviceManager.getDmrDevices();
        String selectedUrl = ElanMeta.getCurrentAddress();
        if ((selectedUrl != null) && devices != null) {
            // Keep the host part up to and including the port separator, then point to the renderer description
            selectedUrl = selectedUrl.substring(0, selectedUrl.lastIndexOf(":") + 1);
            selectedUrl = "http://" + selectedUrl + "62000/MediaRenderer.xml";
            for (final Device d : devices) {
                if (d.getIdentity().toString().contains(selectedUrl)) {
                    selectedLaraDevice = d;
                    break;
                }
            }
        }
    }

    public static void setSelectedLaraDevice(final Device mserver) {
        selectedLaraDevice = mserver;
    }

    /**
     * Looks the device up lazily. While no device matches, this returns null and tries the lookup
     * again on every call.
     */
    public static Device getSelectedLaraDevice() {
        if (selectedLaraDevice == null) {
            setSelectedLaraDevice();
        }
        return selectedLaraDevice;
    }

    public static void setLocalIpAddress(final InetAddress inetAddr) {
        inetAddress = inetAddr;
    }

    public static InetAddress getLocalIpAddress() {
        return inetAddress;
    }

    public static String getHostAddress() {
        return hostAddress;
    }

    public static void setHostAddress(final String hostAddress) {
        Application.hostAddress = hostAddress;
    }

    public static String getHostName() {
        return hostName;
    }

    public static void setHostName(final String hostName) {
        Application.hostName = hostName;
    }

    public static String getStreamUrl() {
        return actualStreamUrl;
    }

    public static void setStreamUrl(final String streamUrl) {
        actualStreamUrl = streamUrl;
    }

    /**
     * Acquiring and at once releasing the lock wakes the screen without holding the lock, and
     * ON_AFTER_RELEASE lets the screen stay on for a short time.
     */
    public static void forceWakeUpUntilPlaylistNotEnded() {
        if (!Application.isPlaylistEnded) {
            Application.application.wakeLockScreen.acquire();
            Application.application.wakeLockScreen.release();
        }
    }

    public static void forceWakeUp() {
        Application.application.wakeLockScreen.acquire();
        Application.application.wakeLockScreen.release();
    }

    /**
     * Does nothing below Android M, since the battery optimization settings screen only exists
     * from API 23.
     */
    public static void openIgnoreBatterySetting(final Activity mActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Returns true below M, where storage permissions are granted at install. From M on it returns
     * true only when both read and write are granted, and shows a toast for the first one missing.
     * It never requests the permission itself.
     */
    public static boolean checkExternalDirectoryPermission() {
        boolean permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(Application.application,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(Application.application, Application.getStringValue(R.string.requiredPermissionData),
                        Toast.LENGTH_SHORT).show();
            } else if (ActivityCompat.checkSelfPermission(Application.application,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(Application.application, Application.getStringValue(R.string.requiredPermissionData),
                        Toast.LENGTH_SHORT).show();
            } else {
                permission = true;
            }
        } else {
            permission = true;
        }
        return permission;
    }

    /**
     * Always writes to logcat. The file copy is written only when getExternalFilesDir returns a
     * directory, which it does not when external storage is unavailable. Any I/O error is printed
     * and not passed to the caller.
     */
    public static void logToFile(final String data) {
        Log.d("logToFile", data);
        if (Application.application.getExternalFilesDir(null) != null) {
            final File path = new File(Application.application.getExternalFilesDir(null).getAbsolutePath() + "/"
                    + Application.LOG_FOLDER + "/");

            if (!path.exists()) {
                path.mkdirs();
            }
            final File file = new File(path, "log.txt");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opened in append mode so the log keeps growing across app runs.
                final FileOutputStream fil = new FileOutputStream(file, true);
                final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fil);
                try {
                    outputStreamWriter.append(data);
                    outputStreamWriter.append("\n\r");
                    outputStreamWriter.flush();
                } finally {
                    // Closing the writer also closes the underlying FileOutputStream.
                    outputStreamWriter.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
