/*
 * Shows the bottom menu of device types as pages in a ViewPager and tracks which type is selected.
 * Each resume, and each item change reported through onItemChanged, rebuilds the list with
 * prepareEnergyMenu, maps each type to its position and hands the pages to MenuAdapter. A tap on
 * an icon first goes through deselectIcon, which restores the previously selected view, and then
 * through selectIcon, which highlights the new one and reports it to MainActivity through
 * changeMenu. The selected type, its ordinal, its page and a weak reference to its view are shared
 * state that these methods keep in step. Page numbers are the position divided by four.
 */
package cz.dratemex.laradio;

import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.dratemex.laradio.framework.Item;
import cz.dratemex.laradio.listeners.OnItemChangedListener;
import cz.dratemex.laradio.model.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class FragMenu extends Fragment implements
		OnItemChangedListener, View.OnClickListener, MainActivity.ZoneListener,
		MenuAdapter.OnInstantiateIconListener {

	private Item mItem;
	private String mIndexTag;
	private String mPageTag;
	private Item.ItemMode mMode;

	private OnMenuChangedListener menuChange;

	// uchovani posledniho indexu seznamu
	private int lastIndex = 0;
	/**
	 * Page of the selected type, its position in deviceList divided by four; deselectIcon
	 * subtracts four times this to find the view's slot within its page.
	 */
	private int lastPage;

	/**
	 * Weak, so a view dropped by the pager is not kept alive; once it has been cleared,
	 * deselectIcon looks the view up again through the pager.
	 */
	private WeakReference<View> lastSelectedView;

	private static final String LAST_PAGE_ROOM_TAG = "lastPageRoom";
	private static final String LAST_PAGE_ZONE_TAG = "lastPageZone";
	private static final String LAST_PAGE_ENERGY_TAG = "lastPageEnergy";
	private static final String LAST_PAGE_IR_TAG = "lastPageIR";
	private static final String LAST_INDEX_ROOM_TAG = "lastIndexRoom";
	private static final String LAST_INDEX_ZONE_TAG = "lastIndexZone";
	private static final String LAST_INDEX_ENERGY_TAG = "lastIndexEnergy";
	private static final String LAST_INDEX_IR_TAG = "lastIndexIR";

	private MenuAdapter menuAdapter;
	private ViewPager menuPager;

	private ContentResolver cr;

	/**
	 * Position of each type in the arranged menu list, arrows included, used to find its page and
	 * its slot.
	 */
	private HashMap<ReducedDeviceType, Integer> deviceList;

	private ReducedDeviceType actualType;
	private ReducedDeviceType defaultType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts in energy mode with the energy tags and no saved selection; MenuAdapter receives
		// this mode.
		mIndexTag = LAST_INDEX_ENERGY_TAG;
		mPageTag = LAST_PAGE_ENERGY_TAG;
		mMode = Item.ItemMode.energy;
		mItem = new Item(mMode);
		lastIndex = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("fragmenu", "oncreateview");
		// The pager is the whole view; it is filled only by prepareEnergyMenu, which runs on
		// resume.
		menuPager = new ViewPager(getActivity());
		return menuPager;
	}

	@Override
	public void onResume() {
		super.onResume();
		prepareEnergyMenu();
	}

	public void setOnMenuChangedListener(OnMenuChangedListener listener) {
		this.menuChange = listener;
	}

	/** {@inheritDoc} */
	@Override
	public void onPause() {
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void prepareEnergyMenu() {
		ArrayList<ReducedDeviceType> devices = new ArrayList<ReducedDeviceType>();
		devices.add(ReducedDeviceType.radios);
		devices.add(ReducedDeviceType.favourites);
		devices.add(ReducedDeviceType.music);
		devices.add(ReducedDeviceType.folders);

		// lastIndex holds a ReducedDeviceType ordinal set by selectIcon, so 0 stands both for
		// radios and for no selection yet.
		actualType = lastIndex == 0 ? ReducedDeviceType.radios : ReducedDeviceType.values()[lastIndex];
		// Arrows must be inserted before positions are counted, because each arrow shifts the
		// types after it; these four types are not more than four, so the list stays unchanged.
		prepareArrows(devices);
		deviceList = new HashMap<ReducedDeviceType, Integer>();
		int counter=0;
		for(ReducedDeviceType type : devices){
			deviceList.put(type, counter);
			counter++;
		}

		menuAdapter = new MenuAdapter(getActivity(), devices, this, mMode,
				actualType);
		// For example, folders at position 3 gives page 0.
		lastPage = deviceList.get(actualType) / 4;

		((MainActivity)getActivity()).changeMenu(actualType);
		menuPager.setAdapter(menuAdapter);
		menuPager.setCurrentItem(lastPage);
	
		menuAdapter.getCount();
	}

	// inserts an arrow item at the end of every page of four and at the end of the list
	private void prepareArrows(ArrayList<ReducedDeviceType> deviceList) {
		// For five types a to e: at i = 3 an arrow is inserted before d and pageCounter moves to
		// 2; at i = 5, the last index, e is not an arrow, so one is appended. The result is a b c
		// arrow d e arrow, so each page holds three types and one arrow.
		if (deviceList.size() > 4) {
			int pageCounter = 1;
			for (int i = 0; i < deviceList.size(); i++) {
				if (i == pageCounter * 4 - 1)
					deviceList.add(i, ReducedDeviceType.arrow);
				else if (i == deviceList.size() - 1)
					if (deviceList.get(i) != ReducedDeviceType.arrow) {
						deviceList.add(deviceList.size(), ReducedDeviceType.arrow);
						break;
					}
				if (i >= pageCounter * 4 - 1)
					pageCounter++;
			}
		}
	}

	protected void deselectIcon() {
		// Without a remembered view, find it through the pager: the child page at position divided
		// by four, then the slot within that page. If that page is not built yet, nothing is
		// reset.
		if (lastSelectedView == null || lastSelectedView.get() == null) {
			LinearLayout ll = (LinearLayout) menuPager.getChildAt(deviceList.get(actualType) / 4);
			if (ll == null)
				return;
			lastSelectedView = new WeakReference<View>(ll.getChildAt(deviceList
					.get(actualType) - lastPage * 4));
		}

		// Restores the unselected look: no background, the off icon at index 0, and the signal bar
		// off with its tag cleared, so that onMenuBarChanged treats it as off.
		lastSelectedView.get().setBackgroundResource(0);
		((ImageView) lastSelectedView.get().findViewById(R.id.menuIcon))
				.setImageResource(getCustomizeValue(actualType)[0]);
		ImageView iv = ((ImageView) lastSelectedView.get().findViewById(
				R.id.menuBar));
		iv.setImageResource(R.drawable.menu_icon_signalizace_off);
		iv.setTag(null);
	}

	protected void selectIcon(View v) {
		// The view's tag carries its type; lastIndex keeps the ordinal so that prepareEnergyMenu
		// can restore this selection after the menu is rebuilt.
		actualType = (ReducedDeviceType) v.getTag();
		lastIndex = actualType.ordinal();
		lastPage = deviceList.get(actualType) / 4;
		lastSelectedView = new WeakReference<View>(v);
		v.setBackgroundResource(R.drawable.pozadi_svetly_pruh_pod_tlacitky);
		((ImageView) v.findViewById(R.id.menuIcon)).setImageResource(getCustomizeValue(actualType)[1]);
		menuAdapter.setActualView(actualType);
		((MainActivity)getActivity()).changeMenu(actualType);
	}

	/**
	 * Returns the off icon, the on icon and the label string for a type, in that order; types
	 * without a case, such as arrow, get an empty array.
	 */
	public static int[] getCustomizeValue(ReducedDeviceType type) {
		int[] i;
		switch (type) {
		case radios:
			i = new int[] { R.drawable.ikona_radio_off,
					R.drawable.ikona_radio_on, R.string.radio };
			break;
		case favourites:
			i = new int[] { R.drawable.ikona_oblibene_spodni_lista_off,
					R.drawable.ikona_oblibene_spodni_lista_on, R.string.favorites };
			break;
		case now_playing:
			i = new int[] { R.drawable.ikona_skladby_off,
					R.drawable.ikona_skladby_on, R.string.music };
			break;
		case folders:
			i = new int[] { R.drawable.ikona_alba_off,
					R.drawable.ikona_alba_on, R.string.foto };
			break;
		case music:
			i = new int[] { R.drawable.ikona_skladby_off,
					R.drawable.ikona_skladby_on, R.string.music };
			break;
		default:
			i = new int[] {};
			break;
		}

		return i;
	}

	@Override
	public void onItemChanged(Object item) {
		Log.e("fragMenu", "onItemChanged " + item.toString());
		prepareEnergyMenu();
	}

	@Override
	public void onClick(View v) {
		// Any view other than the two arrows is treated as a menu icon. The old icon must be
		// cleared first, because deselectIcon relies on actualType still naming the previous
		// selection.
		switch (v.getId()) {
		case R.id.menuArrowLeft:
			menuPager.arrowScroll(View.FOCUS_LEFT);
			break;
		case R.id.menuArrowRight:
			menuPager.arrowScroll(View.FOCUS_RIGHT);
			break;
		default:
			deselectIcon();
			selectIcon(v);
			break;
		}

	}

	public static class MenuIconWrapper {
		public ReducedDeviceType type;
		public int page;

		public MenuIconWrapper(ReducedDeviceType mType, int mIndex) {
			this.type = mType;
			// Counts pages of three, so index 7 gives page 2.
			this.page = mIndex / 3;
		}

	}

	/**
	 * Ignores changes for types other than the selected one. The bar's tag holds the last shown
	 * state as a Boolean, with null meaning off, and the image is swapped only when the state
	 * differs.
	 */
	public void onMenuBarChanged(boolean state, ReducedDeviceType type) {
		if(type!=actualType)
			return;
		if (lastSelectedView == null || lastSelectedView.get() == null)
			return;
		ImageView iv = ((ImageView) lastSelectedView.get()
				.findViewById(R.id.menuBar));
		boolean oldState = (boolean) (iv.getTag() == null ? false : iv.getTag());

		if (iv != null && oldState != state) {
			if (state)
				iv.setImageResource(R.drawable.menu_icon_signalizace_on);
			else
				iv.setImageResource(R.drawable.menu_icon_signalizace_off);
			iv.setTag(state);
		}

	}

	public static interface OnMenuChangedListener {
		void onMenuChanged(ReducedDeviceType type);

		void onMenuChanged(int page);

	}

	@Override
	public void OnInstantiateIcon(View v) {
		// The view reported through MenuAdapter's listener becomes the remembered selected view,
		// so deselectIcon can reset it without a lookup.
		lastSelectedView = new WeakReference<View>(v);
	}

	@Override
	public void zoneStateChanged(boolean on) {
	}

	@Override
	public void onZoneTypeChanged(Player player) {
	}

	@Override
	public void zoneError() {
	}

	@Override
	public void onDefaultPreset(ReducedDeviceType type) {
		defaultType = type;
	}
}
