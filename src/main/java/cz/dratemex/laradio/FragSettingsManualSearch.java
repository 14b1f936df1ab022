package cz.dratemex.laradio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.laradio.model.Elan;
import cz.dratemex.laradio.model.ElanMeta;
import cz.dratemex.laradio.model.StationsMeta;
import cz.dratemex.laradio.service.RadioDownloadTask;

/**
 * The form for one LARA device: name, IP address, MAC address and firmware, filled from the
 * arguments "name", "ip", "user" and "passwd" when a scan or an edit gives them. Continue saves
 * the device, downloads its stations and returns to the device list.
 */
public class FragSettingsManualSearch extends Fragment implements View.OnClickListener {

    private EditText mName, mIp, mMac, mFirmware;
    private String mSavedIp;
    private RadioDownloadTask mRadioDownload;

    public static Fragment newInstance() {
        return new FragSettingsManualSearch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_manual, container, false);
        mName = (EditText) v.findViewById(R.id.nameEdit);
        mIp = (EditText) v.findViewById(R.id.ipEdit);
        mMac = (EditText) v.findViewById(R.id.macEdit);
        mFirmware = (EditText) v.findViewById(R.id.firmwareEdit);
        Bundle args = getArguments();
        if (args != null) {
            mName.setText(args.getString("name"));
            mIp.setText(args.getString("ip"));
            mMac.setText(args.getString("user"));
            mFirmware.setText(args.getString("passwd"));
        }
        v.findViewById(R.id.continueButton).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        String name = mName.getText().toString().trim();
        String ip = mIp.getText().toString().trim();
        if (name.isEmpty() || ip.isEmpty()) {
            Toast.makeText(getActivity(), R.string.name_and_ip_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // a device already stored at this address is updated, keeping its selection
        Elan elan = new Elan();
        elan.ipAddress = ip;
        long id = ElanMeta.exists(elan);
        if (id >= 0) {
            elan = ElanMeta.getElan(id);
        }
        elan.name = name;
        elan.macAddress = mMac.getText().toString().trim();
        elan.fwVersion = mFirmware.getText().toString().trim();
        ElanMeta.save(elan);

        mSavedIp = ip;
        mRadioDownload = new RadioDownloadTask(getActivity(), ip, this);
        mRadioDownload.startDownloadingRadios();
    }

    /**
     * Stores the stations in their order, as BaseListFragment does (nothing on error), and goes
     * back to the device list.
     */
    public void onDownloadRadiosFinished(String[] stations, boolean error) {
        mRadioDownload.cancelDownloading();
        if (!error) {
            StationsMeta.delete(mSavedIp);
            for (int i = 0; i < stations.length; i++) {
                StationsMeta.Station s = new StationsMeta.Station();
                s.ip = mSavedIp;
                s.name = stations[i];
                s.position = i;
                StationsMeta.save(s);
            }
        }
        // The screen was left during the download: the stations are stored, nothing is shown.
        if (!isAdded()) {
            return;
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_fragment, FragLaraList.newInstance(), "FragLaraList")
                .commit();
    }
}
