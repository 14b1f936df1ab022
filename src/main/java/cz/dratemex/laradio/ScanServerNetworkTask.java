/*
 * Runs a network scan on a background thread for servers that answer a fixed UDP request on port
 * 3483, holding a WiFi lock for the whole scan. doInBackground pads the request bytes to 512 and
 * sends them from an ephemeral local port to the configured address, default broadcast. It repeats
 * this up to ten times, waiting one second for a reply each round. Replies whose first byte is 'E'
 * are parsed field by field for a name, which is mapped to "sender:DefaultPort" in a sorted map.
 * The caller gets the map through getDiscoveredServers() after onScanFinished() runs.
 */
package cz.dratemex.laradio;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.TreeMap;

public class ScanServerNetworkTask extends AsyncTask<Void, Integer, Void> {

    private final String TAG = "scanNetworkTask";
    /**
     * Sorted by server name; a repeated name overwrites the earlier entry.
     */
    private final TreeMap<String, String> mServerMap = new TreeMap<String, String>();
    private final Context mContext;
    public final FragSettingsScanSearch mPref;

    private final int DISCOVERY_PORT = 3483; // the port where the server is listening
    /**
     * With one-second receive timeouts, a scan that gets no replies lasts about ten seconds.
     */
    public final int MAX_DISCOVERY_ATTEMPTS = 10; // try this amount of times
    private final int DISCOVERY_ATTEMPT_TIMEOUT = 1000; //ms

    private DatagramSocket socket = null;

    // -- keeps WiFi on while scanning
    private WifiManager.WifiLock lock = null;

    private int count = 0;

    // ------------------------------------------------------------------------
    public ScanServerNetworkTask(final Context context, final FragSettingsScanSearch fragSettingsScanSearch) {
        super();
        mContext = context;
        mPref = fragSettingsScanSearch;
    }


    // ========================================================================
    @Override
    protected Void doInBackground(final Void... params) {

        // The socket is a local here and is closed at the end of doInBackground.
        DatagramSocket socket = null;

        // -- message to send out
        byte[] message = { 0x65,0x49,0x50,0x41,0x44,
                0x00,
                0x4E,0x41,0x4D,0x45,
                0x00,
                0x4A,0x53,0x4F,0x4E,0x00 };
        // The request goes out as 512 bytes: the message bytes followed by zeros.
        byte[] sendMessage = new byte[512];
        System.arraycopy(message, 0, sendMessage, 0,message.length);


        // -- keep WiFi on while scanning
        final WifiManager wifi = (WifiManager)this.mContext.
                getSystemService(Context.WIFI_SERVICE);
        final WifiManager.WifiLock lock = wifi.createWifiLock(this.TAG);
        Log.v(this.TAG,"Locking WiFi while scanning");
        lock.acquire();

        try {
            // The scan address is a setting ("squeezer.broadcastaddr") whose default is the broadcast address.
            InetAddress broadcastAddr = InetAddress.getByName(mContext.getSharedPreferences("Squeezer", Context.MODE_PRIVATE).getString("squeezer.broadcastaddr", "255.255.255.255"));

            // Bound to any free local port, so this socket cannot collide with another scan the
            // way a fixed port could.
            socket = new DatagramSocket();
            DatagramPacket scanPacket = new DatagramPacket(sendMessage, sendMessage.length,
                    broadcastAddr, this.DISCOVERY_PORT);
            // A reply longer than 512 bytes is cut off to the buffer size.
            byte[] recvBuf = new byte[512];
            DatagramPacket serverpacket = new DatagramPacket(recvBuf, recvBuf.length);
            socket.setSoTimeout(this.DISCOVERY_ATTEMPT_TIMEOUT);
            socket.setBroadcast(true);

            // -- broadcast the discovery request and collect the responses
            for ( int i = 0 ; i < this.MAX_DISCOVERY_ATTEMPTS && !this.isCancelled() ; i++) {
                boolean timeout = false;
                // The request is sent again in every round, and only one reply is read per round.
                socket.send(scanPacket);
                try {
                    socket.receive(serverpacket);
                } catch (final IOException e) {
                    // A timeout or any other receive error leaves the round with no entry.
                    timeout = true;
                }
                // -- we received some response
                if (!timeout) {
                    final byte[] payload = recvBuf;
                    final int payloadLen = serverpacket.getLength();
                    if (payloadLen > 0 && payload[0] == 'E') {
                        final StringBuilder url = new StringBuilder(serverpacket.getAddress().getHostAddress());
                        url.append(":");
                        url.append(this.mContext.getResources().
                                getInteger(R.integer.DefaultPort));

                        // -- start reading from first byte after 'E'
                        int pos = 1;
                        // -- read fields (primitive parser for now)
                        while (pos < payloadLen && payload[pos] != 'N') {
                            pos += 4;
                            if (pos >= payloadLen) break;
                            pos += (payload[pos] & 0xFF) + 1; // -- skip value length and value
                        }
                        // -- read server name
                        pos += 4; pos += 1;
                        // The two checks keep the length byte and the name inside the received
                        // length, so a truncated reply is skipped.
                        if (pos <= payloadLen) {
                            final int nameLen = payload[pos-1] & 0xFF;
                            if (pos + nameLen <= payloadLen) {
                                final String serverName = new String(payload,pos,nameLen);

                                // The address is the packet's sender plus the DefaultPort
                                // resource; the reply itself supplies no port.
                                this.mServerMap.put(serverName, url.toString());
                            }
                        }
                    }
                }
                // onProgressUpdate is empty, so this has no visible effect.
                publishProgress(i);
            }
        } catch (final SocketException e) {
        } catch (final UnknownHostException e) {
        } catch (final IOException e) {
        }

        if (socket != null) socket.close();

        Log.v(this.TAG, "Scanning complete, unlocking WiFi");
        if (lock != null) lock.release();

        return null;
    }


    @Override
    protected void onProgressUpdate(final Integer... p) {
    }


    @Override
    protected void onCancelled(final Void v) {
        // The listener is notified both after cancel() and after a normal finish.
        this.mPref.onScanFinished();
    }


    @Override
    protected void onPostExecute(final Void v) {
        this.mPref.onScanFinished();
    }


    /**
     * Returns the live map, not a copy, so it should be read after onScanFinished().
     */
    public TreeMap<String, String> getDiscoveredServers() { return this.mServerMap; }
    /**
     * Emits two lowercase hex digits per byte, high nibble first. Example: 0x0A gives "0a".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Reads bytes 15 to 18 as unsigned values into a dotted address; the array needs at least 19
     * bytes.
     */
    private String getIP(byte[] data)
    {
        // -- IP address starts at byte 15
        int intip = 15;
        String ipaddres = "";
        ipaddres += (data[intip] & 0xFF)+".";
        ipaddres += (data[intip+1] & 0xFF)+".";
        ipaddres += (data[intip+2] & 0xFF)+".";
        ipaddres += (data[intip+3] & 0xFF);
        return  ipaddres;
    }

    /**
     * Always takes all 17 bytes from index 19, including any zero bytes, so a short name keeps its
     * trailing zero characters. The array needs at least 36 bytes.
     */
    private String getName(byte[] data)
    {
        // -- name starts at byte 19, 17 bytes
        int intname = 19;
        String sname;
        byte[] pole = new byte[17];
        for(int i = 0; i <=pole.length-1;i++)
        {
            pole[i] = data[intname+i];
        }
        try {
            sname = new String(pole, "iso-8859-2");
        } catch (UnsupportedEncodingException e) {
            sname = "ERROR";
            e.printStackTrace();
        }
        return sname;
    }

    /**
     * Each random byte falls in 0 to 254; bytes 9 and 10 stay zero.
     */
    private byte[] generateMessage()
    {

        byte[] messageByte = new byte[11];
        // -- specification header
        messageByte[0] = (byte)0xFF;
        messageByte[1] = (byte)0xFA;
        messageByte[2] = (byte)0xFA;
        messageByte[3] = (byte)0xFF;
        // -- next two bytes new number of packet
        messageByte[4] = (byte) ((int) (Math.random() * 255.0) & 0xFF);
        messageByte[5] = (byte) ((int) (Math.random() * 255.0) & 0xFF);
        messageByte[6] = 9;
        messageByte[7] = (byte)0x80;
        messageByte[8] = 2;
        messageByte[9] = 0;
        messageByte[10] = 0;

        return messageByte;
    }
    /**
     * Accepts only the header FF FA FA FF followed by bytes 9 and 10, read big-endian, equal to 3.
     */
    private boolean isValid(byte[] payload)
    {
        if((payload[0]&0xFF)!=255)
        {
            return false;
        }
        if((payload[1]&0xFF)!=250)
        {
            return false;
        }
        if((payload[2]&0xFF)!=250)
        {
            return false;
        }
        if((payload[3]&0xFF)!=255)
        {
            return false;
        }
        int x = ((payload[9]<<8)&0xFF00)|(payload[10]&0xFF);

        if(x!=3)
        {
            return false;
        }
        return true;
    }
    /**
     * Returns null without DHCP information; otherwise returns 255.255.255.255.
     */
    private InetAddress getBroadcastAddress(WifiManager wifi) throws IOException {
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(new byte[] {(byte)255, (byte)255, (byte)255, (byte)255});
    }

}
