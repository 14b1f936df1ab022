/*
 * Shows the saved media servers as a list where the user can make one the current server, delete
 * any server except the local one, or open the network search screen. onResume starts loader 0.
 * onLoadFinished swaps the loader's cursor into the CursorAdapter and writes the row count into
 * the header, and onLoaderReset lets the cursor go. Each row view is built once in newView, with a
 * ViewHolder kept in its tag, and bindView refills it from the row's MediaServer for each cursor
 * position. Changes to the stored servers go through MediaServerMeta.
 */
package cz.dratemex.laradio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.laradio.model.MediaServer;
import cz.dratemex.laradio.model.MediaServerMeta;

public class FragMediaServerList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Header text, rewritten as "<count> <devices label>" each time a cursor arrives.
     */
    TextView sectionName;

    /**
     * Created in onCreateView, which runs before onResume starts the loader, so the loader
     * callbacks always find it set.
     */
    private MediaServerAdapter mAdapter;


    public static Fragment newInstance() {
        return new FragMediaServerList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.settings_mediaserver_list, container, false);

        // This button belongs to the host activity, not this layout, and the search screen sets it
        // back to INVISIBLE.
        getActivity().findViewById(R.id.roomRightButton).setVisibility(View.VISIBLE);
        mAdapter = new MediaServerAdapter(getActivity());

        sectionName = (TextView) view.findViewById(R.id.sectionName);
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        // Shown while the adapter has zero rows, which includes the time before the first cursor
        // arrives.
        lv.setEmptyView(view.findViewById(R.id.cameraEmptyView));
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        lv.setAdapter(mAdapter);
        (view.findViewById(R.id.searchBtn)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Id 0 is reused on later resumes: an existing loader is kept and not created again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return MediaServerMeta.getLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor hands back the old cursor without closing it, so the loader stays in charge
        // of closing cursors.
        mAdapter.swapCursor(cursor);
        // For example, a cursor with 3 rows gives "3 " followed by the devices string.
        sectionName.setText(mAdapter.getCount() + " " + getString(R.string.devices));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference to the cursor the loader is releasing, so rows no longer
        // read it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                Fragment fg = FragMediaServerSearch.newInstance();
                // The list is replaced in the settings_fragment container without a back stack
                // entry, so Back does not return to it.
                getFragmentManager().beginTransaction()
                        .replace(R.id.settings_fragment, fg, "FragMediaServerSearch")
                        .commit();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    class MediaServerAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        public MediaServerAdapter(Context context) {
            // No cursor and no auto-requery, so rows appear only after swapCursor in
            // onLoadFinished.
            super(context, null, false);

            mInflater = LayoutInflater.from(context);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // CursorAdapter has already moved the cursor to this row's position before calling
            // bindView.
            final MediaServer mediaServer = MediaServerMeta.make(cursor);
            final ViewHolder holder = (ViewHolder) view.getTag();
            // Row views are recycled, so every visibility, check state and listener is set again
            // on each bind, or a row would keep an earlier server's state.
            holder.containerCheckbox.setVisibility(View.VISIBLE);
            holder.containerEdit.setVisibility(View.GONE);
            holder.checkBox.setButtonDrawable(R.drawable.media_server_btn);
            holder.checkBox.setChecked(mediaServer.isSelected);
            holder.text.setText(mediaServer.friendlyName);

            // The local media server cannot be deleted
            if (mediaServer.serialNumber.equalsIgnoreCase("Local Device - LaraDio Android MediaServer"))
                holder.containerDelete.setVisibility(View.GONE);
            else
                holder.containerDelete.setVisibility(View.VISIBLE);

            // The listener captures this bind's mediaServer, so a recycled view always acts on the
            // server it currently shows.
            holder.containerDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mediaServer.serialNumber.equalsIgnoreCase("Local Device - LaraDio Android MediaServer")) {
                        DeleteConfirmDialog
                                .createConfirmDialog(getActivity(), getString(R.string.confirm_delete_elan, mediaServer.friendlyName), null, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs only after the user confirms the dialog, and
                                        // removes the stored record by its _id.
                                        MediaServerMeta.delete(mediaServer._id);
                                    }
                                });
                    }
                }
            });

            holder.containerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            holder.relativeLayoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row makes this server the current one, by _id.
                    MediaServerMeta.setNewMediaServer(mediaServer._id);
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // Passing the parent with attach false gives the row the ListView's layout params
            // without adding it to the list.
            View view = mInflater.inflate(R.layout.settings_lara_item, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.elan_text);
            holder.deleteBtn = (ImageView) view.findViewById(R.id.buton_delete);
            holder.containerDelete = (FrameLayout) view.findViewById(R.id.containerDelete);
            holder.editBtn = (ImageView) view.findViewById(R.id.btn_edit);
            holder.containerEdit = (FrameLayout) view.findViewById(R.id.containerEdit);
            holder.containerCheckbox = (FrameLayout) view.findViewById(R.id.container);
            holder.checkBox = (CheckBox) view.findViewById(R.id.elan_cbx);
            holder.relativeLayoutItem = (RelativeLayout) view.findViewById(R.id.relativeLayoutItem);
            // bindView reads this tag back, and it is safe to cast because every view handed to
            // bindView was made here.
            view.setTag(holder);
            return view;
        }
    }

    /**
     * Holds a row's child views so bindView needs no findViewById call on each bind.
     */
    static class ViewHolder {
        TextView text;
        ImageView deleteBtn;
        ImageView editBtn;
        FrameLayout containerDelete;
        FrameLayout containerEdit;
        FrameLayout containerCheckbox;
        CheckBox checkBox;
        RelativeLayout relativeLayoutItem;
    }
}
