/*
 * Lists the saved devices from a cursor that loader 0 from ElanMeta feeds into ElanAdapter, and
 * updates a count header each time the loader delivers. Rows reuse FragMediaServerList.ViewHolder,
 * built in newView and read back in bindView. Each row's actions either write through ElanMeta or
 * replace this fragment inside R.id.settings_fragment with another settings screen. None of these
 * transactions is added to the back stack.
 */
package cz.dratemex.laradio;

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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.laradio.model.Elan;
import cz.dratemex.laradio.model.ElanMeta;

/**
 * The saved LARA devices, as FragMediaServerList shows the media servers: a tap selects one,
 * delete asks first, edit opens the form filled with the row, and Search adds a new one.
 */
public class FragLaraList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Header above the list that shows the row count after each load.
     */
    TextView sectionName;

    /**
     * Created anew for each created view and filled only by the loader callbacks.
     */
    private ElanAdapter mAdapter;

    public static Fragment newInstance() {
        return new FragLaraList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the media server list layout, so its ids (sectionName, the empty view, searchBtn)
        // are shared with that screen.
        View view = inflater.inflate(R.layout.settings_mediaserver_list, container, false);
        // the scan screen hides the activity's Done button
        getActivity().findViewById(R.id.roomRightButton).setVisibility(View.VISIBLE);
        mAdapter = new ElanAdapter(getActivity());
        sectionName = (TextView) view.findViewById(R.id.sectionName);
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        // The empty view appears whenever the adapter has zero rows, including before the first
        // cursor arrives.
        lv.setEmptyView(view.findViewById(R.id.cameraEmptyView));
        lv.setAdapter(mAdapter);
        view.findViewById(R.id.searchBtn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader on every resume reuses an existing loader with id 0 rather than starting a
        // new one, so returning to the screen redelivers its current cursor instead of querying
        // again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return ElanMeta.getLoader(getActivity(), 0);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // The count comes from the adapter after the swap, so three rows give "3 " followed by the
        // devices string.
        sectionName.setText(mAdapter.getCount() + " " + getString(R.string.devices));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference before the loader closes the cursor, so no row binds
        // against a closed cursor.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View v) {
        // Search shows FragSettingsLaraOrServer in the same container; the transaction is not
        // added to the back stack, so Back does not return to this list.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_fragment, FragSettingsLaraOrServer.newInstance(), "FragSettingsLaraOrServer")
                .commit();
    }

    class ElanAdapter extends CursorAdapter {

        ElanAdapter(Context context) {
            // Starts with no cursor and without auto-requery; the loader supplies and replaces
            // cursors.
            super(context, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A fresh Elan is made on every bind and captured by the listeners below, so a
            // recycled row always acts on the device it currently shows.
            final Elan elan = ElanMeta.make(cursor);
            // The holder set in newView saves a findViewById call for each child on every bind.
            FragMediaServerList.ViewHolder holder = (FragMediaServerList.ViewHolder) view.getTag();
            holder.checkBox.setButtonDrawable(R.drawable.media_server_btn);
            holder.checkBox.setChecked(elan.isSelected);
            holder.text.setText(elan.name);

            holder.containerDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion only happens after OK; the message formats the device name into the
                    // confirm string, and the title is left null.
                    DeleteConfirmDialog.createConfirmDialog(getActivity(), getString(R.string.confirm_delete_elan, elan.name), null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    ElanMeta.delete(elan._id);
                                }
                            });
                }
            });

            holder.containerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keys are the ones FragSettingsManualSearch reads: "user" fills its MAC
                    // field and "passwd" fills its firmware field, so the form opens with this
                    // row's values.
                    Bundle bundle = new Bundle();
                    bundle.putString("name", elan.name);
                    bundle.putString("ip", elan.ipAddress);
                    bundle.putString("user", elan.macAddress);
                    bundle.putString("passwd", elan.fwVersion);
                    Fragment fg = FragSettingsManualSearch.newInstance();
                    fg.setArguments(bundle);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.settings_fragment, fg, "FragSettingsManualSearch")
                            .commit();
                }
            });

            holder.relativeLayoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks this device as the selected one; the checkbox shows isSelected the
                    // next time the row is bound.
                    ElanMeta.setNewElan(elan._id);
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.settings_lara_item, parent, false);
            FragMediaServerList.ViewHolder holder = new FragMediaServerList.ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.elan_text);
            holder.containerDelete = (FrameLayout) view.findViewById(R.id.containerDelete);
            holder.containerEdit = (FrameLayout) view.findViewById(R.id.containerEdit);
            holder.checkBox = (CheckBox) view.findViewById(R.id.elan_cbx);
            holder.relativeLayoutItem = (RelativeLayout) view.findViewById(R.id.relativeLayoutItem);
            view.setTag(holder);
            return view;
        }
    }
}
