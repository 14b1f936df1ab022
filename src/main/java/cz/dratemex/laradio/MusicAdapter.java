/*
 * Supplies playlist rows for a list view. getView fetches the Song at a position, and
 * inflateSimpleSong fills one row with its name, reusing a recycled row when the list hands one
 * back. Each row keeps a ViewHolder in its tag, so its views are looked up only once. The mHolder
 * field only holds whichever holder was used last. inflateRunningSong builds a different row with
 * a seek bar from a PlaylistItem.
 */
package cz.dratemex.laradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.dratemex.laradio.model.Song;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Song> mList;
	private ViewHolder mHolder;
	
	
	
	public MusicAdapter(Context context,List<Song> list){
		mInflater = LayoutInflater.from(context);
		// The list must really be an ArrayList, or this cast throws ClassCastException; the
		// adapter reads the caller's own list object.
		mList = (ArrayList<Song>) list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Song pmi = (Song)getItem(position);
		
		return inflateSimpleSong(pmi,convertView,parent);
	}
	
	private View inflateSimpleSong(Song pmi,View convertView, ViewGroup parent){
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// is stored as its tag; otherwise the holder stored earlier is reused.
		if (convertView == null) { 
			convertView = mInflater.inflate(R.layout.item_music_playlist,parent,false);
			mHolder = new ViewHolder();
			mHolder.text = (TextView) convertView.findViewById(R.id.musicPlaylistText);
			convertView.setTag(mHolder);
		}
		else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		mHolder.text.setText(pmi.getName());
		
		return convertView;
	}
	
	private View inflateRunningSong(PlaylistItem pmi,View convertView, ViewGroup parent){
		
		if (convertView == null) { 
			convertView = mInflater.inflate(R.layout.item_music_playlist_now,parent,false);
			mHolder = new ViewHolder();
			mHolder.text = (TextView) convertView.findViewById(R.id.musicPlaylistText);
			mHolder.bar = (NowPlayingSeekbar) convertView.findViewById(R.id.multimediaNowSeekbar);
			convertView.setTag(mHolder);
		}
		else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		mHolder.text.setText(pmi.name);
		// duration is the percentage worked out by PlaylistItem.setDuration.
		mHolder.bar.setProgress(pmi.duration);
		
		return convertView;
	}
	
	
	private static final class ViewHolder{ //každý view bude mít svou handlefru
		public TextView text;
		public NowPlayingSeekbar bar;
	}
	
}
