package cz.dratemex.laradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.laradio.model.Elan;
import cz.dratemex.laradio.model.ElanMeta;
import cz.dratemex.laradio.model.StationsMeta;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void stopStandIn() {
        Host.stopStandIn();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment shown(DeviceSettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    private static DeviceSettingsActivity openDeviceSettings() throws Exception {
        DeviceSettingsActivity activity = Robolectric.buildActivity(DeviceSettingsActivity.class).setup().get();
        Host.runUntil(() -> true, 0);
        return activity;
    }

    /** From the device list through Search and LARA to the scan (left) or the form (right). */
    private static void openSearch(DeviceSettingsActivity activity, int scanOrManual) throws Exception {
        activity.findViewById(R.id.searchBtn).performClick();
        Host.runUntil(() -> true, 0);
        assertEquals("Back", text(activity, R.id.section));
        activity.findViewById(R.id.rightButton).performClick();
        Host.runUntil(() -> true, 0);
        activity.findViewById(scanOrManual).performClick();
        Host.runUntil(() -> true, 0);
    }

    private static List<String> listed(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    private static void scanned(DeviceSettingsActivity activity) throws Exception {
        assertTrue(Host.runUntil(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE, 10000));
    }

    private static boolean listShows(DeviceSettingsActivity activity, String header) {
        return shown(activity) instanceof FragLaraList && text(activity, R.id.sectionName).equals(header);
    }

    @Test
    public void aScanFindsTheStandInAndSavesIt() throws Exception {
        Host.startStandIn(true, "Radio 1", "Radio 2");
        Host.prepare();
        DeviceSettingsActivity activity = openDeviceSettings();
        assertEquals("0 devices", text(activity, R.id.sectionName));
        openSearch(activity, R.id.leftButton);
        scanned(activity);
        ListView found = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Kitchen"), listed(found));

        activity.findViewById(R.id.continueButton).performClick();
        assertEquals("Choose a device first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        activity.findViewById(R.id.continueButton).performClick();
        Host.runUntil(() -> true, 0);
        assertEquals("Kitchen", text(activity, R.id.nameEdit));
        assertEquals("127.0.0.1", text(activity, R.id.ipEdit));

        activity.findViewById(R.id.continueButton).performClick();
        assertTrue(Host.runUntil(() -> listShows(activity, "1 devices"), 10000));
        assertEquals("Kitchen", ElanMeta.getElanByIp("127.0.0.1").name);
        assertEquals("Radio 2", StationsMeta.getStation(1, "127.0.0.1").name);
    }

    @Test
    public void theScanChecksEachReplyAndReadsItsName() throws Exception {
        DatagramSocket lara = new DatagramSocket(new InetSocketAddress("127.0.0.1", 61695));
        Thread answer = new Thread(() -> {
            try {
                for (int i = 0; ; i++) {
                    DatagramPacket request = new DatagramPacket(new byte[64], 64);
                    lara.receive(request);
                    byte[] reply = new byte[42];
                    byte[] header = {(byte) 0xFF, (byte) 0xFA, (byte) 0xFA, (byte) 0xFF};
                    System.arraycopy(header, 0, reply, 0, 4);
                    reply[10] = 3;
                    reply[15] = 10;
                    reply[18] = (byte) (i + 1);
                    // a wrong header, a wrong type, a zero-ended name, a name of the whole 17 bytes
                    byte[] name = (i < 2 ? "Ignored " + i : i == 2 ? "Obývák" : "Seventeen letters!").getBytes("ISO-8859-2");
                    System.arraycopy(name, 0, reply, 19, Math.min(17, name.length));
                    if (i == 0) reply[1] = 0;
                    if (i == 1) reply[10] = 4;
                    lara.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        });
        answer.start();
        try {
            Host.prepare();
            DeviceSettingsActivity activity = openDeviceSettings();
            openSearch(activity, R.id.leftButton);
            scanned(activity);
            assertEquals(Arrays.asList("Obývák", "Seventeen letters"), listed((ListView) activity.findViewById(android.R.id.list)));
        } finally {
            lara.close();
        }
    }

    @Test
    public void theServerScanReadsTheNameAfterTheOtherFields() throws Exception {
        DatagramSocket server = new DatagramSocket(new InetSocketAddress("127.0.0.1", 3483));
        new Thread(() -> {
            try {
                byte[] reply = "EIPAD\u0009127.0.0.1NAME\u000bHome server".getBytes("US-ASCII");
                while (true) {
                    DatagramPacket request = new DatagramPacket(new byte[512], 512);
                    server.receive(request);
                    server.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        }).start();
        try {
            Host.prepare();
            DeviceSettingsActivity activity = openDeviceSettings();
            activity.findViewById(R.id.searchBtn).performClick();
            Host.runUntil(() -> true, 0);
            activity.findViewById(R.id.leftButton).performClick();
            Host.runUntil(() -> true, 0);
            assertEquals("Server", text(activity, R.id.sectionName));
            activity.findViewById(R.id.leftButton).performClick();
            Host.runUntil(() -> true, 0);
            assertEquals("Searching for media servers", text(activity, R.id.sectionName));
            scanned(activity);
            assertEquals(Arrays.asList("Home server"), listed((ListView) activity.findViewById(android.R.id.list)));
        } finally {
            server.close();
        }
    }

    @Test
    public void theScreensSurviveRecreationAndBeingLeftDuringADownloadOrScan() throws Exception {
        Host.prepare();
        ActivityController<DeviceSettingsActivity> controller = Robolectric.buildActivity(DeviceSettingsActivity.class).setup();
        openSearch(controller.get(), R.id.rightButton);
        controller.recreate();
        Host.runUntil(() -> true, 0);
        assertTrue(shown(controller.get()) instanceof FragSettingsManualSearch);

        // the form is left while its station download runs; nothing answers it or the scan below
        ((EditText) controller.get().findViewById(R.id.nameEdit)).setText("Office");
        ((EditText) controller.get().findViewById(R.id.ipEdit)).setText("127.0.0.1");
        controller.get().findViewById(R.id.continueButton).performClick();
        controller.get().backClicked();
        Host.runUntil(() -> false, 3000);
        assertTrue(listShows(controller.get(), "1 devices"));

        // the scan ends after the screen was left
        openSearch(controller.get(), R.id.leftButton);
        controller.get().backClicked();
        Host.runUntil(() -> false, 8000);
        assertTrue(listShows(controller.get(), "1 devices"));
    }

    @Test
    public void aDeviceAtANewAddressIsKnownByItsMac() throws Exception {
        Host.prepare();
        MainActivityTest.saveLara("Kitchen", "10.0.0.2", false);
        Elan moved = new Elan();
        moved.ipAddress = "10.0.0.3";
        moved.macAddress = "00:11:22:33:44:55";
        assertEquals(Elan.ElanState.updated, ElanMeta.getElanState(moved).getState());
        moved.macAddress = "66:77:88:99:AA:BB";
        assertEquals(Elan.ElanState.newest, ElanMeta.getElanState(moved).getState());
        moved.ipAddress = "10.0.0.2";
        assertEquals(Elan.ElanState.saved, ElanMeta.getElanState(moved).getState());
    }

    @Test
    public void theFormRefusesAnEmptyNameAndAddsADevice() throws Exception {
        Host.startStandIn(false, "Radio 1");
        Host.prepare();
        DeviceSettingsActivity activity = openDeviceSettings();
        openSearch(activity, R.id.rightButton);
        ((EditText) activity.findViewById(R.id.ipEdit)).setText("127.0.0.1");
        activity.findViewById(R.id.continueButton).performClick();
        assertEquals("Enter a name and an IP address", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ElanMeta.getCount());

        ((EditText) activity.findViewById(R.id.nameEdit)).setText("Office");
        activity.findViewById(R.id.continueButton).performClick();
        assertTrue(Host.runUntil(() -> listShows(activity, "1 devices"), 10000));
        assertEquals("Office", ElanMeta.getElanByIp("127.0.0.1").name);
        assertEquals("Radio 1", StationsMeta.getStation(0, "127.0.0.1").name);
    }

    @Test
    public void deleteAsksAndEditOpensTheFilledForm() throws Exception {
        Host.prepare();
        MainActivityTest.saveLara("Kitchen", "127.0.0.1", true);
        DeviceSettingsActivity activity = openDeviceSettings();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 1, 5000));

        list.getAdapter().getView(0, null, list).findViewById(R.id.containerDelete).performClick();
        assertEquals("Delete Kitchen?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, ElanMeta.getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.containerDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 0, 5000));

        MainActivityTest.saveLara("Kitchen", "127.0.0.1", true);
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
        list.getAdapter().getView(0, null, list).findViewById(R.id.containerEdit).performClick();
        Host.runUntil(() -> true, 0);
        assertEquals("Kitchen", text(activity, R.id.nameEdit));
        assertEquals("00:11:22:33:44:55", text(activity, R.id.macEdit));
        assertEquals("1.0", text(activity, R.id.firmwareEdit));
    }

    @Test
    public void backGoesWhereTheScreenLeadsBack() throws Exception {
        Host.startStandIn(false);
        Host.prepare();
        String[][] routes = {
                {"FragLaraList", null}, {"FragSettingsLaraOrServer", null}, {"FragSettingsAutoOrManual", null},
                {"FragSettingsScanSearch", "FragLaraList"}, {"FragSettingsManualSearchFromScan", "FragSettingsScanSearch"},
                {"FragSettingsManualSearch", "FragLaraList"}};
        Fragment[] screens = {FragLaraList.newInstance(), FragSettingsLaraOrServer.newInstance(), FragSettingsAutoOrManual.newInstance(),
                FragSettingsScanSearch.newInstance(), FragSettingsManualSearch.newInstance(), FragSettingsManualSearch.newInstance()};
        for (int i = 0; i < routes.length; i++) {
            DeviceSettingsActivity activity = openDeviceSettings();
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment, screens[i], routes[i][0]).commitNow();
            activity.backClicked();
            Host.runUntil(() -> true, 0);
            if (routes[i][1] == null) {
                assertTrue(routes[i][0], activity.isFinishing());
            } else {
                assertNotNull(routes[i][0], activity.getSupportFragmentManager().findFragmentByTag(routes[i][1]));
            }
            if (activity.findViewById(R.id.progressBar1) != null) scanned(activity);
        }
    }

    @Test
    public void theLeftMenuOpensEachScreen() throws Exception {
        Host.prepare();
        MainActivity activity = MainActivityTest.startWithLara("Kitchen");
        activity.findViewById(R.id.roomLeftButton).performClick();
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.primaryMenu).getView();
        assertTrue(menu.isShown());
        Class<?>[] screens = {NowPlayingActivity.class, DeviceSettingsActivity.class, MediaServerSettings.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndCloses() throws Exception {
        Host.prepare();
        for (int button : new int[]{R.id.roomLeftButton, R.id.section, R.id.roomRightButton}) {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            assertEquals("1.0", text(about, R.id.versionView));
            about.findViewById(button).performClick();
            assertTrue(about.isFinishing());
        }
    }

    @Test
    public void nowPlayingShowsTheChosenLarasStationsOnItsOwn() throws Exception {
        Host.prepare();
        MainActivityTest.chooseLara("Kitchen");
        StationsMeta.Station station = new StationsMeta.Station();
        station.ip = "127.0.0.1";
        station.name = "Radio 1";
        StationsMeta.save(station);
        NowPlayingActivity activity = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        ListView stations = (ListView) activity.findViewById(android.R.id.list);
        assertTrue(Host.runUntil(() -> stations.getAdapter().getCount() == 1, 5000));
        stations.getAdapter().getView(0, null, stations).performClick();
        assertEquals("Radio 1", text(activity, R.id.playingName));
    }
}
