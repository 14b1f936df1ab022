package cz.dratemex.laradio.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cz.dratemex.laradio.R;
import cz.dratemex.laradio.mediaserver.service.ISystemService;
import cz.dratemex.laradio.mediaserver.service.SystemService;

import me.tangke.slidemenu.SlideMenu;

/**
 * Base of every screen: a support FragmentActivity whose content is a SlideMenu, bound to
 * SystemService for as long as it lives.
 */
public abstract class BaseActivity extends FragmentActivity {
    private SlideMenu mSlideMenu;
    private ISystemService mService;
    private final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());

    private final ServiceConnection mSystemServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ISystemService.Stub.asInterface(binder);
            BaseActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlideMenu = new SlideMenu(this);
        setContentView(mSlideMenu);
        bindService(new Intent(this, SystemService.class), mSystemServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(mSystemServiceConnection);
        super.onDestroy();
    }

    /**
     * Inflates the layout into the SlideMenu: the first call gives its content, the second its
     * primary (left) menu, the third its secondary (right) menu.
     */
    public void setSlideRole(int layoutResId) {
        mSlideMenu.addView(getLayoutInflater().inflate(layoutResId, mSlideMenu, false));
    }

    public SlideMenu getSlideMenu() {
        return mSlideMenu;
    }

    public void setSection(int resId) {
        ((TextView) findViewById(R.id.section)).setText(resId);
    }

    /**
     * The bound SystemService, or null until it is connected.
     */
    public ISystemService getService() {
        return mService;
    }

    protected abstract void onServiceConnected();

    public Handler getUIThreadHandler() {
        return mUIThreadHandler;
    }
}
