/*
 * Scans the network for LARA devices or for servers, as chosen on earlier pages, lists what was
 * found by name and lets the user pick one. onCreateView starts the matching background task and
 * shows a progress bar. onScanFinished takes the task's name-to-address map, shows an alert when
 * it is empty and otherwise fills the list. A tap stores the chosen name and address, and the
 * continue button passes them, with default credentials, to FragSettingsManualSearch.
 */
package cz.dratemex.laradio;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.dratemex.laradio.service.TestPacket;
import cz.dratemex.laradio.util.UIUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FragSettingsScanSearch extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private boolean isManualSearching;
	private boolean isLaraSearching;
	private ScanLaraNetworkTask mScanNetworkTask;
	
	private ScanServerNetworkTask mScanServerNetworkTask;
	/**
	 * Found devices keyed by name, with their addresses as values; being a TreeMap, it returns
	 * names in sorted order.
	 */
	private TreeMap<String, String> mDiscoveredServers;
	private ArrayAdapter<String> mServersAdapter;

	private ListView lv;
	EditText name, ip, user, passwd, port;
	Button continueBtn;
	/**
	 * Holds the selected name and its address; null until a row is tapped.
	 */
	private HashMap<String, String> item;
	private ProgressDialog mProgressDialog;
	private ProgressBar mProgrressBar;
	
	
	public static Fragment newInstance() {
		return new FragSettingsScanSearch();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.scan_list_view, container, false);
		
		// Hides the host activity's right button while this page is shown.
		getActivity().findViewById(R.id.roomRightButton).setVisibility(View.INVISIBLE);
		// A missing argument bundle or a missing flag means a LARA scan.
		isLaraSearching = getArguments() == null || getArguments().getBoolean("isLaraSearching", true);
		isManualSearching = false;
		if (isLaraSearching) {
			((TextView) v.findViewById(R.id.sectionName))
					.setText(R.string.searching_lara);
		} else {
			((TextView) v.findViewById(R.id.sectionName))
					.setText(R.string.searching_server);
		}

		lv = (ListView) v.findViewById(android.R.id.list);
		
		mServersAdapter = new ArrayAdapter<String>(getActivity()
				.getApplicationContext(), R.layout.scan_list_item);
		
		// The empty view shows until onScanFinished sets the adapter.
		lv.setEmptyView(v.findViewById(R.id.cameraEmptyView));
		lv.setOnItemClickListener(this);
		continueBtn = (Button) v.findViewById(R.id.continueButton);
		continueBtn.setOnClickListener(this);
		
		mProgrressBar = (ProgressBar) v.findViewById(R.id.progressBar1);

		
		if(isLaraSearching){
			startNetworkLaraScan();
		} else {
			startNetworkServerScan();
		}
		
		return v;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	
	/**
	 * Sends a test packet with the given user, password and address, both byte arguments zero,
	 * through a TestPacket task.
	 */
	void testPacket(String us, String pas, String ip) {
		TestPacket mScanNetworkTask = new TestPacket(getActivity()
				.getApplicationContext(), (byte) 0, (byte) 0, us, pas, ip);
		mScanNetworkTask.execute();
	}
	
	
	void startNetworkLaraScan() {
		mScanNetworkTask = new ScanLaraNetworkTask(getActivity()
				.getApplicationContext(), this);
		mScanNetworkTask.execute();
		mProgrressBar.setVisibility(View.VISIBLE);

	}
	
	void startNetworkServerScan() {
		mScanServerNetworkTask = new ScanServerNetworkTask(getActivity()
				.getApplicationContext(), this);
		mScanServerNetworkTask.execute();
		mProgrressBar.setVisibility(View.VISIBLE);

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createProgressDialog(int text) {
		this.mProgressDialog = new ProgressDialog(getActivity()
				.getApplicationContext());

		this.mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.mProgressDialog.setSecondaryProgress(0);
		this.mProgressDialog.setMessage(getActivity()
				.getApplicationContext().getString(text));
		// Only the radio download dialog cannot be cancelled.
		if (text == R.string.download_radios)
			this.mProgressDialog.setCancelable(false);
		else
			this.mProgressDialog.setCancelable(true);

		this.mProgressDialog.show();
		// hide the number and percent labels where supported
		if (UIUtils.hasHoneycomb()) {
			this.mProgressDialog.setProgressNumberFormat(null);
			this.mProgressDialog.setProgressPercentFormat(null);
		}
	}
	
	public void updateProgress(int progress, int maximum) {
		// The secondary bar is filled to the maximum, so it marks the whole range behind the
		// current progress.
		this.mProgressDialog.setMax(maximum);

		this.mProgressDialog.setProgress(progress);
		this.mProgressDialog.setSecondaryProgress(maximum);

	}
	
	public void onScanFinished() {
		// The screen was left during the scan: there is nothing to show the result on.
		if (getActivity() == null)
			return;
		mProgrressBar.setVisibility(View.INVISIBLE);
		// Reads whichever task reference is still set, LARA first, then clears it; a second call
		// with no task left returns without changes.
		if (mScanNetworkTask != null) {
			mDiscoveredServers = mScanNetworkTask.getDiscoveredServers();
			mScanNetworkTask = null;
		} else if (mScanServerNetworkTask != null) {
			mDiscoveredServers = mScanServerNetworkTask.getDiscoveredServers();
			mScanServerNetworkTask = null;
		} else
			return;
		// Zero results bring up a not-found alert whose button only closes it; otherwise every
		// name is added to the list in sorted order and the adapter is attached.
		switch (mDiscoveredServers.size()) {
		case 0:
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.device_not_found_title)
					.setMessage(R.string.device_not_found)
					.setPositiveButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

							}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
			break;
		default:
			for (Map.Entry<String, String> e : mDiscoveredServers.entrySet()) {
				mServersAdapter.add(e.getKey());
			}
			lv.setAdapter(mServersAdapter);
			
			break;
		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position,
			long id) {

		// Clears the check mark of each row the list holds as a child; getChildAt covers only rows
		// currently laid out, and a failed cast is logged with the row index.
		for (int i = 0; i < parent.getCount(); i++) {
			try {
				((CheckedTextView) parent.getChildAt(i))
						.setCheckMarkDrawable(R.drawable.vyber_lary_off);
				((CheckedTextView) parent.getChildAt(i)).setChecked(false);
			} catch (Exception e) {
				Log.e("BAD", i + "");
			}

		}
		// The loop above has just unchecked the tapped row as well, so that row ends up checked.
		if (((CheckedTextView) view).isChecked()) {
			((CheckedTextView) view)
					.setCheckMarkDrawable(R.drawable.vyber_lary_off);
			((CheckedTextView) view).setChecked(false);
		} else {
			((CheckedTextView) view)
					.setCheckMarkDrawable(R.drawable.vyber_lary_on);
			((CheckedTextView) view).setChecked(true);
		}

		// A new map replaces any earlier choice, so it holds one entry: the tapped name and its
		// address from mDiscoveredServers.
		item = new HashMap<String, String>();

		item.put(mServersAdapter.getItem(position),
				mDiscoveredServers.get(mServersAdapter.getItem(position)));
	}

	@Override
	public void onClick(View view) {

		// Continuing needs a tapped row; otherwise an alert explains the missing selection.
		if (item == null || item.size() == 0) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.selection_title)
					.setMessage(R.string.selection_message)
					.setPositiveButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();

		} else {

			Bundle bundle = new Bundle();

			Fragment fg = FragSettingsManualSearch.newInstance();

			// Name and address come from the selection; user and password are filled with defaults
			// for the manual page.
			String default_passwd = "DEFAULT_PASSWORD";
			String default_user = "admin";

			// item holds one entry, so this loop writes each key once.
			for (String key : item.keySet()) {
				Log.e(key + "", key.length() + "");
				bundle.putString("name", key);
				bundle.putString("ip", item.get(key));
				bundle.putString("user", default_user);
				bundle.putString("passwd", default_passwd);
			}

			fg.setArguments(bundle);

			getFragmentManager()
					.beginTransaction()
					.replace(R.id.settings_fragment, fg,
							"FragSettingsManualSearchFromScan").commit();

		}

	}

}
