/*
 * Runs a network scan on a background thread that looks for devices answering a scrambled UDP
 * request, holding a WiFi lock for the whole scan. doInBackground builds an 11-byte request and
 * scrambles it with encode(). It sends the request from a fixed local port to the configured
 * address, default broadcast, up to seven times with a one-second wait for a reply each round.
 * Each reply is unscrambled in place by decode(). The reply is then read two ways into the sorted
 * name-to-address map: by fixed offsets when isValid() accepts the header, and by a field parser
 * when the first decoded byte is 'E'. The map is handed to the caller through
 * getDiscoveredServers() once onScanFinished() is called.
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
import java.util.Arrays;
import java.util.TreeMap;

public class ScanLaraNetworkTask extends AsyncTask<Void, Integer, Void> {

    private static final int BROADCAST_DELAY = 1000;
    private static final int DISCOVERY_PORT = 61695;
    public static final String ELAN_DATA = "elan_data";
    public static final String ELAN_EXISTS = "elan_exists";
    public static final String ELAN_SEARCH = "elan_searched";
    public static final String ELAN_SEARCH_END = "elan_searched_end";
    public static final String ELAN_SEARCH_START = "elan_searched_start";

    private final String TAG = "scanNetworkTask";
    /**
     * Keyed by server name, so a later reply carrying the same name replaces the earlier address;
     * TreeMap keeps the names sorted.
     */
    private final TreeMap<String, String> mServerMap = new TreeMap<String, String>();
    private final Context mContext;
    /**
     * Told through onScanFinished() when the scan ends, whether it ran all rounds or was
     * cancelled.
     */
    public final FragSettingsScanSearch mPref;

    private final int DISCOVERY_PORT_LARA = 61695; // the port where LaRa is listening
    /**
     * A fixed local port: if it is already bound, the DatagramSocket constructor throws
     * SocketException, which is swallowed, and the scan ends with an empty map.
     */
    private static final int PORT = 61697; // the local port the discovery is sent from
    private static final int SOCKET_TIMEOUT = 30000; // ms
    /**
     * With one-second receive timeouts, a scan that gets no replies lasts about seven seconds.
     */
    public final int MAX_DISCOVERY_ATTEMPTS = 7; // try this amount of times
    private final int DISCOVERY_ATTEMPT_TIMEOUT = 1000; //ms

    // -- xor mask used for encoding and decoding (1024 values)
    private static final int[] XOR_MASK = new int[1024];

    private DatagramSocket socket = null;

    // -- keeps WiFi on while scanning
    private WifiManager.WifiLock lock = null;

    /**
     * Counts replies that passed isValid().
     */
    private int count = 0;

    // ------------------------------------------------------------------------
    public ScanLaraNetworkTask(final Context context, final FragSettingsScanSearch fragSettingsScanSearch) {
        super();
        mContext = context;
        mPref = fragSettingsScanSearch;
    }


    // ========================================================================
    @Override
    protected Void doInBackground(final Void... params) {

        // -- server discovery request, not sent by this task
        byte[] message = { 0x65,0x49,0x50,0x41,0x44,
                0x00,
                0x4E,0x41,0x4D,0x45,
                0x00,
                0x4A,0x53,0x4F,0x4E,0x00 };

        // The request is built fresh on each scan; encode() changes this same array in place and
        // returns it.
        byte[] ask = generateMessage();
        // -- keep WiFi on while scanning
        final WifiManager wifi = (WifiManager)this.mContext.
                getSystemService(Context.WIFI_SERVICE);
        // The lock is taken before any socket work and released only after the socket is closed;
        // the checked exceptions in the try are all caught, so the release is reached on those
        // paths too.
        final WifiManager.WifiLock lock = wifi.createWifiLock(this.TAG);
        Log.v(this.TAG,"Locking WiFi while scanning");
        lock.acquire();

        try {
            // The scan address is a setting ("squeezer.broadcastaddr") whose default is the broadcast address.
            InetAddress broadcastAddr = InetAddress.getByName(mContext.getSharedPreferences("Squeezer", Context.MODE_PRIVATE).getString("squeezer.broadcastaddr", "255.255.255.255"));

            this.socket = new DatagramSocket(PORT);
            DatagramPacket scanPacket = new DatagramPacket(encode(ask), ask.length,
                    broadcastAddr, this.DISCOVERY_PORT_LARA);
            // One buffer is reused for every round, and decode() XORs the received bytes back into
            // it, so the 'E' parser further down reads decoded bytes, not raw ones.
            byte[] recvBuf = new byte[1024];
            byte[] getdata;
            DatagramPacket serverpacket = new DatagramPacket(recvBuf, recvBuf.length);
            // A round with no reply ends after 1000 ms with a SocketTimeoutException, which is an
            // IOException and is caught inside the loop.
            this.socket.setSoTimeout(this.DISCOVERY_ATTEMPT_TIMEOUT);
            this.socket.setBroadcast(true);

            // -- broadcast the discovery request and collect the responses
            for ( int i = 0 ; i < this.MAX_DISCOVERY_ATTEMPTS && !this.isCancelled() ; i++) {
                boolean timeout = false;
                // The request is sent again in every round, but at most one reply is read per
                // round, so several servers answering at once need several rounds to be seen.
                this.socket.send(scanPacket);
                try {
                    this.socket.receive(serverpacket);
                    // decode() always returns 42 bytes taken from the 1024-byte buffer, so the
                    // fixed-offset readers below cannot run past the array.
                    getdata = decode(serverpacket.getData(), serverpacket.getLength());
                   if(isValid(getdata)) {
                        final String s = convertToHex(getdata);
                        Log.e("get data decode",s);
                        // The name is read from byte 19 onward and the IPv4 address from bytes 15
                        // to 18; this entry stores a bare IP with no port.
                        this.mServerMap.put(getName(getdata), getIP(getdata));
                        count ++;
                    }
                } catch (final IOException e) {
                    // Any receive failure, not only a timeout, marks the round as having no reply.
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
                                getInteger(R.integer.DefaultLaraPort));

                        // -- start reading from first byte after 'E'
                        int pos = 1;
                        // -- read fields (primitive parser for now)
                        while (pos < payloadLen && payload[pos] != 'N') {
                            pos += 4;
                            if (pos >= payloadLen) break;
                            pos += (payload[pos] & 0xFF) + 2; // -- skip key name and value
                        }
                        // -- read server name
                        pos += 4; pos += 1;
                        // The two checks keep the length byte and the whole name inside the
                        // received length, so a short or truncated reply adds nothing.
                        if (pos <= payloadLen) {
                            final int nameLen = payload[pos-1] & 0xFF;
                            if (pos + nameLen <= payloadLen) {
                                final String serverName = new String(payload,pos,nameLen);

                                // This entry stores "host:port", with the port taken from the
                                // DefaultLaraPort resource rather than from the reply.
                                this.mServerMap.put(serverName, url.toString());
                            }
                        }
                    }
                }
                // onProgressUpdate is empty, so this only signals the round index to the UI
                // thread.
                this.publishProgress(i);
            }
        } catch (final SocketException e) {
        } catch (final UnknownHostException e) {
        } catch (final IOException e) {
        }

        if (this.socket != null) this.socket.close();

        Log.v(this.TAG, "Scanning complete, unlocking WiFi");
        if (lock != null) lock.release();

        return null;
    }


    @Override
    protected void onProgressUpdate(final Integer... p) {
    }


    @Override
    protected void onCancelled(final Void v) {
        // AsyncTask calls onCancelled instead of onPostExecute after cancel(), so having both call
        // onScanFinished() makes the listener hear about every finished scan.
        this.mPref.onScanFinished();
    }


    @Override
    protected void onPostExecute(final Void v) {
        this.mPref.onScanFinished();
    }


    /**
     * Returns the live map that the background thread writes to, not a copy, so it should be read
     * after onScanFinished().
     */
    public TreeMap<String, String> getDiscoveredServers() { return this.mServerMap; }
    /**
     * Emits two lowercase hex digits per byte, high nibble first; the do-while runs exactly twice.
     * Example: 0xFA gives "fa".
     */
    private static String convertToHex(final byte[] data) {
        final StringBuilder buf = new StringBuilder();
        for (final byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    private String getIP(final byte[] data)
    {
        // -- IP address starts at byte 15
        final int intip = 15;
        String ipaddres = "";
        ipaddres += (data[intip] & 0xFF)+".";
        ipaddres += (data[intip+1] & 0xFF)+".";
        ipaddres += (data[intip+2] & 0xFF)+".";
        ipaddres += (data[intip+3] & 0xFF);
        return  ipaddres;
    }

    /**
     * Copies at most 17 bytes starting at index 19 and stops at the first zero byte, decoding only
     * the bytes before it as ISO-8859-2. A name with no zero in those 17 bytes keeps all 17. The
     * highest index read is 35, which stays inside the 42 bytes from decode().
     */
    private String getName(final byte[] data)
    {
        // -- name starts at byte 19, at most 17 bytes, zero terminated
        final int intname = 19;
        String sname;
        final byte[] pole = new byte[17];
        for(int i = 0; i <pole.length;i++)
        {
            pole[i] = data[intname+i];
            if(pole[i]==0x00){
                try {
                    final String s = convertToHex(Arrays.copyOfRange(pole,0,i));
                    Log.e("bytes name lara",s);
                    sname = new String(Arrays.copyOfRange(pole,0,i), "iso-8859-2");
                } catch (final UnsupportedEncodingException e) {
                    sname = "ERROR";
                    e.printStackTrace();
                }
                return sname;
            }
        }
        try {
            sname = new String(pole, "iso-8859-2");
        } catch (final UnsupportedEncodingException e) {
            sname = "ERROR";
            e.printStackTrace();
        }
        return sname;
    }

    /**
     * Math.random() * 255.0 is below 255, so each random byte falls in 0 to 254. Bytes 9 and 10
     * are left as zero for encode() to overwrite with the mask offset.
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
        // -- last two bytes are filled in by encode()
        messageByte[9] = 0;
        messageByte[10] = 0;

        return messageByte;
    }
    /**
     * Accepts only the header FF FA FA FF followed by bytes 9 and 10, read big-endian, equal to 3;
     * it needs at least 11 bytes.
     */
    private boolean isValid(final byte[] payload)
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
        final int x = ((payload[9]<<8)&0xFF00)|(payload[10]&0xFF);

        if(x!=3)
        {
            return false;
        }
        return true;
    }
    /**
     * Returns null when no DHCP information is available; otherwise returns the all-ones address
     * 255.255.255.255.
     */
    private InetAddress getBroadcastAddress(final WifiManager wifi) throws IOException {
        final DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }

        final int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        final byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(new byte[] {(byte)255, (byte)255, (byte)255, (byte)255});
    }



    // ------------------------------------------------------------------------
    // -- encode / decode using stream xor
    byte[] encode(final byte[] data) {
        // The offset is chosen in 0 to 1024 - length - 1, so x + o always stays inside the mask.
        // All bytes except the last two are XORed, and those two then store the offset big-endian.
        // Example: o = 300 gives 0x01, 0x2C.
        final int o = (int)(Math.random() * (XOR_MASK.length - data.length));
        for (int x = 0; x < data.length - 2; x++) {
            data[x] = (byte)(data[x] ^ XOR_MASK[x + o]);
        }
        data[data.length - 2] = (byte)(o >> 8);
        data[data.length - 1] = (byte)(o);
        return data;
    }


    /**
     * The mask offset is read from the last two received bytes. Every received byte is XORed in
     * place, and the mask index resets to 0 when it is negative or would pass the end of the
     * table. Example: starting at 1023, the second byte uses index 0.
     */
    byte[] decode(final byte[] data, final int length) {

        int o = length >= 2 ? (data[length - 2] << 8) | (data[length - 1]) : 0;
        for (int x = 0; x < length; x++) {
            if (o >= XOR_MASK.length || o < 0) o = 0;
            data[x] = (byte)(data[x] ^ XOR_MASK[o++]);
        }
        return Arrays.copyOfRange(data,0,42);
    }
}
