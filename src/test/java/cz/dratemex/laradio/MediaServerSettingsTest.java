/*
 * Robolectric tests of the media server settings screen. They cover a search over SSDP on
 * loopback, ticking a found server and saving it, continuing before the search ends, a device
 * whose description cannot be parsed, and selecting and deleting saved servers. start prepares the
 * host, builds the activity and runs one round of pending work. search clicks the search button
 * and waits up to 8 s for the caller's condition. It then advances the main looper by the 15 s the
 * search lasts, so the search's timed work runs before the test continues.
 */
package cz.dratemex.laradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import cz.dratemex.laradio.model.MediaServer;
import cz.dratemex.laradio.model.MediaServerMeta;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaServerSettingsTest {

    @After
    public void stopStandIn() {
        Host.stopStandIn();
    }

    private static MediaServerSettings start() throws Exception {
        Host.prepare();
        MediaServerSettings activity = Robolectric.buildActivity(MediaServerSettings.class).setup().get();
        // A timeout of 0 runs a single round of the main looper and started services.
        Host.runUntil(() -> true, 0);
        return activity;
    }

    /** Search, wait until the condition holds, then let the 15 s the search runs for pass. */
    private static void search(MediaServerSettings activity, Callable<Boolean> found) throws Exception {
        activity.findViewById(R.id.searchBtn).performClick();
        // The search must reach the condition within 8 s of real time, or the test fails here.
        assertTrue(Host.runUntil(found, 8000));
        // A short real pause gives work on other threads time before the main clock jumps 15 s.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTheStandInServerAndSavesTheTickedOne() throws Exception {
        Host.startStandIn(false);
        MediaServerSettings activity = start();
        AndroidUpnpService upnp = (AndroidUpnpService) Host.binder(AndroidUpnpServiceImpl.class);
        // The device announces two devices, the Kitchen LARA and the Home NAS server, so a
        // registry size of 2 means both were found.
        search(activity, () -> upnp.getRegistry().getDevices().size() == 2);

        ListView found = (ListView) activity.findViewById(android.R.id.list);
        // The order of found devices is not fixed, so the server's index is read from the first
        // item's name.
        int server = ((MediaServer) found.getAdapter().getItem(0)).friendlyName.equals("Home NAS") ? 0 : 1;
        View row = found.getAdapter().getView(server, null, found);
        assertEquals("Home NAS", text(row, R.id.checkedTextView));
        // A server that has not been saved yet shows the state "new".
        assertEquals("new", text(row, R.id.state));
        // Clicking the row ticks it, and Continue saves the ticked server and switches to the
        // saved list.
        found.performItemClick(row, server, 0);
        activity.findViewById(R.id.continueButton).performClick();

        assertTrue(Host.runUntil(() -> text(activity.getWindow().getDecorView(), R.id.sectionName).equals("1 devices"), 5000));
        ListView saved = (ListView) activity.findViewById(android.R.id.list);
        assertEquals("Home NAS", text(saved.getAdapter().getView(0, null, saved), R.id.elan_text));
        // the description's fields
        MediaServer stored = MediaServerMeta.make((Cursor) saved.getAdapter().getItem(0));
        // The stored fields come from the server's description document, which the device serves
        // from its own port.
        assertEquals("http://127.0.0.1:62001/", stored.baseURL);
        assertEquals("000000000000", stored.upc);
        assertEquals("http://127.0.0.1:62001/", stored.presentationURI);
        assertEquals(36, stored.serialNumber.length());
    }

    @Test
    public void continuingBeforeTheSearchEndsShowsTheList() throws Exception {
        // No device is started here, so the search can find nothing.
        MediaServerSettings activity = start();
        activity.findViewById(R.id.searchBtn).performClick();
        // One round lets the click's search begin before Continue is pressed.
        Host.runUntil(() -> true, 0);
        activity.findViewById(R.id.continueButton).performClick();
        // The search's 15 s elapse after Continue; the list must still end up showing zero
        // devices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(Host.runUntil(() -> text(activity.getWindow().getDecorView(), R.id.sectionName).equals("0 devices"), 5000));
    }

    @Test
    public void aDescriptionThatCannotBeReadFindsNothing() throws Exception {
        // Counts how many times the description was requested.
        AtomicInteger fetched = new AtomicInteger();
        // Port 0 lets the system choose a free port, which the SSDP reply reads back.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/broken.xml", exchange -> {
            fetched.incrementAndGet();
            // The body has unclosed elements, so any XML parse of it fails.
            byte[] notXml = "<root><device>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, notXml.length);
            exchange.getResponseBody().write(notXml);
            exchange.close();
        });
        broken.start();
        // With no device running, this socket takes the SSDP port prepare points searches at.
        DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1900));
        new Thread(() -> {
            try {
                // Every reply points at the unparsable description on the local HTTP server.
                byte[] reply = ("HTTP/1.1 200 OK\r\nLOCATION: http://127.0.0.1:" + broken.getAddress().getPort()
                        + "/broken.xml\r\nST: upnp:rootdevice\r\nUSN: uuid:broken\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                // Any datagram received gets the same reply. The loop ends when ssdp.close makes
                // receive throw, and that exception is swallowed.
                while (true) {
                    DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
                    ssdp.receive(search);
                    ssdp.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        }).start();
        try {
            MediaServerSettings activity = start();
            // UpnpService's search and this one both read the description
            search(activity, () -> fetched.get() == 2);
            // The failed parse must leave the screen showing the "No device was found" alert and
            // an empty list.
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("No device was found", shadowOf(alert).getMessage().toString());
            assertEquals(0, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
        } finally {
            // Closing in finally frees port 1900 for later tests even when an assertion fails.
            ssdp.close();
            broken.stop(0);
        }
    }

    @Test
    public void listSelectsAndDeletesButKeepsTheLocalServer() throws Exception {
        // prepare runs first here, so the servers saved below are not cleared before the activity
        // starts.
        Host.prepare();
        MediaServer nas = new MediaServer();
        nas.friendlyName = "Home NAS";
        nas.serialNumber = "nas-1";
        MediaServerMeta.save(nas);
        MediaServer local = new MediaServer();
        // Saved under the local server's fixed name and serial number, which the list must not
        // offer to delete.
        local.friendlyName = "LaraDio Android MediaServer";
        local.serialNumber = "Local Device - LaraDio Android MediaServer";
        MediaServerMeta.save(local);
        MediaServerSettings activity = start();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 2, 5000));

        // Row 1 is the local server, whose delete control is hidden.
        View localRow = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, localRow.findViewById(R.id.containerDelete).getVisibility());
        // the local server's row, used again for the NAS
        View nasRow = list.getAdapter().getView(0, localRow, list);
        assertEquals(View.VISIBLE, nasRow.findViewById(R.id.containerDelete).getVisibility());
        // Clicking the row makes the NAS the selected server, stored by its _id.
        nasRow.findViewById(R.id.relativeLayoutItem).performClick();
        assertEquals(MediaServerMeta.getMediaServerBySerialNumber("nas-1")._id, MediaServerMeta.selected());

        nasRow.findViewById(R.id.containerDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Home NAS?", shadowOf(confirm).getMessage().toString());
        // Confirming deletes the NAS; the local server stays, leaving one row and one stored
        // server.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals(1, MediaServerMeta.getCount());
    }
}
