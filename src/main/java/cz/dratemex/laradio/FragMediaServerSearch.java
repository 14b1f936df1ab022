/*
 * Searches the local network for UPnP devices through Cling's Android service and lets the user
 * choose which to save as media servers. onCreateView binds the service. onServiceConnected adds
 * BrowseRegistryListener, passes it the devices the registry already knows, starts a search and
 * schedules endNetworkServerScan, which after 15 s removes the listener, unbinds and calls
 * onScanFinished. Found devices collect in foundMediaServers and are copied into
 * mediaServerArrayList, the adapter's list, only at the end, so no rows appear during the scan.
 * Taps toggle entries in selectedMediaServers, matched by serialNumber, and the continue button
 * saves each selected one and returns to FragMediaServerList.
 */
package cz.dratemex.laradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.dratemex.laradio.mediaserver.core.SystemManager;
import cz.dratemex.laradio.model.MediaServer;
import cz.dratemex.laradio.model.MediaServerMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;

public class FragMediaServerSearch extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The adapter's backing list, written only in onScanFinished, which runs on the main thread
     * through the Handler.
     */
    private ArrayList<MediaServer> mediaServerArrayList = new ArrayList<>();
    /** Filled on the registry's threads and moved to mediaServerArrayList when the scan ends. */
    private final List<MediaServer> foundMediaServers = Collections.synchronizedList(new ArrayList<MediaServer>());
    /**
     * Kept in tap order, and onItemClick adds a server only when no entry has its serialNumber, so
     * each serial appears at most once.
     */
    private ArrayList<MediaServer> selectedMediaServers = new ArrayList<>();
    EditText ip, name, port, passwd, user;
    private ProgressDialog mProgressDialog;
    private boolean isLaraSearching;
    private boolean isManualSearching;
    Button continueBtn;
    private ListView lv;
    private ProgressBar mProgrressBar;
    private SearchMediaServerAdapter mAdapter;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected.
     */
    private AndroidUpnpService upnpService;
    private SystemManager systemManager;
    /**
     * A single instance, so the object removed after the scan is the same one added in
     * onServiceConnected.
     */
    private BrowseRegistryListener registryListener = new BrowseRegistryListener();

    public static Fragment newInstance() {
        return new FragMediaServerSearch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.scan_list_view, container, false);

        getActivity().findViewById(R.id.roomRightButton).setVisibility(View.INVISIBLE);
        TextView roomName = (TextView) v.findViewById(R.id.sectionName);
        roomName.setText(R.string.searching_server);

        lv = (ListView) v.findViewById(android.R.id.list);
        mAdapter = new SearchMediaServerAdapter(getContext());
        lv.setAdapter(mAdapter);
        lv.setEmptyView(v.findViewById(R.id.cameraEmptyView));
        lv.setOnItemClickListener(this);

        continueBtn = (Button) v.findViewById(R.id.continueButton);
        continueBtn.setOnClickListener(this);
        mProgrressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        // Runs on every view creation, so each time the view is built a new bind and scan begin.
        startNetworkServerScan();

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Scanning ends a fixed 15000 ms (15 s) later: the listener is removed and, while the screen
     * is still shown, the service unbound and the results shown. The Handler is created on the thread that calls this method, which is
     * the thread that runs the Runnable.
     */
    public void endNetworkServerScan() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                // Null here only if onServiceDisconnected ran during the wait.
                if (upnpService != null) {
                    upnpService.getRegistry().removeListener(registryListener);
                }
                // The screen was left during the wait: its activity ends the binding.
                if (getActivity() == null) {
                    return;
                }
                getActivity().unbindService(mUpnpServiceConnection);
                onScanFinished();
            }
        }, 15000);
    }

    void startNetworkServerScan() {
        // The spinner stays until onScanFinished hides it; BIND_AUTO_CREATE creates the service if
        // needed, and the scan itself starts in onServiceConnected.
        mProgrressBar.setVisibility(View.VISIBLE);

        // Bind UPnP service
        getActivity().bindService(
                new Intent(getActivity(), AndroidUpnpServiceImpl.class),
                mUpnpServiceConnection,
                Context.BIND_AUTO_CREATE
        );
    }

    public void onScanFinished() {
        mProgrressBar.setVisibility(View.INVISIBLE);
        // Copied and then cleared, so a later call adds only devices found since the last one.
        mediaServerArrayList.addAll(foundMediaServers);
        foundMediaServers.clear();
        // Zero servers shows an alert and leaves the empty view. Any other count, for example 2,
        // only refreshes the adapter.
        switch (mediaServerArrayList.size()) {
            case 0:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        getActivity());
                alertDialog.setTitle(R.string.device_not_found_title);
                alertDialog.setMessage(R.string.device_not_found);
                // The handler is empty, and the dialog closes on its own when the button is
                // pressed.
                alertDialog.setPositiveButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                break;
            default:
                mAdapter.notifyDataSetChanged();
        }
    }

    private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // The binder of AndroidUpnpServiceImpl implements AndroidUpnpService, which makes this
            // cast valid.
            upnpService = (AndroidUpnpService) service;

            // Refresh the list with all known devices
            upnpService.getRegistry().addListener(registryListener);

            // A listener added now gets no callback for devices already in the registry, so each
            // remote one is passed to remoteDeviceDiscoveryStarted by hand.
            for (Device device : upnpService.getRegistry().getDevices()) {
                if (device instanceof RemoteDevice)
                    registryListener.remoteDeviceDiscoveryStarted(upnpService.getRegistry(), (RemoteDevice) device);
            }

            // Search asynchronously for all devices
            upnpService.getControlPoint().search();
            // The 15 s timer starts after the search is sent, so the window is counted from the
            // search.
            endNetworkServerScan();
        }

        // Android calls this when the service's process is lost, not after unbindService.
        public void onServiceDisconnected(ComponentName className) {
            upnpService = null;
            Log.e("serviceUpnp", "disconnected");
        }


    };

    /**
     * discovery-started turns each remote device into a MediaServer; remoteDeviceAdded, which runs
     * once a device is fully described, only browses its ContentDirectory and logs the outcome.
     */
    protected class BrowseRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
            Log.d("BrowseRegistryListener", "remoteDeviceDiscoveryStarted: " + device.getDetails().getFriendlyName() + " // " + device.toString());
            Log.d("BrowseRegistryListener", "descriptorURL: " + device.getIdentity().getDescriptorURL().toString());
            MediaServer mediaServer = new MediaServer();
            // Each URL and the UDN are null-checked, and a field whose source is missing keeps the
            // value the new object gave it.
            if (device.getDetails().getBaseURL() != null) {
                mediaServer.baseURL = device.getDetails().getBaseURL().toString();
            }

            if (device.getIdentity().getDescriptorURL() != null) {
                mediaServer.descriptorURL = device.getIdentity().getDescriptorURL().toString();
            }

            mediaServer.friendlyName = device.getDetails().getFriendlyName();

            if (device.getIdentity().getUdn() != null) {
                // The UDN identifier becomes serialNumber, the key that checkIfContains and
                // getView compare.
                mediaServer.serialNumber = device.getIdentity().getUdn().getIdentifierString();
            }

            mediaServer.upc = device.getDetails().getUpc();

            if (device.getDetails().getPresentationURI() != null) {
                mediaServer.presentationURI = device.getDetails().getPresentationURI().toString();
            }
            mediaServer.isSelected = false;

            // Case-insensitive name match drops the app's own server; every other remote device is
            // kept, whatever its type.
            if (!mediaServer.friendlyName.equalsIgnoreCase("LaraDio Android MediaServer"))
                foundMediaServers.add(mediaServer);
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
            Log.d("BrowseRegistryListener", "remoteDeviceDiscoveryFailed: " + device.toString());
        }

        @Override
        public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
            if (!device.getDetails().getFriendlyName().equalsIgnoreCase("LaraDio Android MediaServer")) {
                // Only devices with a ContentDirectory service that has at least one action are
                // browsed.
                Service searchService = device.findService(new UDAServiceType("ContentDirectory"));
                if (searchService != null) {
                    if (searchService.getActions() != null) {
                        if (searchService.getActions().length > 0) {
                            // Browses the direct children of object id "1"; the callbacks only
                            // log, and nothing from the result is stored.
                            upnpService.getControlPoint().execute(new Browse(searchService, "1", BrowseFlag.DIRECT_CHILDREN) {
                                @Override
                                public void received(ActionInvocation actionInvocation, DIDLContent didlContent) {
                                    Log.d("ContentDirectory", "found: " + didlContent.getItems().size());
                                }

                                @Override
                                public void updateStatus(Status status) {
                                    Log.d("ContentDirectory", "updateStatus: " + status);
                                }

                                @Override
                                public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String s) {
                                    Log.d("ContentDirectory", "failure: " + s);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    public class SearchMediaServerAdapter extends BaseAdapter {

        public LayoutInflater mInflater;

        public SearchMediaServerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mediaServerArrayList.size();
        }

        @Override
        public MediaServer getItem(int position) {
            return mediaServerArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row gets id 0, and no code here reads the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.scan_server_list_item, parent, false);
            }

            final MediaServer mediaServer = getItem(position);
            CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(R.id.checkedTextView);
            TextView state = (TextView) convertView.findViewById(R.id.state);
            checkedTextView.setText(mediaServer.friendlyName);

            // Reset to unchecked first so a recycled row does not keep an earlier check mark; it
            // is checked only if its serial is in selectedMediaServers.
            checkedTextView.setCheckMarkDrawable(R.drawable.vyber_lary_off);
            checkedTextView.setChecked(false);
            if (checkIfContains(mediaServer) > -1) {
                checkedTextView.setChecked(true);
                checkedTextView.setCheckMarkDrawable(R.drawable.vyber_lary_on);
            }

            // A null lookup means no stored record matches, so the row reads "new". Otherwise the
            // stored isSelected is copied onto this object before any save, and the row reads
            // "saved" when the serials match and "updated" when they differ.
            MediaServer existedMS = MediaServerMeta.getMediaServer(MediaServerMeta.exists(mediaServer));

            if (existedMS == null) {
                state.setText(R.string.media_server_new);
            } else {
                mediaServer.isSelected = existedMS.isSelected;
                if (existedMS.serialNumber.equalsIgnoreCase(mediaServer.serialNumber)) {
                    state.setText(R.string.media_server_saved);
                } else {
                    state.setText(R.string.media_server_updated);
                }
            }

            return convertView;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the row's selection. A first tap appends the server, and a second tap finds the
        // same index again and removes that entry.
        if (checkIfContains(mediaServerArrayList.get(position)) == -1) {
            selectedMediaServers.add(mediaServerArrayList.get(position));
        } else {
            // checkIfContains returns an int, so this calls remove(int) and removes by index, not
            // by object.
            selectedMediaServers.remove(checkIfContains(mediaServerArrayList.get(position)));
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        // Saves only the selected servers, in tap order, before switching to the list screen
        // without a back stack entry.
        for (MediaServer mediaServer : selectedMediaServers) {
            MediaServerMeta.save(mediaServer);
        }

        Fragment fg = FragMediaServerList.newInstance();
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_fragment, fg, "FragMediaServerList")
                .commit();
    }

    /**
     * Linear, case-insensitive search by serialNumber that returns the first matching index or -1.
     * For example, with selected serials [A, B], looking up "b" gives 1 and looking up C gives -1.
     */
    public int checkIfContains(MediaServer mediaServer) {
        int result = -1;
        for (int i = 0; i < selectedMediaServers.size(); i++) {
            if (selectedMediaServers.get(i).serialNumber.equalsIgnoreCase(mediaServer.serialNumber)) {
                result = i;
                break;
            }
        }
        return result;
    }
}
