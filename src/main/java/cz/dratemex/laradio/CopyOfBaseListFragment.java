package cz.dratemex.laradio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.laradio.dialog.LaraAddressPreference;
import cz.dratemex.laradio.framework.BaseActivity;
import cz.dratemex.laradio.model.Elan;
import cz.dratemex.laradio.model.ElanMeta;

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

import me.tangke.slidemenu.SlideMenu;

public class CopyOfBaseListFragment extends ListFragment implements EpsnetListener,SlideMenu.OnSlideStateChangeListener, LaraAddressPreference.DataPassListener,AdapterView.OnItemClickListener {

	ArrayAdapter<String> adapter;
	String[] map;
   private BaseActivity mActivity;
	// Get or Connect Scan Network task
    private SendNetworkTask mScanNetworkTask;
	SlideMenu sMenu;


	public CopyOfBaseListFragment() {
	   }
	   @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
	
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.lara_list, container, false);
            return view;
	    }

	    @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            startNetworkScan((byte)position);
            mActivity.getSlideMenu().close(true);

        }
	   
	    
	    Handler myHandler = new Handler() {
	        public void handleMessage(Message msg) {
	          // process incoming messages here
	        	Log.e("adapter","notify");
	        	adapter.notifyDataSetChanged();
	    		onResume();

	        }
	      };
	      
		@Override
		public void onResume() {
			super.onResume();
			fillPlayers(map);
		}
		
	    
		public void fillPlayers(String[] stations) {
			Log.e("received","dasdsad");
			if(map==null)
				map = new String[] { "empty" };
			adapter = new ArrayAdapter<String>(
					getActivity(),
					R.layout.station_item,
					map);
			setListAdapter(adapter);
		}
	
	    public void setStation(String[] st){
	    	
	    	map = st;

	    }

		public static String convertToHex(byte[] data) {
			StringBuilder buf = new StringBuilder();
			for (byte b : data) {
				int halfbyte = (b >>> 4) & 0x0F;
				int two_halfs = 0;
				do {
					buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
					halfbyte = b & 0x0F;
				} while (two_halfs++ < 1);
			}
			return buf.toString();
		}
	
	
	class ElanAdapter extends CursorAdapter {

		private LayoutInflater mInflater;



		public ElanAdapter(Context context) {
			super(context, null, false);
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public void bindView(View view, final Context context, final Cursor cursor) {
			final Elan elan = ElanMeta.make(cursor);

			final ViewHolder holder=(ViewHolder)view.getTag();
			holder.checkBox.setChecked(elan.isSelected);
			holder.text.setText(elan.name);


			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.checkBox.setChecked(true);
					if(elan._id!=ElanMeta.selected()){
						ElanMeta.setNewElan(elan._id);

						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								return null;
							}
						}.execute();
					}

				}
			});

		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			final View view = mInflater.inflate(R.layout.lara_item, parent, false);

			final ViewHolder holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.elan_text);
			holder.checkBox = (CheckBox) view.findViewById(R.id.elan_cbx);
			holder.container = (FrameLayout) view.findViewById(R.id.container);



			view.setTag(holder);

			return view;
		}
	}
	
	static class SendNetworkTask extends AsyncTask<Void, Integer, Void> {
		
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

		SendNetworkTask(final Context context,byte command,byte value,String user,String passwd,String ip) {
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
            WifiManager wifi = (android.net.wifi.WifiManager)
					mContext.getSystemService( Context.WIFI_SERVICE );
			android.net.wifi.WifiManager.WifiLock wifiLock = wifi.createWifiLock( TAG );
			Log.v(TAG, "Locking WiFi while scanning");
			wifiLock.acquire();
			Socket sock = null;
			try {
				InetAddress host = InetAddress.getByName(mIP.contains(":") ? mIP.substring(0, mIP.indexOf(":")) : mIP);

				String port = mIP.substring(mIP.indexOf(":")+1);
				port = (port.length() > 0)? port : "61695";
				SocketAddress sockaddr = new InetSocketAddress(host, mIP.contains(":")? Integer.valueOf(port): PORT);
				sock = new Socket();
				// Control of blocking time; timeout of 5s
				sock.connect(sockaddr, 5000);

				out = new DataOutputStream(sock.getOutputStream());
				in = new DataInputStream(sock.getInputStream());

				Log.e("data",convertToHex(playMsg));

				out.write(encode(playMsg));
   				out.flush(); // don't forget to flush
				byte[] bufferread = new byte[19];
				BufferedInputStream ind = new BufferedInputStream(new DataInputStream(in));
				ind.read(bufferread);
				byte[]  datadecode = decode(bufferread, bufferread.length);
				if(isValid(datadecode))
					Log.e("response decode",""+convertToHex(datadecode));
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

		byte[] concatenateByteArrays(byte[] a, byte[] b) {
			byte[] result = new byte[a.length + b.length];
			System.arraycopy(a, 0, result, 0, a.length);
			System.arraycopy(b, 0, result, a.length, b.length);
			return result;
		}

		// Tests that a response message is valid.
		// Valid = first four bytes are FF FA FA FF
		private boolean isValid(final byte[] data) {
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

		byte[] encode(byte[] data){
			int x = 0;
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
		byte[] decode(byte[] data,int length){
			// mask position from the last two bytes
			int position = (data[length-2] << 8) | data[length-1];

			int x = 0;
			while(x<length){
				// fall back to the start of the mask when the position is out of range
				if(position>=1024 || position<0){
					position = 0;
				}
			 	data[x] = (byte) (data[x] ^ XOR_MASK[position++]);
				x++;
				}
			// returns the data without its last byte
			return  Arrays.copyOfRange(data, 0, data.length-1);

		}

	}

	public void onConnectionError(String mText) {
	}
	public void onEspnetReceived(TreeMap<String, String> mServerMap) {
	}

	/**
	 * Sends the command for the clicked position to the configured device.
	 */
   void startNetworkScan(byte value) {
		if(getConfiguredCliIpPort(getSharedPreferences())!=null) {
			mScanNetworkTask = new SendNetworkTask(getActivity().getApplicationContext(),(byte)0x0E,value,getConfiguredUserName(getSharedPreferences()),getConfiguredPassword(getSharedPreferences()),getConfiguredCliIpPort(getSharedPreferences()));
			mScanNetworkTask.execute();
		}
   }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private SharedPreferences getSharedPreferences() {
	   return mActivity.getSharedPreferences("Squeezer", 0);
   }
	@Override
	public void onAttach(Activity activity) {
	   super.onAttach(activity);
	   mActivity = (BaseActivity) activity;
   }

	   /**
	    * @return The configured host, or {@code null} if not set.
	    */
	   private String getConfiguredCliIpPort(SharedPreferences preferences) {
	      return getStringPreference(preferences, "squeezer.laraaddr", null);
	   }

	   /**
	    * @return The configured username, or "test" if not set.
	    */
	   private String getConfiguredUserName(SharedPreferences preferences) {
	      return getStringPreference(preferences, "squeezer.username", "test");
	   }

	   /**
	    * @return The configured password, or "test1" if not set.
	    */
	   private String getConfiguredPassword(SharedPreferences preferences) {
	      return getStringPreference(preferences, "squeezer.password", "test1");
	   }

	   private String getStringPreference(SharedPreferences preferences, String preference, String defaultValue) {
	      String pref = preferences.getString(preference, null);
	      if (pref == null || pref.length() == 0) {
	         pref= defaultValue;
	      }
	      return pref;
	   }

	@Override
	public void onSlideStateChange(int state) {
		Log.e("slideststata",""+state);

	}

	@Override
	public void onSlideOffsetChange(float percent) {

	}
	static class ViewHolder{
		TextView text;
		CheckBox checkBox;
		FrameLayout container;

	}
	@Override
	public void passData(String[] data) {

		Log.e("passData",""+data.length);
		map = data;
		myHandler.sendMessageDelayed(new Message(),200);
	}
}
