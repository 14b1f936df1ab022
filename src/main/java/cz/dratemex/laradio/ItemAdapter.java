/*
 * Pager adapter whose pages are plain centred TextViews, one for each entry of the caller's player
 * list. All pages share a single click listener.
 */
package cz.dratemex.laradio;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dratemex.laradio.model.Player;

import java.util.ArrayList;

/**
 * Pager adapter for the top bar's room gallery: one page per player, showing its name.
 */
public class ItemAdapter extends PagerAdapter {
    /**
     * Held by reference, so changes the caller makes show up in getCount; the pager only sees them
     * after notifyDataSetChanged.
     */
    private final ArrayList<Player> mPlayers;
    private final Context mContext;
    private final View.OnClickListener mListener;

    public ItemAdapter(ArrayList<Player> players, Context context, View.OnClickListener listener) {
        mPlayers = players;
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mPlayers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(mContext);
        page.setGravity(Gravity.CENTER);
        page.setText(mPlayers.get(position).getName());
        // The same listener is used for every page, so it has to tell pages apart by the clicked
        // view.
        page.setOnClickListener(mListener);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
