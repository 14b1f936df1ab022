package cz.dratemex.laradio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Shows how far the running song has played, in percent.
 */
public class NowPlayingSeekbar extends SeekBar {

    public NowPlayingSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
