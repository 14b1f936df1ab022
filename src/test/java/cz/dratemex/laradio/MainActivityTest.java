/*
 * Robolectric tests of the main screen. They save LARA devices through ElanMeta and write the
 * preferences that name the chosen one at loopback, then build MainActivity with its full
 * lifecycle. The first test checks the room name, the zone menu, the device list and the UPnP
 * search that finds the device's renderer. The second checks that pausing, resuming, screen-lock
 * calls and recreation leave no held wake lock, no overridden brightness and no killed process.
 * The helpers are static so MusicTest can reuse them, and controller keeps the last activity for
 * later lifecycle calls.
 */
package cz.dratemex.laradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.laradio.common.Application;
import cz.dratemex.laradio.model.Elan;
import cz.dratemex.laradio.model.ElanMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every saved LARA gets the same MAC and firmware. The return value is the copy read back by
     * IP, not the object passed in.
     */
    static Elan saveLara(String name, String ip, boolean selected) {
        Elan elan = new Elan();
        elan.name = name;
        elan.ipAddress = ip;
        elan.macAddress = "00:11:22:33:44:55";
        elan.fwVersion = "1.0";
        elan.isSelected = selected;
        ElanMeta.save(elan);
        return ElanMeta.getElanByIp(ip);
    }

    /** Saves a LARA on this machine as chosen in the right menu. */
    static void chooseLara(String name) {
        saveLara(name, "127.0.0.1", true);
        // The preferences repeat saveLara's MAC and firmware as user name and password, so they
        // agree with the LARA just saved at 127.0.0.1.
        RuntimeEnvironment.getApplication().getSharedPreferences("Squeezer", Context.MODE_PRIVATE).edit()
                .putString("squeezer.laraaddr", "127.0.0.1:61695").putString("squeezer.username", "00:11:22:33:44:55")
                .putString("squeezer.password", "1.0").commit();
    }

    /** The last main screen started, to pause, resume or recreate it. */
    static ActivityController<MainActivity> controller;

    /** Starts the main screen with that LARA chosen. */
    static MainActivity startWithLara(String name) {
        chooseLara(name);
        // setup drives the activity from create through resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void mainScreenShowsTheChosenLaraTheMenuAndTheDevices() throws Exception {
        // The device is started before prepare; prepare does not touch it.
        Host.startStandIn(false);
        Host.prepare();
        // A second, unselected LARA at another address makes the list hold two rows, with only
        // Kitchen ticked.
        saveLara("Bedroom", "10.0.0.2", false);
        MainActivity activity = startWithLara("Kitchen");
        final ListView devices = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.baselistFrag)
                .getView().findViewById(android.R.id.list);
        // The device list can fill after setup returns, so the test polls for up to 5 s instead of
        // checking at once.
        assertTrue(Host.runUntil(() -> devices.getAdapter().getCount() == 2, 5000));

        assertEquals("Kitchen", ((TextView) activity.findViewById(R.id.roomGalleryText)).getText().toString());
        List<String> menu = new ArrayList<>();
        Host.visibleTexts(activity.getSupportFragmentManager().findFragmentById(R.id.zoneMenu).getView(), menu);
        assertEquals(Arrays.asList("Radio", "Favourites", "Music", "Folders"), menu);

        View first = devices.getAdapter().getView(0, null, devices);
        View second = devices.getAdapter().getView(1, null, devices);
        assertEquals("Bedroom", ((TextView) first.findViewById(R.id.elan_text)).getText().toString());
        assertEquals("Kitchen", ((TextView) second.findViewById(R.id.elan_text)).getText().toString());
        assertTrue(((CheckBox) second.findViewById(R.id.elan_cbx)).isChecked());

        // UpnpService's search finds the chosen LARA's renderer
        assertTrue(Host.runUntil(() -> Application.getSelectedLaraDevice() != null, 5000));
        assertTrue(Application.getSelectedLaraDevice().getIdentity().toString().contains("http://127.0.0.1:62000/MediaRenderer.xml"));
    }

    @Test
    public void pausingResumingAndRecreatingLeaveNoLocksDarkScreenOrKilledProcess() throws Exception {
        Host.prepare();
        MainActivity activity = startWithLara("Kitchen");
        // Two pause and resume cycles must leave the last wake lock released.
        controller.pause().resume().pause().resume();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The calls go on, off, then on again; the test expects the window brightness to stay
        // unoverridden after this sequence.
        activity.wakeLockScreenOn();
        activity.wakeLockScreenOff();
        activity.wakeLockScreenOn();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0);

        // Recreating the activity must not kill the test's own process.
        controller.recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @After
    public void stopStandIn() {
        Host.stopStandIn();
    }
}
