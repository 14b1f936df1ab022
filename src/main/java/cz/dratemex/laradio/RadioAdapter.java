/*
 * Fills list rows for Plugin entries using the same row layout and icon rule as PluginItemAdapter.
 * Folder and xmlbrowser types show a folder icon, and other types show a file icon. The name goes
 * into the text view, with the id stored as its tag. Recycled rows keep their ViewHolder in the
 * tag.
 */
package cz.dratemex.laradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.laradio.model.Plugin;

import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Plugin> mContent;
	private ViewHolder mHolder;
	
	public RadioAdapter(Context context,List<Plugin> content){
		mInflater = LayoutInflater.from(context);
		// The content must be an ArrayList, or this cast throws ClassCastException.
		mContent = (ArrayList<Plugin>) content;
	}
	
	@Override
	public int getCount() {
		return mContent.size();
	}

	@Override
	public Object getItem(int position) {
		return mContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {  
			convertView = mInflater.inflate(R.layout.item_file_manager,null);
			mHolder = new ViewHolder();
		    
			
			mHolder.text = (TextView) convertView.findViewById(R.id.fileText);
			mHolder.img = (ImageView) convertView.findViewById(R.id.fileImage);
			convertView.setTag(mHolder);
		}
		else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		Plugin actual = (Plugin)getItem(position);
		convertView.setBackgroundResource(R.drawable.file_manager_item_bcg);
		// The icon is set in both branches, so a recycled row never keeps the previous item's
		// icon.
		if(actual.getType().equals("folder") || actual.getType().equals("xmlbrowser")){
			mHolder.img.setImageResource(R.drawable.folder_img);
		}
		else{
			
			mHolder.img.setImageResource(R.drawable.file_img);
		}
		mHolder.text.setText(actual.getName());
		mHolder.text.setTag(actual.getId());
		return convertView;

	}

	static final class ViewHolder{ //každý view bude mít svou handlefru
		 private TextView text;
		 private ImageView img;
	}
}
