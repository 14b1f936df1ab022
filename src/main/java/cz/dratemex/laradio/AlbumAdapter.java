package cz.dratemex.laradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.laradio.common.Application;

import java.util.ArrayList;
import java.util.Map;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

/**
 * Adapter obstaravajici tvorbu jednotlivych polozek ve vycitacem seznamu.
 * Implementuje grupovani podle zadaneho jmena alba a vypis Artist. Jen tehdy,
 * pokud je polozka naplnena.
 * Obsluhuje vyber alba ci zvuku ze seznamu stahovanych.
 *
 */
public class AlbumAdapter extends BaseAdapter {

    /**
     * Promenna uchovavajici prvky vysledneho seznamu
     */
    private Map<String, ArrayList<DIDLObject>> mList;

    /**
     * Vyber stahovanych itemu pro zjisteni, ktery file je aktualni zobrazovan
     */
    private DIDLObject mCurrentSongFromList;

    /**
     * Jiny info frament
     */
    private FragmentManager mFragment;
    /**
     * Cachovane holdery k jednotlivym prvkum
     */
    private ViewHolder mHolder;

    /**
     * String predstavujici aktualni album pro dalsi nezbytne zpracovani
     */
    private String mAlbum;
    /**
     * Instance pro inflating zdroju
     */
    private LayoutInflater mInflater;

    /**
     * Statictical class ViewHolder pro definici jednotlivych prvku
     */
    private static final class ViewHolder {
        public TextView title;
        public TextView artist;
        public ImageView icon;
        public RelativeLayout layout;
    }

    /**
     * Konstruktor adaptoru
     *
     * @param context aktualni kontext
     */
    public AlbumAdapter(final Context context, String album, FragmentManager fm) {
        mInflater = LayoutInflater.from(context);
        // This keeps a reference to the shared Application.listAlbums map, not a copy. Changes to
        // that map show up here once the list is refreshed.
        mList = Application.listAlbums;
        mAlbum = album;
        mFragment = fm;
    }

    /**
     * Nastavi zadane jmeno alba.
     *
     * @param album jmeno do alba
     */
    public void setmAlbum(final String album) {
        mAlbum = album;
    }

    /**
     * Nastavi zadany aktualne hrajici DIDLobycet
     *
     * @param song
     */
    public void setmCurrentSong(final DIDLObject song) {
        mCurrentSongFromList = song;
    }

    /**
     * Ziska jak velky je vypisovany list dle parametru.
     *
     * @return velikost polozek listu bud pri vypisu songu ci alba
     */
    @Override
    public int getCount() {
        // With an album selected, row 0 is the "..." row that leads back, so 12 songs give 13
        // rows. Otherwise there is one row per album key. mAlbum must be a key of the map, or
        // get() returns null and this throws.
        return (!TextUtils.isEmpty(mAlbum)) ? mList.get(mAlbum).size() + 1 : mList.size();
    }

    /**
     * Nevyuzivano.
     */
    @Override
    public Object getItem(final int position) {
        return mList.get(position);
    }

    /**
     * Nevyuzivano.
     */
    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /**
     * Vytvori jednotlive polozky vysledneho listu. Tvori hlavni oznaceni alba ci
     * nastavuje pomocny iterator pro jednotlive songy.Dle toho, je-li vyplnen bufferem
     * string jmena alba, se rozhoduje, jakym zpusobem bude grafika vysledneho prvku listu
     * tvorena. Pri zadani jmena alba jsou vytvoreny i jednotliva name songu, jinak pouze
     * album.
     *
     * @param position    pozice aktualni vysleddne polozky
     * @param convertView pohled jenz je pouzit k tvorbe prvku listu
     * @param parent      otcovsky pohled
     * @return vysledny prvek pro list
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        DIDLObject content = null;
        // Album mode walks the keys until it reaches the position-th one. This relies on the map
        // giving the same key order on every pass, including the pass getCount() relied on. Past
        // the last key, the last album is used.
        if (TextUtils.isEmpty(mAlbum)) {
            int helperCount = 0;
            String album = "";

            for (final String key : mList.keySet()) {
                album = key;
                if (helperCount == position) {
                    break;
                }
                helperCount++;
            }
            // Every album list must hold at least one song, because its first entry supplies the
            // artist.
            String creator = mList.get(album).get(0).getCreator();
            Log.i("NowPlayingFragment","creator: " + creator);
            return inflateSimpleAlbum(album, creator, convertView, parent);
        }else{
            // Position 0 leaves content null, and a null content is drawn as the "..." row.
            if (position > 0) {
                content = mList.get(mAlbum).get(position - 1);
            }
            return inflateSimpleSong(content, convertView, parent);
        }
    }

    /**
     * Jednodussim zpusobem nastavi viditelne prvky polozky listu. Prirazuje jmeno
     * interpreta, pripadne stav copouznava defaultni stav polozky, ci naplnenou polozku.
     * Vzhled jednotlive polozky je taktez resen v teto metode.
     * Ve vypisu pro song si take pamatuje instanci objektu pro soubor, jenz je prave
     * prehravan a pripadne zmeni design (ikonku a podbarveni).
     *
     * @param content     predstavuje hledany song
     * @param convertView jiz dane view pouzito pro nastavovani dat
     * @param parent      otcovske view
     * @return view vracen jiz vybaveny
     */
    private View inflateSimpleSong(final DIDLObject content, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.song_item, parent, false);
            mHolder = new ViewHolder();

            mHolder.layout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
            mHolder.title = (TextView) convertView.findViewById(R.id.elan_text);
            mHolder.artist = (TextView) convertView.findViewById(R.id.artist_text);
            mHolder.icon = (ImageView) convertView.findViewById(R.id.image_radio);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Icon and background are reset on every bind because a recycled view may still carry the
        // highlight of the playing song.
        mHolder.icon.setImageResource(R.drawable.skladby_seda_75x75);
        mHolder.layout.setBackgroundResource(R.drawable.transparent_to_blue_click);

        if (content != null) {
            mHolder.title.setText(content.getTitle());
            mHolder.artist.setText(content.getCreator());
            mHolder.artist.setVisibility(View.VISIBLE);

            if (mCurrentSongFromList != null) {
                // This is an identity check, so the current song must be the same instance that
                // sits in the list.
                if (content == mCurrentSongFromList) {
                    mHolder.icon.setImageResource(R.drawable.skladby_75x75_modra);
                    mHolder.layout.setBackgroundResource(R.drawable.modry_vyber);
                }
            }
        } else {
            mHolder.title.setText("...");
            mHolder.artist.setText(" ");
            mHolder.artist.setVisibility(View.GONE);
            mHolder.icon.setImageResource(R.drawable.alba_70x65_sede);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A null content is the "..." row, and clearing the selected album returns the
                // view to the album list.
                if (content != null) {
                    ((NowPlayingFragment) mFragment.findFragmentById(R.id.now_playing_fragment)).playItem(content);
                } else {
                    ((NowPlayingFragment) mFragment.findFragmentById(R.id.now_playing_fragment)).setmSelectedAlbum(null);
                }
            }
        });

        return convertView;
    }

    /**
     * Tvorba alba. Opet je resena grafika prvku listu, je resen vzhled jednotlivych
     * nazvu interpreta skladby.
     *
     * @param album       jmeno
     * @param creator     interpret
     * @param convertView daa view
     * @param parent      otcovske view
     * @return data view pro dalsi zpracovani
     */
    private View inflateSimpleAlbum(final String album, final String creator, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.song_item, parent, false);
            mHolder = new ViewHolder();

            mHolder.layout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
            mHolder.title = (TextView) convertView.findViewById(R.id.elan_text);
            mHolder.artist = (TextView) convertView.findViewById(R.id.artist_text);
            mHolder.icon = (ImageView) convertView.findViewById(R.id.image_radio);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.title.setText(album);
        mHolder.artist.setText(creator);
        mHolder.icon.setImageResource(R.drawable.alba_70x65_sede);
        // Cover art is read from the embedded picture of the album's first song, using the path of
        // its import URI.
        DIDLObject songItem = mList.get(album).get(0);
        Res songRes = songItem.getFirstResource();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(songRes.getImportUri().getPath());
            byte[] dataArt = mediaMetadataRetriever.getEmbeddedPicture();
            if (null != dataArt) {
                Bitmap art = BitmapFactory.decodeByteArray(dataArt, 0, dataArt.length);
                mHolder.icon.setImageBitmap(art);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((NowPlayingFragment) mFragment.findFragmentById(R.id.now_playing_fragment)).setmSelectedAlbum(album);
            }
        });

        return convertView;
    }

}
