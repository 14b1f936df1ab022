/*
 * Tests the phone's music feature. Songs are added to Host.Songs, the app's HTTP resource server
 * serves them, they play on the device's LARA over UPnP, and the player notification service
 * reports the state. startWithSongs adds two mp3 rows and one ogg row, opens the main screen with
 * Kitchen chosen, and waits until the resource server has broadcast its port. showMenu clicks a
 * zone menu entry by its tag and returns the now-playing list. parsedPolls counts poll broadcasts,
 * and notification reads the title or text of notification 1. Together they check playback
 * commands, the song and album lists, the storage permission, the song URLs, the server's HTTP
 * answers and the notification texts.
 */
package cz.dratemex.laradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.laradio.common.Application;
import cz.dratemex.laradio.mediaserver.database.MediaResourceDao;
import cz.dratemex.laradio.service.PlayerNotificationService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fourthline.cling.support.model.item.Item;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * The contents written to every song file; the playback test compares the bytes the LARA
     * fetched with these exactly.
     */
    private static final byte[] SONG = "ID3 first song's bytes".getBytes();

    @After
    public void stopStandIn() {
        Host.stopStandIn();
    }

    private static MainActivity startWithSongs() throws Exception {
        // Ids 42 to 44 become the song URLs' numbers; the ogg row must not appear among the songs.
        Host.Songs.add(42, "First song", "Artist A", "Album A", "first.mp3", SONG);
        Host.Songs.add(43, "Second song", "Artist B", "Album B", "second.mp3", SONG);
        Host.Songs.add(44, "Voice note", "Me", "Notes", "note.ogg", SONG);
        MainActivity activity = MainActivityTest.startWithLara("Kitchen");
        // the resource server has started and told the main screen its port
        assertTrue(Host.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getAction().endsWith("INTENT_TO_SEND_ACTUAL_PORT")), 5000));
        // One more round lets the main screen handle the port broadcast.
        Host.runUntil(() -> true, 0);
        return activity;
    }

    private static ListView showMenu(MainActivity activity, ReducedDeviceType type) throws Exception {
        // Menu entries are found by the ReducedDeviceType value set as their tag, inside the first
        // child of the zone menu's view.
        ViewGroup menu = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.zoneMenu).getView()).getChildAt(0);
        menu.findViewWithTag(type).performClick();
        // One round lets the click's work reach the list before it is returned.
        Host.runUntil(() -> true, 0);
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment).getView().findViewById(android.R.id.list);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A new row view is made for each position, so the titles reflect the adapter's
            // current data.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.elan_text)).getText().toString());
        }
        return titles;
    }

    /** The polls whose reply the service read (code 171 follows each). */
    private static int parsedPolls() {
        // Broadcasts accumulate for the whole test, so the count only grows; a larger count means
        // at least one more reply was read.
        return (int) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getIntExtra(PlayerNotificationService.UPDATE_PLAYER_INFO, 0) == 171).count();
    }

    private static String notification(int field) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        // Field 0 reads the title and any other value reads the text. The result is null when
        // notification 1 does not exist or lacks that extra.
        CharSequence text = notification == null ? null : notification.extras.getCharSequence(field == 0 ? Notification.EXTRA_TITLE : Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    @Test
    public void aSongPlaysOnTheLaraFromThePhonesServer() throws Exception {
        DeviceStandIn lara = Host.startStandIn(false);
        Host.prepare();
        MainActivity activity = startWithSongs();
        ListView songs = showMenu(activity, ReducedDeviceType.music);

        // The first row is First song, id 42.
        songs.getAdapter().getView(0, null, songs).performClick();
        // The device records the transport state it was sent and the bytes it downloaded, so both
        // must be set before the checks below.
        assertTrue(Host.runUntil(() -> "PLAYING".equals(lara.transportState) && lara.fetched != null, 8000));
        // The song URL is the server's current port plus /audio/ and the id with .mp3, here
        // /audio/42.mp3.
        assertEquals("http://127.0.0.1:" + Application.SERVER_PORT + "/audio/42.mp3", lara.currentUri);
        assertArrayEquals(SONG, lara.fetched);
        assertEquals("First song", ((TextView) activity.findViewById(R.id.playingName)).getText().toString());
        assertEquals(R.drawable.skladby_75x75_modra, shadowOf(((ImageView) songs.getAdapter().getView(0, null, songs)
                .findViewById(R.id.image_radio)).getDrawable()).getCreatedFromResId());
        assertTrue(Host.runUntil(() -> "Playing".equals(notification(0)), 5000));
        // DLNA playback prefixes the title with "Song: ".
        assertEquals("Song: First song", notification(1));

        activity.findViewById(R.id.pauseButton).performClick();
        assertTrue(Host.runUntil(() -> "PAUSED_PLAYBACK".equals(lara.transportState) && "Paused".equals(notification(0)), 5000));
        activity.findViewById(R.id.stopButton).performClick();
        assertTrue(Host.runUntil(() -> "STOPPED".equals(lara.transportState) && "Stopped".equals(notification(0)), 5000));

        // the renderer's own state reaches the playing view with the next poll; a reply without
        // a state changes nothing
        TextView state = (TextView) activity.findViewById(R.id.playingState);
        // With no state in the replies, the test waits for at least one more read poll before
        // setting a new state.
        lara.transportState = null;
        int polls = parsedPolls();
        assertTrue(Host.runUntil(() -> parsedPolls() > polls, 8000));
        lara.transportState = "PLAYING";
        // Each state the device reports must reach the playing view within one poll.
        assertTrue(Host.runUntil(() -> state.getText().toString().equals("Playing"), 8000));
        lara.transportState = "PAUSED_PLAYBACK";
        assertTrue(Host.runUntil(() -> state.getText().toString().equals("Paused"), 8000));
    }

    @Test
    public void musicAndAlbumsListThePhonesMp3sReadOnce() throws Exception {
        Host.prepare();
        MainActivity activity = startWithSongs();
        ListView songs = showMenu(activity, ReducedDeviceType.music);
        assertEquals(Arrays.asList("First song", "Second song"), titles(songs));
        // the chosen menu stays chosen when the screen comes back
        MainActivityTest.controller.pause().resume();
        Host.runUntil(() -> true, 0);
        assertEquals(Arrays.asList("First song", "Second song"), titles(songs));

        // Added after the first read; it must appear in neither list, which shows that songs are
        // read only once.
        Host.Songs.add(45, "Late song", "Artist A", "Album A", "late.mp3", SONG);
        ListView albums = showMenu(activity, ReducedDeviceType.folders);
        List<String> albumTitles = titles(albums);
        // Album order is not fixed, so the titles are sorted before comparing.
        albumTitles.sort(null);
        assertEquals(Arrays.asList("Album A", "Album B"), albumTitles);
        // The unsorted titles give Album A's real position in the list.
        albums.getAdapter().getView(titles(albums).indexOf("Album A"), null, albums).performClick();
        // An opened album lists "..." first and then its songs; Late song is absent even though it
        // is in Album A.
        assertEquals(Arrays.asList("...", "First song"), titles(albums));
        // Clicking "..." returns to the two albums.
        albums.getAdapter().getView(0, null, albums).performClick();
        assertEquals(2, albums.getAdapter().getCount());
    }

    @Test
    public void withoutStoragePermissionNothingIsRead() throws Exception {
        Host.prepare();
        // The denial must come after prepare, because prepare grants storage access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = startWithSongs();
        assertEquals(0, showMenu(activity, ReducedDeviceType.music).getAdapter().getCount());
        assertEquals("The app needs access to the phone's storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyMp3RowsBecomeSongsAtTheServersUrl() throws Exception {
        Host.prepare();
        // The apostrophe is expected to be dropped, giving "Dont stop".
        Host.Songs.add(42, "Don't stop", "Artist A", "Album A", "first.mp3", SONG);
        Host.Songs.add(44, "Voice note", "Me", "Notes", "note.ogg", SONG);
        Host.Songs.add(46, "No extension", "Me", "Notes", "noextension", SONG);
        // The list is built straight from the provider rows, with no activity running.
        List<Item> items = MediaResourceDao.getAudioList("http://127.0.0.1:8080", "0");
        assertEquals(1, items.size());
        assertEquals("Dont stop", items.get(0).getTitle());
        assertEquals("http://127.0.0.1:8080/audio/42.mp3", items.get(0).getFirstResource().getValue());
        // The fixed 185000 ms duration in Songs.add appears as 00:03:05.
        assertEquals("00:03:05", items.get(0).getFirstResource().getDuration());
        // the video list keeps every row with an extension
        assertEquals(2, MediaResourceDao.getVideoList("http://127.0.0.1:8080", "0").size());
    }

    @Test
    public void theServerAnswersNotFoundForAnUnknownSong() throws Exception {
        Host.prepare();
        startWithSongs();
        // Id 999 has no row, so the server answers 404; id 43 exists and is served as audio/mpeg.
        HttpURLConnection unknown = (HttpURLConnection) new URL("http://127.0.0.1:" + Application.SERVER_PORT + "/audio/999.mp3").openConnection();
        assertEquals(404, unknown.getResponseCode());
        HttpURLConnection known = (HttpURLConnection) new URL("http://127.0.0.1:" + Application.SERVER_PORT + "/audio/43.mp3").openConnection();
        assertEquals(200, known.getResponseCode());
        assertEquals("audio/mpeg", known.getContentType());
    }

    @Test
    public void theNotificationSaysTheTypeAndTheStatus() throws Exception {
        Host.prepare();
        // Each case lists the type, the status, the expected title and the expected text.
        Object[][] cases = {
                {PlayerNotificationService.DLNA, PlayerNotificationService.PAUSED, "Paused", "Song: Blue"},
                {PlayerNotificationService.RADIO, PlayerNotificationService.STOPPED, "Stopped", "Radio: Blue"},
                {PlayerNotificationService.RADIO, PlayerNotificationService.PLAYING, "Playing", "Radio: Blue"}};
        for (Object[] c : cases) {
            // startService only queues the intent; runStartedServices delivers it to the service
            // before the notification is read.
            RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), PlayerNotificationService.class)
                    .setAction(PlayerNotificationService.UPDATE_NOTIFICATION_BAR).putExtra(PlayerNotificationService.CURRENT_TYPE, (int) c[0])
                    .putExtra(PlayerNotificationService.CURRENT_STATUS, (int) c[1]).putExtra(PlayerNotificationService.NAME_OF_SONG_OR_RADIO, "Blue"));
            Host.runStartedServices();
            assertEquals(c[2], notification(0));
            assertEquals(c[3], notification(1));
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // a channel the user sees
        assertTrue(manager.getNotificationChannel("laradio_android").getImportance() > NotificationManager.IMPORTANCE_NONE);
    }
}
