package cz.dratemex.laradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import cz.dratemex.laradio.model.Elan;
import cz.dratemex.laradio.model.ElanMeta;
import cz.dratemex.laradio.model.StationsMeta;
import cz.dratemex.laradio.service.RadioDownloadTask;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    /**
     * Twelve names in order, served by Host.startStandIn and expected back from StationsMeta in
     * that same order.
     */
    private static final String[] TWELVE = {"Radio 1", "Radio 2", "Radio 3", "Radio 4", "Radio 5", "Radio 6",
            "Radio 7", "Radio 8", "Radio 9", "Radio 10", "Radio 11", "Radio 12"};

    /**
     * Runs after every test, including failed ones, so a device started by one test does not
     * answer requests in the next.
     */
    @After
    public void stopStandIn() {
        Host.stopStandIn();
    }

    /**
     * Finds the ListView with android.R.id.list inside the fragment whose container id is given;
     * the fragment must already have its view.
     */
    private static ListView list(MainActivity activity, int fragment) {
        return (ListView) activity.getSupportFragmentManager().findFragmentById(fragment).getView().findViewById(android.R.id.list);
    }

    /**
     * Builds a fresh row from the adapter with a null convertView, so clicks reach the listeners
     * the adapter sets on row views rather than the ListView's item click.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Walks positions from 0 upward and stops at the first position with no station, so a gap in
     * positions ends the list early.
     */
    private static List<String> stations(String ip) {
        List<String> names = new ArrayList<>();
        for (int position = 0; StationsMeta.getStation(position, ip) != null; position++) {
            names.add(StationsMeta.getStation(position, ip).name);
        }
        return names;
    }

    /**
     * Saves each name with position equal to its index, e.g. ("a", "b") gives positions 0 and 1,
     * under the exact ip string given.
     */
    private static void saveStations(String ip, String... names) {
        for (int i = 0; i < names.length; i++) {
            StationsMeta.Station station = new StationsMeta.Station();
            station.ip = ip;
            station.name = names[i];
            station.position = i;
            StationsMeta.save(station);
        }
    }

    /**
     * Clears earlier dialogs first so the returned message can only come from this download; then
     * taps the download control on device row 0, waits up to 15 seconds for a dialog and returns
     * its text.
     */
    private static String downloadFrom(MainActivity activity) throws Exception {
        ShadowAlertDialog.reset();
        row(list(activity, R.id.baselistFrag), 0).findViewById(R.id.containerDownload).performClick();
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void choosingALaraStoresItAndShowsItsName() throws Exception {
        Host.prepare();
        MainActivityTest.saveLara("Bedroom", "10.0.0.2", false);
        MainActivity activity = MainActivityTest.startWithLara("Kitchen");
        ListView devices = list(activity, R.id.baselistFrag);
        assertTrue(Host.runUntil(() -> devices.getAdapter().getCount() == 2, 5000));
        TextView name = (TextView) activity.findViewById(R.id.roomGalleryText);

        row(devices, 0).performClick();
        Elan bedroom = ElanMeta.getElanByIp("10.0.0.2");
        assertTrue(bedroom.isSelected);
        assertFalse(ElanMeta.getElanByIp("127.0.0.1").isSelected);
        assertEquals("Bedroom", name.getText().toString());
        assertEquals("10.0.0.2:61695", activity.getSharedPreferences("Squeezer", Context.MODE_PRIVATE).getString("squeezer.laraaddr", null));

        // the chosen one again: nothing changes
        name.setText("");
        // The name was blanked first, so any rewrite of it by the second click would show up.
        row(devices, 0).performClick();
        assertEquals("", name.getText().toString());
        assertEquals(bedroom._id, ElanMeta.selected());
    }

    @Test
    public void downloadStoresTheStationsInTheirOrderAndListsThem() throws Exception {
        Host.startStandIn(true, TWELVE);
        Host.prepare();
        MainActivity activity = MainActivityTest.startWithLara("Kitchen");

        assertEquals("The stations were downloaded", downloadFrom(activity));
        assertEquals(Arrays.asList(TWELVE), stations("127.0.0.1"));
        // The last broadcast sent must be the radio update that tells the station list to reload.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("cz.dratemex.laradioRADIO_UPDATE", broadcasts.get(broadcasts.size() - 1).getAction());
        ListView radios = list(activity, R.id.now_playing_fragment);
        assertTrue(Host.runUntil(() -> radios.getAdapter().getCount() == 12, 5000));
        assertEquals("Radio 12", ((TextView) row(radios, 11).findViewById(R.id.elan_text)).getText().toString());

        // a download cancelled before its first request can be started again
        StationsMeta.delete("127.0.0.1");
        // Stations were deleted first, so 12 stations reappearing proves the second start ran a
        // complete download after the cancel.
        RadioDownloadTask task = new RadioDownloadTask(activity, "127.0.0.1",
                (BaseListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.baselistFrag));
        task.startDownloadingRadios();
        task.cancelDownloading();
        task.startDownloadingRadios();
        assertTrue(Host.runUntil(() -> stations("127.0.0.1").size() == 12, 5000));
    }

    @Test
    public void moreThanFortyStationsEndWithTheFourthBatch() throws Exception {
        String[] many = new String[45];
        for (int i = 0; i < many.length; i++) many[i] = "Radio " + (i + 1);
        Host.startStandIn(true, many);
        Host.prepare();
        MainActivity activity = MainActivityTest.startWithLara("Kitchen");
        assertEquals("The stations were downloaded", downloadFrom(activity));
        assertEquals(Arrays.asList(many).subList(0, 40), stations("127.0.0.1"));
    }

    @Test
    public void theFirstRequestFailsOverToTheLaraPort() throws Exception {
        Host.startStandIn(false, "Radio 1", "Radio 2");
        Host.prepare();
        MainActivity activity = MainActivityTest.startWithLara("Kitchen");
        assertEquals("The stations were downloaded", downloadFrom(activity));
        assertEquals(Arrays.asList("Radio 1", "Radio 2"), stations("127.0.0.1"));
    }

    @Test
    public void aFailedDownloadKeepsTheStations() throws Exception {
        // No Host.startStandIn here, so the first download gets no answer and must leave the
        // existing "Old one" untouched.
        Host.prepare();
        saveStations("127.0.0.1", "Old one");
        saveStations("127.0.0.1:8095", "Old two");
        MainActivity activity = MainActivityTest.startWithLara("Kitchen");
        // nothing answers
        assertEquals("The stations could not be downloaded", downloadFrom(activity));
        assertEquals(Arrays.asList("Old one"), stations("127.0.0.1"));

        // a reply too short to hold the station count; then a first batch of 12 and an empty second
        int[] replies = {12, 13 + 139 * 10, 0};
        // The counter is shared by both downloads below: the first gets the 12-byte reply, whose
        // byte 12 is never set, and fails; the second gets the long reply with byte 12 set to 12,
        // then a reply sent with length -1, which HttpServer treats as having no body.
        AtomicInteger request = new AtomicInteger();
        HttpServer shortReply = HttpServer.create(new InetSocketAddress("127.0.0.1", 8095), 0);
        shortReply.createContext("/data", exchange -> {
            byte[] reply = new byte[replies[request.getAndIncrement()]];
            if (reply.length > 12) reply[12] = 12;
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        shortReply.start();
        try {
            ElanMeta.delete(ElanMeta.selected());
            MainActivityTest.saveLara("Kitchen", "127.0.0.1:8095", true);
            ListView devices = list(activity, R.id.baselistFrag);
            assertTrue(Host.runUntil(() -> devices.getAdapter().getCount() == 1
                    && ElanMeta.make((Cursor) devices.getAdapter().getItem(0)).ipAddress.endsWith("8095"), 5000));
            assertEquals("The stations could not be downloaded", downloadFrom(activity));
            assertEquals(Arrays.asList("Old two"), stations("127.0.0.1:8095"));
            assertEquals("The stations could not be downloaded", downloadFrom(activity));
            assertEquals(Arrays.asList("Old two"), stations("127.0.0.1:8095"));
        } finally {
            shortReply.stop(0);
        }
    }

    @Test
    public void tappingAStationPlaysItOnTheLara() throws Exception {
        // Keeps the device handle so the commands it received can be inspected.
        DeviceStandIn lara = Host.startStandIn(true);
        Host.prepare();
        saveStations("127.0.0.1", "Radio 1", "Radio 2");
        MainActivity activity = MainActivityTest.startWithLara("Kitchen");
        ListView radios = list(activity, R.id.now_playing_fragment);
        assertTrue(Host.runUntil(() -> radios.getAdapter().getCount() == 2, 5000));

        row(radios, 1).performClick();
        assertTrue(Host.runUntil(() -> !lara.commands.isEmpty(), 5000));
        // Checks fixed offsets of the first recorded command: bytes 45 and 46, the MAC as 17 ASCII
        // characters from offset 11, and the firmware text "1.0" from offset 28.
        byte[] command = lara.commands.get(0);
        assertEquals(0x0E, command[45]);
        assertEquals(1, command[46]);
        assertEquals("00:11:22:33:44:55", new String(command, 11, 17, "US-ASCII"));
        assertEquals("1.0", new String(command, 28, 3, "US-ASCII"));

        NowPlayingFragment nowPlaying = (NowPlayingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment);
        assertEquals(1, nowPlaying.switcher.getDisplayedChild());
        assertEquals("Radio 2", ((TextView) activity.findViewById(R.id.playingName)).getText().toString());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until notification 1 exists and carries a title before reading its title and text.
        assertTrue(Host.runUntil(() -> shadowOf(notifications).getNotification(1) != null
                && shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE) != null, 5000));
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Playing", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Radio: Radio 2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The right room button returns the switcher from the playing view, child 1, to child 0.
        activity.findViewById(R.id.roomRightButton).performClick();
        assertEquals(0, nowPlaying.switcher.getDisplayedChild());
    }

    @Test
    public void aLongPressMarksAndUnmarksAFavourite() throws Exception {
        Host.prepare();
        saveStations("127.0.0.1", "Radio 1", "Radio 2");
        MainActivity activity = MainActivityTest.startWithLara("Kitchen");
        ListView radios = list(activity, R.id.now_playing_fragment);
        assertTrue(Host.runUntil(() -> radios.getAdapter().getCount() == 2, 5000));

        // The long press opens the zone menu; its favourites entry is found by tag in the menu
        // fragment's first child.
        row(radios, 1).performLongClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.zoneMenu).getView()).getChildAt(0);
        menu.findViewWithTag(ReducedDeviceType.favourites).performClick();
        // After marking, the list shows only the favourite, so the count drops from 2 to 1 and row
        // 0 is Radio 2.
        assertTrue(Host.runUntil(() -> radios.getAdapter().getCount() == 1, 5000));
        assertEquals("Radio 2", ((TextView) row(radios, 0).findViewById(R.id.elan_text)).getText().toString());

        // A second long press on the favourite unmarks it without the menu, leaving the list empty
        // and station 1 not a favourite.
        row(radios, 0).performLongClick();
        assertTrue(Host.runUntil(() -> radios.getAdapter().getCount() == 0, 5000));
        assertFalse(StationsMeta.getStation(1, "127.0.0.1").isFavourite);
    }

    @Test
    public void volumeKeysSetTheLarasVolume() throws Exception {
        DeviceStandIn lara = Host.startStandIn(false);
        Host.prepare();
        MainActivity activity = MainActivityTest.startWithLara("Kitchen");
        // The volume is set after startup, and the key presses are sent only once the activity's
        // service is bound.
        lara.volume = 20;
        assertTrue(Host.runUntil(() -> activity.getService() != null, 5000));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Each volume key moves the level by one step: up from 20 to 21, then down back to 20.
        assertTrue(Host.runUntil(() -> lara.volume == 21, 5000));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(Host.runUntil(() -> lara.volume == 20, 5000));
    }
}
