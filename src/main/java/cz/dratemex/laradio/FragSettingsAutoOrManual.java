/*
 * Second settings step, reached with the LARA-or-server choice in its arguments: it names that
 * choice and offers either scanning or manual entry. Its click handler replaces this page in the
 * settings container with the scan or the manual fragment, tagged by name, and passes the same
 * arguments along.
 */
package cz.dratemex.laradio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FragSettingsAutoOrManual extends Fragment implements
		View.OnClickListener {

	private TextView section_name;
	private Button leftButton;
	private Button rightButton;
	private boolean isLaraSearching;
	/**
	 * Set only in onClick: the left button chooses scanning, and every other click chooses manual
	 * entry.
	 */
	private boolean isManualSearching=true;

	public static Fragment newInstance() {
		return new FragSettingsAutoOrManual();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_lara_or_server, container,
				false);

		// The label shows the choice of the previous page; without one, LARA search is meant.
		isLaraSearching = getArguments() == null || getArguments().getBoolean("isLaraSearching", true);
		section_name = (TextView) v.findViewById(R.id.sectionName);
		if(isLaraSearching){
			section_name.setText(R.string.with_lara);
		} else {
			section_name.setText(R.string.with_server);
		}
		

		leftButton = (Button) v.findViewById(R.id.leftButton);
		leftButton.setText(R.string.scan);
		leftButton.setOnClickListener(this);
		rightButton = (Button) v.findViewById(R.id.rightButton);
		rightButton.setText(R.string.manual);
		rightButton.setOnClickListener(this);
		return v;

	}

	@Override
	public void onClick(View v) {
		// The left button is labelled scan, so it leads to FragSettingsScanSearch; the right one,
		// labelled manual, falls to the default case.
		switch (v.getId()) {
		case R.id.leftButton:
			
			isManualSearching = false;
			break;
		default:
			isManualSearching = true;
			break;
		}

		Fragment fg = isManualSearching ? FragSettingsManualSearch
				.newInstance() : FragSettingsScanSearch.newInstance();
		// The scan page searches for what was chosen on the previous page.
		fg.setArguments(getArguments());

		// The tag lets the fragment be found later in the FragmentManager; replace removes this
		// page from the container.
		getFragmentManager()
				.beginTransaction()
				.replace(
						R.id.settings_fragment,
						fg,
						isManualSearching ? "FragSettingsManualSearch"
								: "FragSettingsScanSearch").commit();

	}

}
