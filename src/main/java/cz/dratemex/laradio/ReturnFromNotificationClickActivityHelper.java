package cz.dratemex.laradio;

import android.app.Activity;
import android.os.Bundle;

/**
 * Pomocná activita pro vracení z notifikace při kliku
 *
 */
public class ReturnFromNotificationClickActivityHelper extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes right away without setting a layout, so it never stays on screen.
        finish();
    }

}
