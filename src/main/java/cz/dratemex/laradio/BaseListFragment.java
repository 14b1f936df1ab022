/*
 * Lists devices from a cursor loader and lets the user select one or download its radio station
 * list. onResume starts loader 0, and each cursor it delivers is swapped into ElanAdapter. Each
 * bound row, when clicked, writes that device's address, MAC and firmware string into the private
 * "Squeezer" preferences and marks it selected through ElanMeta. startStationsScan shows the
 * progress bar and starts a RadioDownloadTask. onDownloadRadiosFinished replaces the stored
 * stations for that address, shows a result dialog and broadcasts an update. mActivity is set in
 * onAttach and must exist before onCreateView or any preference access.
 */
package cz.dratemex.laradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.dratemex.laradio.common.Application;
import cz.dratemex.laradio.dialog.LaraAddressPreference;
import cz.dratemex.laradio.framework.BaseActivity;
import cz.dratemex.laradio.model.Elan;
import cz.dratemex.laradio.model.ElanMeta;
import cz.dratemex.laradio.model.StationsMeta;
import cz.dratemex.laradio.service.RadioDownloadTask;

import java.util.TreeMap;

import me.tangke.slidemenu.SlideMenu;

public class BaseListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, EpsnetListener,SlideMenu.OnSlideStateChangeListener, LaraAddressPreference.DataPassListener
		, AdapterView.OnItemClickListener {
	/**
	 * Cached in onAttach; used as the adapter's context and as the source of the private
	 * preferences.
	 */
	private BaseActivity mActivity;

	ArrayAdapter<String> adapter;
	/**
	 * Backs the ArrayAdapter that fillPlayers builds; setStation or passData replace it, and it
	 * stays null until one of them runs.
	 */
	String[] map;
	private ElanAdapter mAdapter;
	ProgressBar mProgrressBar;

	SlideMenu sMenu;

	/**
	 * Any message refreshes the station ArrayAdapter and reruns onResume; it relies on fillPlayers
	 * having created adapter first.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.e("adapter", "notify");
			adapter.notifyDataSetChanged();
			onResume();
		}
	};

	private RadioDownloadTask mRadioDownload;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.lara_list, container, false);
		mProgrressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		mAdapter = new ElanAdapter(mActivity);
		ListView lv = (ListView) view.findViewById(android.R.id.list);
		lv.setEmptyView(view.findViewById(R.id.cameraEmptyView));
		lv.setOnItemClickListener(this);
		lv.setAdapter(mAdapter);

		return view;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		return ElanMeta.getLoader(getActivity(), id);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// swapCursor returns the old cursor rather than closing it, which leaves the cursor's
		// lifetime to the loader.
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		mAdapter.swapCursor(null);
	
	}

	/**
	 * Starts with no cursor and autoRequery off, so rows appear only after onLoadFinished swaps a
	 * cursor in.
	 */
	class ElanAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		public ElanAdapter(Context context) {
			super(context, null, false);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// A new Elan is built on every bind and the listeners below capture it, so a recycled
			// view always acts on the row it was last bound to.
			final Elan elan = ElanMeta.make(cursor);
			final ViewHolder holder = (ViewHolder) view.getTag();
			holder.checkBox.setChecked(elan.isSelected);
			holder.text.setText(elan.name);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.checkBox.setChecked(true);
					
					Log.e("ONCLICK", "" + elan.ipAddress);
					// Stores the address as ip:61695, the MAC under the username key and the
					// firmware string under the password key, plus run=true; each put is applied
					// in its own asynchronous edit.
					getSharedPreferences().edit().putString("squeezer.laraaddr", elan.ipAddress + ":" + 61695).apply();
					getSharedPreferences().edit().putString("squeezer.username", elan.macAddress).apply();
					getSharedPreferences().edit().putString("squeezer.password", elan.fwVersion).apply();
					getSharedPreferences().edit().putBoolean("run", true).apply();
					// Only a change of selection updates the stored id, the application-wide
					// device and the header text; clicking the current device again just rewrites
					// the preferences.
					if(elan._id != ElanMeta.selected()){
						ElanMeta.setNewElan(elan._id);
						Application.setSelectedLaraDevice();

						((TextView)getActivity().findViewById(R.id.roomGalleryText)).setText(elan.name);
					}


				}
			});

			// Always starts a station scan for this device, without changing which device is
			// selected.
			holder.containerDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startStationsScan(elan.macAddress, elan.fwVersion, elan.ipAddress);
				}
			});

			// Same preference writes as a row click, but a newly selected device also triggers a
			// scan; this path does not call Application.setSelectedLaraDevice.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.checkBox.setChecked(true);

					getSharedPreferences().edit().putString("squeezer.laraaddr", elan.ipAddress + ":" + 61695).apply();
					getSharedPreferences().edit().putString("squeezer.username", elan.macAddress).apply();
					getSharedPreferences().edit().putString("squeezer.password", elan.fwVersion).apply();
					getSharedPreferences().edit().putBoolean("run", true).apply();

					if(elan._id != ElanMeta.selected()){
						ElanMeta.setNewElan(elan._id);

						startStationsScan(elan.macAddress, elan.fwVersion, elan.ipAddress);
						((TextView)getActivity().findViewById(R.id.roomGalleryText)).setText(elan.name);
					}
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// bindView reads this holder back from the tag, so every row must come from newView.
			View view = mInflater.inflate(R.layout.lara_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.elan_text);
			holder.checkBox = (CheckBox) view.findViewById(R.id.elan_cbx);
			holder.container = (FrameLayout) view.findViewById(R.id.container);
			holder.containerDownload = (FrameLayout) view.findViewById(R.id.containerDownload);
			view.setTag(holder);
			return view;
		}
	}

	static class ViewHolder {
		CheckBox checkBox;
		TextView text;
		FrameLayout container;
		FrameLayout containerDownload;
	}

	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses loader 0 if it already exists and redelivers its last cursor, so a
		// repeated resume does not start a new query.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a download that is still running when the fragment is destroyed; the field is null
		// if no scan was ever started.
		if (mRadioDownload != null) {
			mRadioDownload.cancelDownloading();
		}
	}

	public void fillPlayers(String[] stations) {
		Log.e("received", "dasdsad");
		if(map == null){
			map = new String[]{"empty"};
		}
		adapter = new ArrayAdapter<>(getActivity(), R.layout.station_item, map);

	}

	public void setStation(String[] st){map = st;}

	/**
	 * Each byte becomes two lowercase hex digits, high nibble first, because the do-while runs
	 * twice (two_halfs is 0, then 1). For byte -91 (0xA5), (b >>> 4) & 0x0F gives 10, which
	 * becomes 'a', and b & 0x0F gives 5, which becomes '5'. An empty array gives an empty string.
	 */
	public static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
	}

	void startStationsScan(String us, String pas, String ip){
		// The bar stays visible until onDownloadRadiosFinished hides it; the task receives only
		// the address, with this fragment as its callback target.
		mProgrressBar.setVisibility(View.VISIBLE);
		mRadioDownload = new RadioDownloadTask(getActivity(),ip, this);
		mRadioDownload.startDownloadingRadios();
	}

	private SharedPreferences getSharedPreferences() {
		return mActivity.getSharedPreferences("Squeezer", Activity.MODE_PRIVATE);
	}

	private String getConfiguredCliIpPort(SharedPreferences preferences) {
		return getStringPreference(preferences, "squeezer.laraaddr", null);
	}

	private String getConfiguredUserName(SharedPreferences preferences) {
		return getStringPreference(preferences, "squeezer.username", "test");
	}

	private String getConfiguredPassword(SharedPreferences preferences) {
		return getStringPreference(preferences, "squeezer.password", "test1");
	}

	/**
	 * A stored null or empty string both yield defaultValue; for example, squeezer.username saved
	 * as "" reads back as "test".
	 */
	private String getStringPreference(SharedPreferences preferences, String preference, String defaultValue) {
		String pref = preferences.getString(preference, null);
		if (pref == null || pref.length() == 0)
			pref = defaultValue;
		return pref;
	}


	@Override
	public void onEspnetReceived(TreeMap<String, String> mServerMap) {
	}

	@Override
	public void onConnectionError(String what) {
	}

	@Override
	public void onSlideStateChange(int slideState) {
		Log.e("slideststata", "" + slideState);
	}

	@Override
	public void onSlideOffsetChange(float offsetPercent) {
		
	}

	@Override
	public void passData(String[] data) {
		Log.e("passData", ""+ data.length);
		map = data;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	public void onDownloadRadiosFinished(String[] result, String laraAddr, boolean throwable) {
		// The task is cancelled before the result is handled, on both the error path and the
		// success path.
		mRadioDownload.cancelDownloading();
		if (throwable) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.download_radios_title)
					.setMessage(R.string.download_radios_error)
					.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Ignore
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert).show();

		} else {
			// Old stations for this address are deleted first, so a new download replaces the
			// list; positions follow the order of result, so three names get positions 0, 1 and 2.
			StationsMeta.delete(laraAddr);
			int i = 0;
			for(String station : result) {
				StationsMeta.Station s = new StationsMeta.Station();
				s.ip = laraAddr;
				s.isFavourite = false;
				s.name = station;
				s.position = i;
				StationsMeta.save(s);
				i++;
			}
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.download_radios_title)
					.setMessage(R.string.download_radios_success)
					.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Ignore
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert).show();
			// The action string is the package name with RADIO_UPDATE appended, and it is sent
			// only after a successful save.
			getActivity().sendBroadcast(new Intent(getActivity().getPackageName()+"RADIO_UPDATE"));
		}

		mProgrressBar.setVisibility(View.INVISIBLE);
	}
}
