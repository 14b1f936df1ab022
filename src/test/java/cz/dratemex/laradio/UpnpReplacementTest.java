package cz.dratemex.laradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.junit.After;
import org.junit.Test;

/** The DIDL-Lite rules the media server search and the song metadata rest on. */
public class UpnpReplacementTest {

    /**
     * Runs after each test, even a failed one, so the next test can start its own server.
     */
    @After
    public void stopStandIn() {
        Host.stopStandIn();
    }

    @Test
    public void browseHandsOverTheServersItems() throws Exception {
        Host.startStandIn(false);
        // Must be set before search(), because the search thread reads it when it sends; this
        // address sends the M-SEARCH straight to the local server rather than to the multicast
        // group.
        System.setProperty(ControlPoint.SSDP_ADDRESS_PROPERTY, "127.0.0.1:1900");
        UpnpServiceImpl upnp = new UpnpServiceImpl();
        upnp.getControlPoint().search();
        Device server = null;
        // Polls up to 200 times with 20 ms pauses, about 4 seconds, which outlasts the 3-second
        // window the search listens for; if no device is found, server stays null and the Browse
        // below throws a NullPointerException.
        for (int i = 0; i < 200 && server == null; i++, Thread.sleep(20)) {
            for (Device device : upnp.getRegistry().getDevices()) {
                if (device.findService(new UDAServiceType("ContentDirectory")) != null) server = device;
            }
        }
        final List<Item> items = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        upnp.getControlPoint().execute(new Browse(server.findService(new UDAServiceType("ContentDirectory")), "1", BrowseFlag.DIRECT_CHILDREN) {
            @Override
            public void received(ActionInvocation actionInvocation, DIDLContent didl) {
                items.addAll(didl.getItems());
                done.countDown();
            }

            @Override
            public void updateStatus(Status status) {
            }

            // Failure also releases the latch so the wait ends at once; the failure then shows up
            // in the item count check instead of as a timeout.
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Shut down before the item checks so that a failed check leaves no executor threads
        // running.
        upnp.shutdown();
        assertEquals(2, items.size());
        assertEquals("Second song", items.get(1).getTitle());
        assertTrue(items.get(1) instanceof MusicTrack);
        assertEquals("http://127.0.0.1:62001/media/2.mp3", items.get(1).getFirstResource().getValue());
        assertEquals("audio/mpeg", items.get(1).getFirstResource().getMimeType());
    }

    @Test
    public void generatedMetadataReadsBackWithItsSpecialCharacters() throws Exception {
        MusicTrack track = new MusicTrack("7", "0", "Rock & Roll", "A <B>", "Best \"of\"", new PersonWithRole("A <B>"),
                new Res("audio/mpeg", 1234L, "00:03:05", null, "http://127.0.0.1:8080/audio/7.mp3"));
        MusicTrack back = (MusicTrack) new DIDLParser().parse(new DIDLParser().generate(new DIDLContent().addItem(track))).getItems().get(0);
        assertEquals("7", back.getId());
        assertEquals("Rock & Roll", back.getTitle());
        assertEquals("A <B>", back.getCreator());
        assertEquals("Best \"of\"", back.getAlbum());
        assertEquals(Long.valueOf(1234), back.getFirstResource().getSize());
        assertEquals("00:03:05", back.getFirstResource().getDuration());
        assertEquals("http://127.0.0.1:8080/audio/7.mp3", back.getFirstResource().getValue());
    }
}
