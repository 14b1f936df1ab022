/*
 * Shows a list of DIDL media objects as song rows with title and creator, and highlights the row
 * whose object is the very instance passed to setmCurrentSong with a blue icon and background.
 * Rows are recycled through a ViewHolder kept in each view's tag. Tapping a row finds the
 * now-playing fragment in the given FragmentManager, clears its selected album, then asks it to
 * play that row's item.
 */
package cz.dratemex.laradio;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.fourthline.cling.support.model.DIDLObject;

public class SongAdapter extends ArrayAdapter<DIDLObject> {
    private LayoutInflater mLayoutInflater;
    private ViewHolder mHolder;
    private DIDLObject mCurrentSongFromList;
    private FragmentManager mFragment;

    /**
     * Passes 0 as the resource id because getView inflates its own layout rather than relying on
     * ArrayAdapter's default text row.
     */
    public SongAdapter(final Context context, FragmentManager mFragment) {
         super(context, 0);
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mFragment = mFragment;
    }

    /**
     * Only stores the reference; the list shows the new highlight after it next rebinds its rows,
     * since nothing here triggers a refresh.
     */
    public void setmCurrentSong(final DIDLObject mCurrentSong) {
        this.mCurrentSongFromList = mCurrentSong;
    }
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            // attachToRoot is false because the ListView adds the returned row itself.
            rowView = this.mLayoutInflater.inflate(R.layout.song_item, parent, false);

            this.mHolder = new ViewHolder();
            this.mHolder.layout = (RelativeLayout) rowView.findViewById(R.id.mainLayout);
            this.mHolder.title = (TextView) rowView.findViewById(R.id.elan_text);
            this.mHolder.artist = (TextView) rowView.findViewById(R.id.artist_text);
            this.mHolder.icon = (ImageView) rowView.findViewById(R.id.image_radio);
            rowView.setTag(this.mHolder);

        } else {
            this.mHolder = (ViewHolder) rowView.getTag();
        }
        final DIDLObject item = this.getItem(position);
        if (item != null) {
            this.mHolder.title.setText(item.getTitle());
            this.mHolder.artist.setText(item.getCreator());
            // Icon and background are reset to the defaults on every bind, so a recycled row does
            // not keep the highlight of the item it showed before.
            this.mHolder.icon.setImageResource(R.drawable.skladby_seda_75x75);
            this.mHolder.layout.setBackgroundResource(R.drawable.transparent_to_blue_click);
            // Highlight the song that is currently selected
            if (this.mCurrentSongFromList != null) {
                // Compares references, not equals, so only the same object instance gets
                // highlighted.
                if (item == this.mCurrentSongFromList) {
                    this.mHolder.icon.setImageResource(R.drawable.skladby_75x75_modra);
                    this.mHolder.layout.setBackgroundResource(R.drawable.modry_vyber);
                }
            }

            // A new listener is set on every bind so a recycled row plays its current item, not
            // the one it was first built for.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    ((NowPlayingFragment) mFragment.findFragmentById(R.id.now_playing_fragment)).setmSelectedAlbum(null);
                    ((NowPlayingFragment) mFragment.findFragmentById(R.id.now_playing_fragment)).playItem(item);
                }
            });
        }
        return rowView;
    }

    /**
     * Caches the row's four child views so findViewById runs once per inflated row instead of on
     * every bind.
     */
    private static final class ViewHolder {
        public TextView title;
        public TextView artist;
        public ImageView icon;
        public RelativeLayout layout;
    }


}
