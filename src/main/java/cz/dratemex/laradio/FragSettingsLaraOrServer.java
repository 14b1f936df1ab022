/*
 * First settings step: asks whether to search through a server or through a LARA device. The
 * answer goes on as the boolean argument isLaraSearching to FragSettingsAutoOrManual, which
 * replaces this page. When the view is created, it sets the host's section label to the back text
 * through SettingsControlBoxListener.
 */
package cz.dratemex.laradio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.dratemex.laradio.listeners.SettingsControlBoxListener;

public class FragSettingsLaraOrServer extends Fragment implements View.OnClickListener{

	private TextView section_name;
	private Button leftButton;
	private Button rightButton;
	private boolean isLaraSearching=true;
	private SettingsControlBoxListener listener;
	
	public static Fragment newInstance() {
		return new FragSettingsLaraOrServer();
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The listener is kept only when the host activity implements the interface; onCreateView
		// calls it.
		if(activity instanceof SettingsControlBoxListener){
			listener = (SettingsControlBoxListener) activity;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_lara_or_server, container,
				false);
		
		section_name = (TextView) v.findViewById(R.id.sectionName);
		section_name.setText(R.string.searching);

		leftButton = (Button) v.findViewById(R.id.leftButton);
		leftButton.setText(R.string.with_server);
		leftButton.setOnClickListener(this);
		rightButton = (Button) v.findViewById(R.id.rightButton);
		rightButton.setText(R.string.with_lara);
		rightButton.setOnClickListener(this);
		listener.setSettingsSection(R.string.back);
		
		return v;

	}

	@Override
	public void onClick(View v) {
		// The left button reads with server, so it clears the flag; the right one, with LARA, sets
		// it.
		switch (v.getId()) {
		case R.id.leftButton:
			isLaraSearching = false;
			break;
		default:
			isLaraSearching = true;
			break;
		}
		Bundle bundle = new Bundle();

		Fragment fg = FragSettingsAutoOrManual.newInstance();

		// The key must match what FragSettingsAutoOrManual and FragSettingsScanSearch read; in
		// both, a missing value means LARA.
		bundle.putBoolean("isLaraSearching", isLaraSearching);

		fg.setArguments(bundle);

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.settings_fragment, fg,
						"FragSettingsAutoOrManual").commit();

	}
}
