/*
 * A list fragment shows station names and, when a row is tapped, sends command byte 0x0E with that
 * row's position to a device whose address and login come from the "Squeezer" preferences, then
 * closes the host activity's slide menu. New names arrive through passData, which stores them in
 * map and posts a delayed message. The handler then calls onResume, which rebuilds the adapter
 * from map. onAttach must run before any click or preference read, because mActivity is only set
 * there. A nested cursor adapter binds Elan rows to a checkbox and label and records a tapped row
 * as the new selection.
 */
package cz.dratemex.laradio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import cz.dratemex.laradio.service.TestPacket;

import java.util.TreeMap;

import me.tangke.slidemenu.SlideMenu;

public class CopyOfBaseListFragment extends ListFragment implements EpsnetListener,SlideMenu.OnSlideStateChangeListener, LaraAddressPreference.DataPassListener,AdapterView.OnItemClickListener {

	ArrayAdapter<String> adapter;
	String[] map;
   private BaseActivity mActivity;
	// Get or Connect Scan Network task
    private TestPacket mScanNetworkTask;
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
            // The position is narrowed to a byte, so positions above 127 wrap to negatives; for
            // example, 200 becomes -56.
            startNetworkScan((byte)position);
            mActivity.getSlideMenu().close(true);

        }
	   
	    
	    /**
	     * Created without a looper argument, so it handles messages on the thread that builds the
	     * fragment. Each message notifies the current adapter, then calls onResume to replace the
	     * adapter with one built from the latest map.
	     */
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
			// fillPlayers builds from the map field, so passData and setStation must have stored
			// the array before this runs.
			fillPlayers(map);
		}
		
	    
		public void fillPlayers(String[] stations) {
			Log.e("received","dasdsad");
			// A null map becomes a single "empty" row, so the list always gets an adapter.
			if(map==null)
				map = new String[] { "empty" };
			adapter = new ArrayAdapter<String>(
					getActivity(),
					R.layout.station_item,
					map);
			setListAdapter(adapter);
		}
	
	    /**
	     * Only stores the array; the list shows it at the next onResume.
	     */
	    public void setStation(String[] st){
	    	
	    	map = st;

	    }

		/**
		 * Writes two lowercase hex digits per byte, high nibble first; an empty array gives "".
		 * For byte -85, (b >>> 4) & 0x0F is 0xA, giving 'a', then b & 0x0F is 0xB, giving 'b', so
		 * the result is "ab".
		 */
		public static String convertToHex(byte[] data) {
			StringBuilder buf = new StringBuilder();
			for (byte b : data) {
				int halfbyte = (b >>> 4) & 0x0F;
				int two_halfs = 0;
				// The loop body runs exactly twice, once while two_halfs is 0 and once while it is
				// 1.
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
			// Starts with no cursor, and the false flag turns off automatic requery.
			super(context, null, false);
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public void bindView(View view, final Context context, final Cursor cursor) {
			final Elan elan = ElanMeta.make(cursor);

			// The holder comes from the tag that newView sets, so views must be created by
			// newView.
			final ViewHolder holder=(ViewHolder)view.getTag();
			holder.checkBox.setChecked(elan.isSelected);
			holder.text.setText(elan.name);


			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.checkBox.setChecked(true);
					// ElanMeta is only updated when the tapped id differs from the stored
					// selection; tapping the already selected row only checks its box.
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
	

	public void onConnectionError(String mText) {
	}
	public void onEspnetReceived(TreeMap<String, String> mServerMap) {
	}

	/**
	 * Sends the command for the clicked position to the configured device.
	 */
   void startNetworkScan(byte value) {
		// With no address saved, or an empty one, nothing is sent and the click only closes the
		// menu.
		if(getConfiguredCliIpPort(getSharedPreferences())!=null) {
			mScanNetworkTask = new TestPacket(getActivity().getApplicationContext(),(byte)0x0E,value,getConfiguredUserName(getSharedPreferences()),getConfiguredPassword(getSharedPreferences()),getConfiguredCliIpPort(getSharedPreferences()));
			mScanNetworkTask.execute();
		}
   }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private SharedPreferences getSharedPreferences() {
	   // Every preference read goes through the activity's private "Squeezer" file.
	   return mActivity.getSharedPreferences("Squeezer", Activity.MODE_PRIVATE);
   }
	@Override
	public void onAttach(Activity activity) {
	   super.onAttach(activity);
	   // Throws ClassCastException if the host activity is not a BaseActivity.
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

	   /**
	    * An empty string counts as unset; for example, a saved username of "" yields "test".
	    */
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
		// The 200 ms delay lets the handler refresh the list after map has been replaced.
		myHandler.sendMessageDelayed(new Message(),200);
	}
}
