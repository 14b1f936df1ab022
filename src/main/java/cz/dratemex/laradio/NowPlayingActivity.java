/*
 * Activity that shows the now-playing layout; show opens it from any context.
 */
package cz.dratemex.laradio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.dratemex.laradio.framework.BaseActivity;

public class NowPlayingActivity extends BaseActivity {
	
	protected static final int HOME_REQUESTCODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.now_playing);
	}
	
	@Override
	protected void onServiceConnected() {
	
		
	}


	public static void show(Context context) {

		// REORDER_TO_FRONT brings an instance already in the task to the front rather than
		// stacking a new one.
		Intent intent = new Intent(context, NowPlayingActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	
}
