/*
 * Performs one command exchange with a LARA on AsyncTask's background thread and produces only log
 * output. The constructor stores the command, value, user name, password and address string.
 * doInBackground builds a 51-byte frame in generateMessage, masks it in place with encode, and
 * connects over TCP to write it. It then reads the reply, unmasks it with decode and logs it when
 * isValid accepts its header, all under a WiFi lock. onPostExecute and the other callbacks are
 * empty and the result is null, so a caller learns nothing of the outcome.
 */
package cz.dratemex.laradio.service;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import cz.dratemex.laradio.CopyOfBaseListFragment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Sends one command (byte 45) with its value (byte 46) to the LARA over TCP and reads its
 * 19-byte reply.
 */
public class TestPacket extends AsyncTask<Void, Integer, Void> {
	
	private static final int BROADCAST_DELAY = 1000;
	private String mPort;
	private final String TAG = "scanNetworkTask";
	private final Context mContext;
	private final TreeMap<String, String> mServerMap = new TreeMap<String, String>();

	// Define a port for discovery
	private final int DISCOVERY_PORT_LARA = 61695;
	// Maximum UDP broadcast attempts before timeout
	public final int MAX_DISCOVERY_ATTEMPTS = 1;
	// Timeout for broadcast send and ack in milliseconds
	private final int DISCOVERY_ATTEMPT_TIMEOUT = 1000;

	private DatagramSocket socket = null;
	private DataOutputStream out;
	private DataInputStream in;

	private byte mCommand;
	private byte mValue;
	private String mUser;
	private String mPasswd;

	private String mIP;


	public static final String ELAN_DATA = "elan_data";
	public static final String ELAN_SEARCH = "elan_searched";
	public static final String ELAN_SEARCH_START = "elan_searched_start";
	public static final String ELAN_SEARCH_END = "elan_searched_end";
	public static final String ELAN_EXISTS = "elan_exists";


	// Default device port
	private static final int PORT = 61695;

	private static final int SOCKET_TIMEOUT = 30000;

	private WifiManager.WifiLock lock = null;
	private int count = 0;

	/**
	 * ip is "host" or "host:port". user and passwd must be non-null, since generateMessage calls
	 * getBytes on both.
	 */
	public TestPacket(final Context context,byte command,byte value,String user,String passwd,String ip) {
		this.mContext = context;
		mCommand = command;
		mValue = value;
		mUser = user;
		mPasswd = passwd;
		mIP = ip;


	}

	// Sends the command to the device and reads its response
	@Override
	protected Void doInBackground(final Void... unused) {

		byte[] testMsg = {0x65,0x49,0x50,0x41,0x44,0x00,0x4E,0x41,0x4D,0x45,0x00,0x4A,0x53,0x4F,0x4e,0x00};

		byte[] playMsg = generateMessage(mCommand, mValue, mUser, mPasswd);
		Log.e("data leght",""+playMsg.length);
            WifiManager wifi = (WifiManager)
				mContext.getSystemService( Context.WIFI_SERVICE );
		WifiManager.WifiLock wifiLock = wifi.createWifiLock( TAG );
		Log.v(TAG, "Locking WiFi while scanning");
		wifiLock.acquire();
		Socket sock = null;
		try {
			InetAddress host = InetAddress.getByName(mIP.contains(":") ? mIP.substring(0, mIP.indexOf(":")) : mIP);

			String port = mIP.substring(mIP.indexOf(":")+1);
			port = (port.length() > 0)? port : String.valueOf(PORT);
			SocketAddress sockaddr = new InetSocketAddress(host, mIP.contains(":")? Integer.valueOf(port): PORT);
			sock = new Socket();
			// Control of blocking time; timeout of 5s
			sock.connect(sockaddr, 5000);

			out = new DataOutputStream(sock.getOutputStream());
			in = new DataInputStream(sock.getInputStream());

			Log.e("data",CopyOfBaseListFragment.convertToHex(playMsg));

			// encode works in place: the first 49 bytes of playMsg are masked, and its last two
			// are replaced by the mask position.
			out.write(encode(playMsg));
   				out.flush(); // don't forget to flush
			byte[] bufferread = new byte[19];
			BufferedInputStream ind = new BufferedInputStream(new DataInputStream(in));
			// A single read may return fewer than 19 bytes. Its count is not checked, so unfilled
			// bytes stay zero and decode still runs over all 19.
			ind.read(bufferread);
			byte[]  datadecode = decode(bufferread, bufferread.length);
			// decode returns 18 bytes, and their first four must equal the frame header for
			// anything to be logged.
			if(isValid(datadecode))
				Log.e("response decode",""+CopyOfBaseListFragment.convertToHex(datadecode));
		} catch (UnknownHostException e) {
			Log.e("UnknownHostException",e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("IOException",e.getMessage());
			e.printStackTrace();
		}  finally {
			if (sock != null)
				try {sock.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("finally",e.getMessage());
				}
		}

		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.v(TAG, "Scanning complete, unlocking WiFi");
		if (wifiLock != null)
			wifiLock.release();
		return null;
	}


	/**
	 * Two hex digits make one byte: "1aFF" gives {0x1A, (byte) 0xFF}. An odd length throws
	 * StringIndexOutOfBoundsException on the last pair.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	@Override
	protected void onProgressUpdate(final Integer... unused) {
	}

	@Override
	protected void onCancelled(final Void unused) {
	}

	@Override
	protected void onPostExecute(final Void unused) {
	}

	// Allows the display to access the TreeMap
	private TreeMap<String, String> getDiscoveredServers() {
		return mServerMap;
	}
	// Extracts the address from the response packet bytes into a string
	private String getIP(byte[] data) {
		return (data[15] & 0xff) + "."
				+ (data[16] & 0xff) + "."
				+ (data[17] & 0xff) + "."
				+ (data[18] & 0xff);
	}

	// Generates a test scan query
	private byte[] testMessage() {
		byte[] messageByte = new byte[11];
		// Initialize the byte array
		messageByte[0] = (byte) 0xFF;
		messageByte[1] = (byte) 0xFA;
		messageByte[2] = (byte) 0xFA;
		messageByte[3] = (byte) 0xFF;
		messageByte[4] = (byte) ( (int) (Math.random() * 255) & 0xFF);
		messageByte[5] = (byte) ( (int) (Math.random() * 255) & 0xFF);
		messageByte[6] = (byte) 0x9;
		messageByte[7] = (byte) 0x80;
		messageByte[8] = (byte) 0x2;
		messageByte[9] = (byte) 0x0;
		messageByte[10] = (byte) 0x0;
		return(messageByte);

	}
	private byte[] getStations(byte cmd, byte mValue,String user, String pwd) {
		Log.d("TEST" + String.valueOf(this.getClass()), "generateMessageStationsCopyOfBaseListFragment");
		byte[] userByte = user.getBytes();
		byte[] pwdByte = pwd.getBytes();
		int n = 10 + 2 + pwdByte.length + userByte.length;
		byte[] messageByte = new byte[47];
		// Initialize the byte array
		messageByte[0] = (byte) 0xFF;
		messageByte[1] = (byte) 0xFA;
		messageByte[2] = (byte) 0xFA;
		messageByte[3] = (byte) 0xFF;
		messageByte[4] = (byte) ((int) (Math.random() * 255) & 0xFF);
		messageByte[5] = (byte) ((int) (Math.random() * 255) & 0xFF);
		messageByte[6] = (byte) 0x00;
		messageByte[7] = (byte) 0x81;
		messageByte[8] = (byte) 0xC0;
		messageByte[9] = (byte) 0x06;
		messageByte[10] = (byte) 0x11;
		// User name from offset 11, password from offset 28
		int y;
		for (y = 0; y < userByte.length; y++) {
			messageByte[11 + y] = userByte[y];
		}
		for (y = 0; y < pwdByte.length; y++) {
			messageByte[11 + 17 + y] = pwdByte[y];
		}
		messageByte[45] = (byte) 0x00;
		return (messageByte);
	}

	/**
	 * Builds the fixed 51-byte frame: bytes 0-3 hold the header isValid checks and 4-5 random
	 * values from 0 to 254. Bytes 6-10 are fixed, the user name and password follow in the
	 * platform's default charset, and command, value and zeros fill 45, 46 and 47-50. With user
	 * "admin" and password "secret", bytes 11-15 and 28-33 are filled. A password overwrites any
	 * user name bytes past the 17th, while command and value overwrite password bytes past the
	 * 17th. A password over 23 bytes throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] generateMessage(byte cmd, byte mValue,String user, String pwd) {
		Log.d("TEST"+String.valueOf(this.getClass()), "generateMessageCopyOfBaseListFragment");
		byte[] userByte = user.getBytes();
		byte[] pwdByte = pwd.getBytes();
		int n = 10+2+pwdByte.length+userByte.length;
		byte[] messageByte = new byte[51];
		// Initialize the byte array
		messageByte[0] = (byte) 0xFF;
		messageByte[1] = (byte) 0xFA;
		messageByte[2] = (byte) 0xFA;
		messageByte[3] = (byte) 0xFF;
		messageByte[4] = (byte) ( (int) (Math.random() * 255) & 0xFF);
		messageByte[5] = (byte) ( (int) (Math.random() * 255) & 0xFF);
		messageByte[6] = (byte) 0x2F;
		messageByte[7] = (byte) 0x81;
		messageByte[8] = (byte) 0xC0;
		messageByte[9] = (byte) 0x0;
		messageByte[10] = (byte) 0x11;
		// User name from offset 11, password from offset 28
		int y;
		for(y = 0;y<userByte.length;y++){
			messageByte[11+y] = userByte[y];
		}
		for(y = 0;y<pwdByte.length;y++){
			messageByte[11+17+y] = pwdByte[y];
		}
		messageByte[45] = cmd;
		messageByte[46] = mValue;
		return(messageByte);
	}

	/**
	 * Returns a new array of a followed by b and leaves both inputs unchanged: {1, 2} and {3} give
	 * {1, 2, 3}.
	 */
	byte[] concatenateByteArrays(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	// Tests that a response message is valid.
	// Valid = first four bytes are FF FA FA FF
	private boolean isValid(final byte[] data) {
		// Needs at least four bytes; the header compared is the one generateMessage writes into
		// bytes 0-3.
		if (((data[0] & 0xFF) == 0xFF) &&
				(data[1] & 0xFF) == 0xFA &&
				(data[2] & 0xFF) == 0xFA &&
				(data[3] & 0xFF) == 0xFF) {
			return true;

		}
		return false;
	}


	private InetAddress getBroadcastAddress(final WifiManager wifi) throws IOException {
		final DhcpInfo dhcp = wifi.getDhcpInfo();
		if (dhcp == null) {
			return null;
		}

		final int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		final byte[] quads = new byte[4];
		for (int k = 0; k < 4; ++k) {
			quads[k] = (byte) ((broadcast >> k * 8) & 0xff);
		}
		return InetAddress.getByAddress(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
	}

        /* XOR data mask of 1024 values; placeholder, the device's mask goes here */
	private static final int[] XOR_MASK = new int[1024];

	/**
	 * Masks data in place and returns the same array. All but its last two bytes are XORed with
	 * consecutive mask entries from a random start, and that start is stored big-endian in the
	 * last two bytes, so 300 becomes 0x01, 0x2C.
	 */
	byte[] encode(byte[] data){
		int x = 0;
		// The start is drawn from 0 up to 1024 minus the length, so position + x stays inside
		// XOR_MASK; for the 51-byte frame it lies between 0 and 972.
		int position = (int)(Math.random() * (XOR_MASK.length-data.length) );
		while(x<data.length-2){
			data[x] = (byte) (data[x] ^ XOR_MASK[position+x]);
			x++;
		}
		// The last two bytes carry the mask position
		data[data.length-2] = (byte) (position >>> 8);
		data[data.length-1] = (byte) (position & 0xff);
		return data;
	}
	/**
	 * Unmasks a reply from the start position held in its last two bytes, XORing all length bytes,
	 * those two included, with the mask index moving on by one per byte. For example, 0x01, 0x2C
	 * selects entries 300 to 318 for a 19-byte reply. Both bytes are read as signed, so a low byte
	 * of 0x80 or more makes the position negative, and the check below then starts from 0.
	 */
	byte[] decode(byte[] data,int length){
		// mask position from the last two bytes
		int position = (data[length-2] << 8) | data[length-1];

		int x = 0;
		while(x<length){
			// fall back to the start of the mask when the position is out of range
			if(position>=XOR_MASK.length || position<0){
				position = 0;
			}
		 	data[x] = (byte) (data[x] ^ XOR_MASK[position++]);
			x++;
			}
		// returns the data without its last byte
		return  Arrays.copyOfRange(data, 0, data.length-1);

	}

}
