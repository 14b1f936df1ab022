/*
 * Builds the slide menu as a plain ListView of four localized titles. On a tap it closes the menu
 * and opens the matching screen.
 */
package cz.dratemex.laradio.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.dratemex.laradio.AboutActivity;
import cz.dratemex.laradio.DeviceSettingsActivity;
import cz.dratemex.laradio.MediaServerSettings;
import cz.dratemex.laradio.NowPlayingActivity;
import cz.dratemex.laradio.R;
import cz.dratemex.laradio.framework.BaseActivity;

/**
 * The left slide menu: one entry for each of the app's other screens.
 */
public class BaseMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Rows appear in this array's order, and onItemClick maps a position back through the array,
     * so the switch keys on string resource ids. Any id other than the first three opens About.
     */
    private static final int[] ENTRIES = {R.string.now_playing, R.string.device_settings, R.string.media_servers, R.string.about};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] entries = new String[ENTRIES.length];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = getString(ENTRIES[i]);
        }
        ListView list = new ListView(getActivity());
        list.setBackgroundColor(0xFF263238);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(this);
        return list;
    }

    /**
     * The host must be a BaseActivity, or the cast throws ClassCastException. The menu is closed
     * before the next screen starts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((BaseActivity) getActivity()).getSlideMenu().close(true);
        switch (ENTRIES[position]) {
            case R.string.now_playing:
                // Now playing opens through the activity's own show helper rather than a bare
                // Intent.
                NowPlayingActivity.show(getActivity());
                break;
            case R.string.device_settings:
                startActivity(new Intent(getActivity(), DeviceSettingsActivity.class));
                break;
            case R.string.media_servers:
                startActivity(new Intent(getActivity(), MediaServerSettings.class));
                break;
            default:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }
}
