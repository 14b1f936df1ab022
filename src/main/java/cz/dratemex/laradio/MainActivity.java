/*
 * Runs the main player screen. It wires a slide menu with a zone menu fragment, a room pager, and
 * the now-playing and list fragments, and it binds the UPnP and system services, handing their
 * binders to the SystemManager singleton. onContentChanged does all of the one-time setup.
 * onResume refreshes the controller title, the blurred background and the station list, and
 * registers two broadcast receivers that onPause unregisters. Leaving the foreground takes a CPU
 * lock and a Wi-Fi lock, which are released again on resume. Stations are kept as newline-joined
 * text in the "userdetails" preferences: passData writes them and getStation reads them back.
 */
package cz.dratemex.laradio;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.laradio.common.Application;
import cz.dratemex.laradio.dialog.LaraAddressPreference;
import cz.dratemex.laradio.framework.BaseActivity;
import cz.dratemex.laradio.listeners.OnItemChangedListener;
import cz.dratemex.laradio.mediaserver.core.SystemManager;
import cz.dratemex.laradio.mediaserver.service.ISystemService;
import cz.dratemex.laradio.mediaserver.service.SystemService;
import cz.dratemex.laradio.mediaserver.service.UpnpService;
import cz.dratemex.laradio.model.Elan;
import cz.dratemex.laradio.model.ElanMeta;
import cz.dratemex.laradio.model.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import me.tangke.slidemenu.SlideMenu;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/**
 * Serves as the zone item listener, the slide-menu state listener and the receiver of station data
 * from the address preference dialog.
 */
public class MainActivity extends BaseActivity implements OnItemChangedListener, SlideMenu.OnSlideStateChangeListener, LaraAddressPreference.DataPassListener {
    private final String TAG = "HomeActivity";
    private ViewPager pager;
    private TextView laraName;
    private ListView listView;
    private Player activePlayer;
    /**
     * Replaced in onReceived and indexed by pager position in onPageSelected; the adapter is built
     * from this same list, so indexes and pages match.
     */
    private static ArrayList<Player> allPlayers;
    private OnItemChangedListener zoneListener;
    /**
     * Static so that disconected can change the bar without an instance; it is assigned in
     * onContentChanged and is null until then.
     */
    static RelativeLayout zoneSwitch;
    private ItemAdapter mAdapter;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Static so that fragments can reach it through getSlideMenuForFragment; it holds the menu of
     * the activity that most recently ran onContentChanged.
     */
    private static SlideMenu sm;
    public static ArrayList<Player> players;
    private boolean mCanMusicfolder = false;
    private boolean mCanRandomplay = false;
    private static final int ARTISTS = 0;
    private static final int ALBUMS = 1;
    private static final int SONGS = 2;
    private static final int GENRES = 3;
    private static final int YEARS = 4;
    private static final int NEW_MUSIC = 5;
    private static final int MUSIC_FOLDER = 6;
    private static final int RANDOM_MIX = 7;
    private static final int PLAYLISTS = 8;
    private static final int INTERNET_RADIO = 9;
    private static final int FAVORITES = 10;
    private static final int APPS = 11;
    private AndroidUpnpService upnpService;
    private ISystemService systemServiceBinder;
    private PowerManager pManager;
    private LocalDevice mediaServer;
    private BrowseRegistryListener registryListener = new BrowseRegistryListener();
    /**
     * Every listener here is told the active player's state each time onItemChanged runs.
     */
    private ArrayList<ZoneListener> zoneOffListener = new ArrayList<ZoneListener>();
    /**
     * Keyed by player name; onItemChanged looks up the active player here, so a name with no entry
     * gives the listeners null.
     */
    public ConcurrentHashMap<String, Player> stateMap = new ConcurrentHashMap<>();
    /**
     * Lets wakeLockScreenOn run only once after each wakeLockScreenOff, which sets it back to
     * false.
     */
    private boolean isScreenOn = false;
    private PowerManager.WakeLock wakeLockScreen;

    /**
     * Callbacks for the objects in zoneOffListener; of the three, this class only calls
     * onZoneTypeChanged.
     */
    public interface ZoneListener{
        public abstract void zoneStateChanged(boolean state);
        public abstract void zoneError();
        public abstract void onZoneTypeChanged(Player zone);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        setSlideRole(R.layout.multimedia);
        setSlideRole(R.layout.layout_primary_menu);
        setSlideRole(R.layout.layout_secondary_menu);

        pManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // Both locks are only created here; onPause acquires them and releaseWakeLock frees them.
        wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "playlistWakeLock");
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "playlistWifiLock");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        zoneSwitch = (RelativeLayout) findViewById(R.id.zoneSwitch);
        // The zone menu fragment is cast to FragMenu and used through OnItemChangedListener; it
        // must exist before the intent extra below is applied to it.
        zoneListener = (FragMenu) getSupportFragmentManager().findFragmentById(
                R.id.zoneMenu);

        if(getIntent() != null) {
            // The optional "menu" extra is an index into ReducedDeviceType.values(): -1 (absent)
            // skips the preset, and 0 selects the first constant. Any value at or above the number
            // of constants makes the array lookup throw.
            int menuPosition = getIntent().getIntExtra("menu", -1);
            if(menuPosition != -1) {
                zoneListener.onDefaultPreset(ReducedDeviceType.values()[menuPosition]);
            }
        }

        getSharedPreferences("Squeezer", Context.MODE_PRIVATE);

        // Both arrow buttons share onPageClick, which tells them apart by view id.
        findViewById(R.id.roomLeftButton).setOnClickListener(onPageClick);
        findViewById(R.id.roomRightButton).setOnClickListener(onPageClick);

        pager = (ViewPager) findViewById(R.id.roomGallery);

        // The pager starts with no adapter; onReceived installs one once the player list arrives.
        pager.setAdapter(null);
        pager.setOnPageChangeListener(pageListener);

        laraName = (TextView) findViewById(R.id.roomGalleryText);

        sm = getSlideMenu();
        sm.setOnSlideStateChangeListener(this);
        sm.setEdgeSlideEnable(true);

        // BIND_AUTO_CREATE starts each service if needed. The connections below pass the binders
        // to SystemManager, and onDestroy unbinds both.
        Intent intentGetPort = new Intent(this, UpnpService.class);
        this.bindService(intentGetPort, mUpnpServiceConnection,
                Context.BIND_AUTO_CREATE);

        Intent intentSystemService = new Intent(this, SystemService.class);
        this.bindService(intentSystemService, mSystemServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns null until some instance has run onContentChanged.
     */
    public static SlideMenu getSlideMenuForFragment(){
        return sm;
    }

    @Override
    protected void onServiceConnected() {
        Log.e("Connect", "fsf");
    }

    /**
     * Asks the bound service for music folders and players starting at 0. With no service it does
     * nothing, and a RemoteException is only printed.
     */
    private void initialCall() {
        if (getService() != null) {
                try {
                    getService().musicFolders(0, null);
                    getService().players(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
        }
    }

    private boolean mRegisteredCallbacks;
    /**
     * Sets the flag on the first call; later calls change nothing.
     */
    private void maybeRegisterCallbacks() {
        if (!mRegisteredCallbacks) {
            mRegisteredCallbacks = true;
        }
    }

    /**
     * Gives the top zone bar one background for true and another for false; zoneSwitch must
     * already have been found by onContentChanged.
     */
    public static void disconected(final boolean disconneted) {
        if (disconneted == true) {
            zoneSwitch.setBackgroundResource(R.drawable.sedy_pruh_horni);
        } else {
            zoneSwitch.setBackgroundResource(R.drawable.modry_pruh_horni);
        }
    }

    @Override
    public void onBackPressed() {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_HOME);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getService() != null) {
            Log.e("resume", "sad");
        }

        try {
            // Finds the controller for the stored "squeezer.laraaddr" with ":61695" removed. If no
            // address is stored, the IP is not known, or any other exception occurs, the title
            // keeps its previous text.
            Elan sel = ElanMeta.getElanByIp(getSharedPreferences("Squeezer", Context.MODE_PRIVATE).getString("squeezer.laraaddr", null).replace(":61695", ""));
            laraName.setText(sel.name);
        }catch (Exception e){

        }

        // The placeholder album image is blurred into the screen background on every resume; if
        // that fails, the previous background stays.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.album_zastupny_obrazek_760x760);

        try {
            Bitmap bb = BlurBuilder.blur(this, bm);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_background);
            layout.setBackground(new BitmapDrawable(this.getResources(), bb));
        }catch (Exception e){
            e.printStackTrace();
        }

        ((NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment))
                .setStation(getStation());

        ((BaseListFragment) getSupportFragmentManager().findFragmentById(R.id.baselistFrag))
                .setStation(getStation());

        // Both receivers are registered on every resume and unregistered on pause; the actions are
        // the package name with the suffix appended directly, with no separator.
        registerReceiver(mJettyPortReceiver,  new IntentFilter(getPackageName() + "INTENT_TO_SEND_ACTUAL_PORT"));
        // This receiver only shows a toast, so it needs no state beyond the registration.
        registerReceiver(mRequiredStoragePermission,  new IntentFilter(getPackageName() + "INTENT_REQUIRED_STORAGE_PERMISSION"));

        // The locks taken in onPause are held only while the activity is in the background.
        releaseWakeLock();

        // Published so that other code can reach the foreground activity through Application.
        Application.currentActivity = this;
    }

    /**
     * Stores the port from the broadcast and clears musicDataSuccessfullyLoaded. For
     * "SEND_ACTUAL_IP" only the presence of the extra is checked, and the value logged is the
     * stored Application.SERVER_IP.
     */
    private BroadcastReceiver mJettyPortReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the port extra are ignored entirely; if the extra exists but is
            // not an int, the port becomes 0.
            if (intent != null && intent.hasExtra("SEND_ACTUAL_PORT")) {
                // Extract new value of port
                Application.SERVER_PORT = intent.getIntExtra("SEND_ACTUAL_PORT", 0);
                Log.e("JettyResourceServer", "PORT JETTY JRS " + Application.SERVER_PORT);

                if (intent.hasExtra("SEND_ACTUAL_IP")){
                    Log.e("JettyResourceServer", "IP JETTY JRS " + Application.SERVER_IP);
                }

                // Marks the cached music data as not loaded after every port update.
                Application.musicDataSuccessfullyLoaded = false;
            }
        }
    };

    /**
     * Shows the toast through the application context, so it does not depend on this activity
     * still being shown.
     */
    private BroadcastReceiver mRequiredStoragePermission = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Inform user that it's required storage permission
            Toast.makeText(Application.getApplication(), Application.getStringValue(R.string.requiredPermissionData), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onPause() {
        // The CPU and Wi-Fi locks are taken as the activity leaves the foreground and are held
        // until releaseWakeLock is called, at the latest on the next resume.
        wakeLock.acquire();
        wifiLock.acquire();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mJettyPortReceiver);
        unregisterReceiver(mRequiredStoragePermission);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        //Cancel all notifications
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll(); // removes all notifications by this app.

        unbindService(mUpnpServiceConnection);
        unbindService(mSystemServiceConnection);

        SystemManager.getInstance().destroy();

        // onPause has normally already removed the receivers, so the exception from removing them
        // again is swallowed here.
        try {
            unregisterReceiver(mJettyPortReceiver);
            unregisterReceiver(mRequiredStoragePermission);
        } catch (Exception e) {
        }

        super.onDestroy();

        // Only when the app is left; a recreated activity keeps its process.
        if (isFinishing())
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only logs the start and failure of remote device discovery; every other registry event keeps
     * DefaultRegistryListener's empty behaviour.
     */
    protected class BrowseRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry,
                                                 RemoteDevice device) {
            Log.d("BrowseRegistryListener", "remoteDeviceDiscoveryStarted: " + device.getDetails().getFriendlyName() + " // " + device.toString());
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry,
                                                RemoteDevice device, Exception ex) {
            Log.d("BrowseRegistryListener", "remoteDeviceDiscoveryFailed: " + device.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.d("KEYCODE", "KEYCODE_VOLUME_UP");
                ((NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment))
                        .volumePlus();
                handled = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.d("KEYCODE", "KEYCODE_VOLUME_DOWN");
                    ((NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment))
                            .volumeMinus();
                handled = true;
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing instance to the front and removes the
     * activities above it, instead of creating a second copy.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds for the in-process binder that UpnpService returns; the same instance
            // is shared through SystemManager and Application.
            UpnpService.LocalBinder binder = (UpnpService.LocalBinder) service;
            UpnpService upnpService = binder.getService();

            SystemManager.getInstance().setUpnpService(upnpService);

            Application.upnpService = upnpService;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            SystemManager.getInstance().setUpnpService(null);
            Log.e("serviceUpnp", "disconnected");
        }
    };

    private ServiceConnection mSystemServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface returns the local implementation when the service runs in this process,
            // and otherwise wraps the binder in an AIDL proxy.
            systemServiceBinder = ISystemService.Stub.asInterface(service);

            SystemManager.getInstance().setSystemService(systemServiceBinder);
            Application.logToFile("mSystemServiceConnection - onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            SystemManager.getInstance().setSystemService(null);
            Application.logToFile("mSystemServiceConnection - onServiceDisconnected");
        }
    };

    /**
     * Forwards the type to the now-playing fragment, which must be present in the layout.
     */
    public void changeMenu(ReducedDeviceType type){
        ((NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment))
                .onMenuChanged(type);
    }

    /**
     * Checking isHeld first keeps release from throwing when no lock was taken, for example on the
     * first resume before any pause.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Wakes the screen with a dim, wakeup-causing lock that is acquired and released at once, then
     * restores the user's brightness. ON_AFTER_RELEASE resets the screen timeout as the lock is
     * released. Does nothing while pManager is null or isScreenOn is already true.
     */
    public void wakeLockScreenOn(){
        if(!isScreenOn && pManager != null) {
            wakeLockScreen = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "wakeScreenOn");
            wakeLockScreen.acquire();
            wakeLockScreen.release();
            isScreenOn = true;
            // the brightness wakeLockScreenOff dropped to 0 goes back to the user's setting
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Keeps the window on through FLAG_KEEP_SCREEN_ON but sets its brightness to 0, so the display
     * stays on and dark. Setting isScreenOn to false lets the next wakeLockScreenOn restore the
     * brightness.
     */
    public void wakeLockScreenOff(){
        if(pManager != null) {
            wakeLockScreen = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeScreenOn");
            wakeLockScreen.acquire();
            wakeLockScreen.release();
        }

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.screenBrightness = 0;
        getWindow().setAttributes(layoutParams);
        isScreenOn = false;

    }

    /**
     * Splits the list that passData writes with one newline after each entry. Java's split drops
     * the trailing empty piece, so "A\nB\n" gives {"A","B"}.
     */
    public String[] getStation(){

        return getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("stations", "").split("\n");
    }

    /**
     * Given to each ItemAdapter; it reads the player at the current page and does nothing else
     * with it.
     */
    final private View.OnClickListener pagerListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Player player = allPlayers.get(pager.getCurrentItem());
        }
    };

    @Override
    public void onItemChanged(Object item) {
        zoneListener.onItemChanged(item);
        if (getService() != null) {
            try {
                getService().adjustVolumeBy(1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        for (ZoneListener z : zoneOffListener) {
            z.onZoneTypeChanged(stateMap.get(activePlayer.getName()));
        }
    }

    public static ArrayList<Player> getAllPlayers() {
        return allPlayers;
    }

    /**
     * May be called from any thread, because the swap is posted to the UI thread. items must be an
     * ArrayList of Player: the first cast checks for ArrayList, and the Player cast is unchecked.
     */
    public void onReceived(int pageCount, int actualIndex, List<?> items) {
        final ArrayList<?> finalItems = (ArrayList<?>) items;
        getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // The list and a fresh adapter are replaced together, so pager positions and
                // allPlayers indexes stay in step.
                allPlayers = (ArrayList<Player>) finalItems;
                mAdapter = new ItemAdapter((ArrayList<Player>) finalItems, getBaseContext(),
                        pagerListener);
                pager.setAdapter(mAdapter);
                onItemChanged(activePlayer);
            }
        });
    }

    /**
     * Sets the arrows from page index i. On the first page the left arrow gets state, and the
     * right arrow hides only when there is one page. i == -1 gives both arrows state. On the last
     * page only the right arrow gets state, and middle pages show both. For example, pageCount 3
     * and i 2 shows the left arrow and gives the right one state.
     */
    private void handleArrows(int state, int i, int pageCount, View left,
                              View right) {
        if (i == 0) {
            left.setVisibility(state);
            if (pageCount == 1) {
                right.setVisibility(View.INVISIBLE);
            } else
                right.setVisibility(View.VISIBLE);
        } else if (i == -1) {
            left.setVisibility(state);
            right.setVisibility(state);
        } else if (i == pageCount - 1) {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(state);
        } else {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener onPageClick = new View.OnClickListener() {
        @Override
        public void onClick(View p1) {
            // Left opens the slide menu on one side. Right first brings the now-playing switcher
            // from child 1 back to child 0, and opens the other side only when child 0 is already
            // showing.
            switch (p1.getId()) {
                case R.id.roomLeftButton:
                    sm.open(false, true);
                    break;
                case R.id.roomRightButton:
                    if(((NowPlayingFragment)getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment)).switcher.getDisplayedChild()==1) {
                        ((NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment)).switcher.setDisplayedChild(0);
                    }
                    else
                        sm.open(true, true);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            if (getService() != null) {
                Player player = allPlayers.get(arg0);
                try {
                    getService().setActivePlayer(player);
                    getService().currentPlaylist(0);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    @Override
    public void onDefaultPreset(ReducedDeviceType type) {

    }

    @Override
    public void onSlideStateChange(int state) {

        Log.e("slidestate", ""+state);
        if (state > 0) {
            ((NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment))
                    .onSlideStateChange(state);
            ((BaseListFragment) getSupportFragmentManager().findFragmentById(R.id.baselistFrag))
                    .onSlideStateChange(state);
        }
    }

    @Override
    public void onSlideOffsetChange(float offsetPercent) {

    }

    @Override
    public void passData(String[] data) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "userdetails", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear drops every key in "userdetails", not only "stations".
        editor.clear();
        StringBuilder builder = new StringBuilder();
        for(String s : data){
            builder.append(s).append("\n");
            Log.e(""+data.length, ""+s);
        }
        // commit writes synchronously, so the getStation calls just below already read the new
        // list.
        editor.putString("stations", builder.toString()).commit();
        try {
            ((BaseListFragment) getSupportFragmentManager().findFragmentById(R.id.baselistFrag))
                .passData(data);
            ((NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment))
                    .setStation(getStation());
            ((BaseListFragment) getSupportFragmentManager().findFragmentById(R.id.baselistFrag))
                    .setStation(getStation());
        }catch (Exception e){
            Log.e("MainActivity.PassData", e.getMessage());
        }
    }
}
