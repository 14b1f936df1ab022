/*
 * Drives the now-playing panel. A ListView's adapter is swapped by the bottom menu between a
 * loader-fed station cursor and the phone's songs or albums, and a ViewSwitcher's second child
 * shows what is playing. Tapping a station sends a packet straight to the LARA through TestPacket,
 * while songs, play, pause, stop and notification updates go as intents to
 * PlayerNotificationService. A broadcast receiver, registered from onCreate to onDestroy, reloads
 * stations or reacts to player updates. mType decides what the loader fetches, and mPlayingType
 * tells the receiver and the notification which kind of item is playing.
 */
package cz.dratemex.laradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cz.dratemex.laradio.common.Application;
import cz.dratemex.laradio.framework.BaseActivity;
import cz.dratemex.laradio.mediaserver.database.MediaResourceDao;
import cz.dratemex.laradio.mediaserver.service.ISystemService;
import cz.dratemex.laradio.model.StationsMeta;
import cz.dratemex.laradio.service.PlayerNotificationService;
import cz.dratemex.laradio.service.TestPacket;

import java.util.ArrayList;

import me.tangke.slidemenu.SlideMenu;

import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;

/**
 * What plays on the selected LARA: the list the bottom menu chose (its radio stations, its
 * favourites, the phone's songs or albums) and, in the switcher's second child, the playing
 * item with play, pause and stop.
 */
public class NowPlayingFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SlideMenu.OnSlideStateChangeListener, View.OnClickListener {

    public ViewSwitcher switcher;
    private String[] mStations;
    private ListView mList;
    private TextView mPlayingName;
    private TextView mPlayingState;
    private StationAdapter mStationAdapter;
    private SongAdapter mSongAdapter;
    private AlbumAdapter mAlbumAdapter;
    /**
     * Decides both which adapter is shown and, through onCreateLoader, whether the loader queries
     * all stations or only favourites.
     */
    private ReducedDeviceType mType = ReducedDeviceType.radios;
    /**
     * Travels with every notification intent; the receiver shows playback states only when this is
     * DLNA.
     */
    private int mPlayingType = PlayerNotificationService.RADIO;
    /** The song sent to the LARA, played once the service reports its URI set. */
    private DIDLObject mPendingSong;

    /**
     * Handles two broadcasts: station updates reload the cursor, and player updates either start
     * the pending song or show a DLNA playback state.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matched by suffix because the filter's action is the package name followed by
            // RADIO_UPDATE.
            if (intent.getAction().endsWith("RADIO_UPDATE")) {
                // A list of songs or albums has no station cursor to refresh, so the reload is
                // skipped for them.
                if (mType == ReducedDeviceType.radios || mType == ReducedDeviceType.favourites) {
                    getLoaderManager().restartLoader(0, null, NowPlayingFragment.this);
                }
                return;
            }
            int info = intent.getIntExtra(PlayerNotificationService.UPDATE_PLAYER_INFO, 0);
            // The pending song only starts when the update carries 2 together with that song's id,
            // so a report about another item is ignored.
            if (info == 2 && mPendingSong != null && mPendingSong.getId().equals(intent.getStringExtra(PlayerNotificationService.SONG_ITEM))) {
                mSongAdapter.setmCurrentSong(mPendingSong);
                mAlbumAdapter.setmCurrentSong(mPendingSong);
                mSongAdapter.notifyDataSetChanged();
                mAlbumAdapter.notifyDataSetChanged();
                // The play command goes out only after the service's report, and mPendingSong is
                // then cleared so a repeated report does not start the song again.
                sendAction(PlayerNotificationService.ACTION_PLAY);
                showPlaying(PlayerNotificationService.DLNA, mPendingSong.getTitle());
                mPendingSong = null;
            } else if (mPlayingType == PlayerNotificationService.DLNA && info >= 161 && info <= 163) {
                // GetSongInfo's PLAYING, PAUSED and STOPPED
                mPlayingState.setText(new int[]{R.string.notification_play_text, R.string.notification_pause_text,
                        R.string.notification_stop_text}[info - 161]);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both actions are prefixed with the package name; the receiver depends on this when it
        // checks the suffix.
        IntentFilter filter = new IntentFilter(getActivity().getPackageName() + "RADIO_UPDATE");
        filter.addAction(getActivity().getPackageName() + PlayerNotificationService.UPDATE_PLAYER_INFO);
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate; the receiver stays active while the view is
        // destroyed and recreated in between.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.now_playing_panel, container, false);
        switcher = (ViewSwitcher) view.findViewById(R.id.switcher);
        mList = (ListView) view.findViewById(android.R.id.list);
        mPlayingName = (TextView) view.findViewById(R.id.playingName);
        mPlayingState = (TextView) view.findViewById(R.id.playingState);
        view.findViewById(R.id.playButton).setOnClickListener(this);
        view.findViewById(R.id.pauseButton).setOnClickListener(this);
        view.findViewById(R.id.stopButton).setOnClickListener(this);
        mStationAdapter = new StationAdapter(getActivity());
        mSongAdapter = new SongAdapter(getActivity(), getFragmentManager());
        mAlbumAdapter = new AlbumAdapter(getActivity(), null, getFragmentManager());
        mList.setAdapter(mStationAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the radios until a menu chooses another list
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Keeps the station names, as BaseListFragment does.
     */
    public void setStation(String[] st) {
        mStations = st;
    }

    /**
     * Music and folders load the phone's songs first, because both adapters read the lists in
     * Application; any other type goes back to stations and restarts the loader, so a change
     * between radios and favourites is queried again.
     */
    public void onMenuChanged(ReducedDeviceType type) {
        mType = type;
        switch (type) {
            case music:
                loadMusic();
                mSongAdapter.clear();
                mSongAdapter.addAll(Application.listAudios);
                mList.setAdapter(mSongAdapter);
                break;
            case folders:
                loadMusic();
                mList.setAdapter(mAlbumAdapter);
                break;
            default:
                mList.setAdapter(mStationAdapter);
                getLoaderManager().restartLoader(0, null, this);
                break;
        }
    }

    /**
     * Reads the phone's songs once, and groups them by album, unless storage may not be read.
     */
    private void loadMusic() {
        // The songs are read only once per process. Without storage permission nothing is read and
        // the flag stays false, so the next menu change tries again.
        if (Application.musicDataSuccessfullyLoaded || !Application.checkExternalDirectoryPermission()) {
            return;
        }
        // Both lists are cleared first, so a new attempt after a failed load does not duplicate
        // entries.
        Application.listAudios.clear();
        Application.listAlbums.clear();
        for (Item item : MediaResourceDao.getAudioList("http://" + Application.SERVER_IP + ":" + Application.SERVER_PORT, "0")) {
            Application.listAudios.add(item);
            // Every item from the audio list is cast to MusicTrack to get its album name.
            String album = ((MusicTrack) item).getAlbum();
            // The first track of an album creates its list. For example, three tracks of one album
            // end up as one key holding a list of three.
            if (!Application.listAlbums.containsKey(album)) {
                Application.listAlbums.put(album, new ArrayList<DIDLObject>());
            }
            Application.listAlbums.get(album).add(item);
        }
        Application.musicDataSuccessfullyLoaded = true;
    }

    public void setmSelectedAlbum(String album) {
        mAlbumAdapter.setmAlbum(album);
        mAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the song's URI and metadata to the LARA; it is played when the service reports them
     * set.
     */
    public void playItem(DIDLObject item) {
        // Set before the intent is sent, so the receiver can match the service's report against
        // this item's id.
        mPendingSong = item;
        // The URI is the item's first resource, and the metadata is DIDL-Lite XML that the parser
        // generates from a content object holding only this item.
        getActivity().startService(new Intent(getActivity(), PlayerNotificationService.class)
                .setAction(PlayerNotificationService.SEND_ACTION_TO_LARA)
                .putExtra(PlayerNotificationService.ACTION_SENDED, PlayerNotificationService.ACTION_PLAY_NEW_SONG)
                .putExtra(PlayerNotificationService.SONG_URI, item.getFirstResource().getValue())
                .putExtra(PlayerNotificationService.SONG_METADATA, new DIDLParser().generate(new DIDLContent().addItem((Item) item)))
                .putExtra(PlayerNotificationService.SONG_ITEM, item.getId()));
    }

    private void playStation(StationsMeta.Station station) {
        // The LARA address and credentials come from the "Squeezer" preferences. Without a stored
        // address the tap does nothing, and the panel does not switch.
        SharedPreferences preferences = getActivity().getSharedPreferences("Squeezer", Context.MODE_PRIVATE);
        String address = preferences.getString("squeezer.laraaddr", null);
        if (address == null) {
            return;
        }
        // The station's position is narrowed to one byte, which keeps its low eight bits: a
        // position of 200 is sent as 0xC8. The credentials fall back to fixed defaults when none
        // are stored.
        new TestPacket(getActivity().getApplicationContext(), (byte) 0x0E, (byte) station.position,
                preferences.getString("squeezer.username", "test"), preferences.getString("squeezer.password", "test1"),
                address).execute();
        showPlaying(PlayerNotificationService.RADIO, station.name);
    }

    /**
     * The order matters: updateNotification reads both mPlayingType and the name text, so these
     * must be set before it is called.
     */
    private void showPlaying(int type, String name) {
        mPlayingType = type;
        mPlayingName.setText(name);
        switcher.setDisplayedChild(1);
        updateNotification(PlayerNotificationService.PLAYING);
    }

    /**
     * Any status other than PAUSED or STOPPED shows the play text, and the same status goes to the
     * notification bar.
     */
    private void updateNotification(int status) {
        mPlayingState.setText(status == PlayerNotificationService.PAUSED ? R.string.notification_pause_text
                : status == PlayerNotificationService.STOPPED ? R.string.notification_stop_text : R.string.notification_play_text);
        getActivity().startService(new Intent(getActivity(), PlayerNotificationService.class)
                .setAction(PlayerNotificationService.UPDATE_NOTIFICATION_BAR)
                .putExtra(PlayerNotificationService.CURRENT_TYPE, mPlayingType)
                .putExtra(PlayerNotificationService.CURRENT_STATUS, status)
                .putExtra(PlayerNotificationService.NAME_OF_SONG_OR_RADIO, mPlayingName.getText().toString()));
    }

    private void sendAction(String action) {
        getActivity().startService(new Intent(getActivity(), PlayerNotificationService.class)
                .setAction(PlayerNotificationService.SEND_ACTION_TO_LARA)
                .putExtra(PlayerNotificationService.ACTION_SENDED, action));
    }

    /**
     * The default branch covers the stop button and any other view registered to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButton:
                sendAction(PlayerNotificationService.ACTION_PLAY);
                updateNotification(PlayerNotificationService.PLAYING);
                break;
            case R.id.pauseButton:
                sendAction(PlayerNotificationService.ACTION_PAUSE);
                updateNotification(PlayerNotificationService.PAUSED);
                break;
            default:
                sendAction(PlayerNotificationService.ACTION_STOP);
                updateNotification(PlayerNotificationService.STOPPED);
                break;
        }
    }

    public void volumePlus() {
        adjustVolume(1);
    }

    public void volumeMinus() {
        adjustVolume(-1);
    }

    /**
     * Does nothing while BaseActivity has no bound service. A remote failure is only logged, so
     * the volume stays as it was.
     */
    private void adjustVolume(int delta) {
        ISystemService service = ((BaseActivity) getActivity()).getService();
        if (service != null) {
            try {
                service.adjustVolumeBy(delta);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The stored address carries the port 61695, which is stripped so the query matches
        // stations saved under the bare IP. For example, "host:61695" becomes "host". A null
        // address stays null.
        String address = getActivity().getSharedPreferences("Squeezer", Context.MODE_PRIVATE).getString("squeezer.laraaddr", null);
        // Favourites query with 1, any other type with 0.
        return StationsMeta.getLoader(getActivity(), address == null ? null : address.replace(":61695", ""),
                mType == ReducedDeviceType.favourites ? 1 : 0);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor, which stays owned by the loader.
        mStationAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mStationAdapter.swapCursor(null);
    }

    @Override
    public void onSlideStateChange(int slideState) {
        Log.e("slideststata", "" + slideState);
    }

    @Override
    public void onSlideOffsetChange(float offsetPercent) {
    }

    /**
     * A station row: a tap plays it, a long press marks or unmarks it as a favourite.
     */
    class StationAdapter extends CursorAdapter {

        /**
         * Starts with no cursor and without auto-requery; the loader callbacks supply and replace
         * cursors.
         */
        StationAdapter(Context context) {
            super(context, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Reuses the song row layout and hides its artist line, which stations do not have.
            View view = LayoutInflater.from(context).inflate(R.layout.song_item, parent, false);
            view.findViewById(R.id.artist_text).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A fresh station is made on every bind and captured by both listeners, so a recycled
            // row plays or toggles the station it currently shows.
            final StationsMeta.Station station = StationsMeta.make(cursor);
            ((TextView) view.findViewById(R.id.elan_text)).setText(station.name);
            ((ImageView) view.findViewById(R.id.image_radio)).setImageResource(station.isFavourite
                    ? R.drawable.ikona_oblibene_spodni_lista_on : R.drawable.ikona_oblibene_spodni_lista_off);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playStation(station);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Flips the stored flag to 0 or 1 using the state from the last bind.
                    // Returning true consumes the long press, so the tap handler does not also
                    // play the station.
                    StationsMeta.updateFavorite(station.isFavourite ? 0 : 1, station.id);
                    return true;
                }
            });
        }
    }
}
