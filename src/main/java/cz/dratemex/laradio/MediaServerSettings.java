/*
 * Runs the media server settings screen, which starts with a list fragment in
 * R.id.settings_fragment. The back arrow, the done button, the section header and the system back
 * key all call backClicked. backClicked uses the fragment tags to tell which fragment is current:
 * it finishes the activity from the list and swaps the search fragment back to the list. On
 * Android 6 and later, it requests at start whichever storage read and write permissions are not
 * yet granted.
 */
package cz.dratemex.laradio;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.dratemex.laradio.framework.BaseActivity;
import cz.dratemex.laradio.listeners.SettingsControlBoxListener;

import java.util.ArrayList;
import java.util.List;

public class MediaServerSettings extends BaseActivity implements SettingsControlBoxListener {
    private ImageView backButton;
    private TextView doneButton;
    private Handler handler = new Handler();
    private ProgressBar loading;
    private boolean start = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        backButton = (ImageView)findViewById(R.id.roomLeftButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });

        findViewById(R.id.section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });

        doneButton = (TextView)findViewById(R.id.roomRightButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });

        Fragment fg = FragMediaServerList.newInstance();
        // Tagged "FragMediaServerList" so that backClicked can find it by tag.
        getSupportFragmentManager().beginTransaction().add(R.id.settings_fragment, fg, "FragMediaServerList").commit();

        /* Requests the storage permissions that are not granted yet */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkForAllPermissions();
        }
    }

    /**
     * The list tag is checked first; when neither tagged fragment is found, the call does nothing.
     */
    public void backClicked(){
        if( getSupportFragmentManager().findFragmentByTag("FragMediaServerList") != null) {
            finish();
        }else if( getSupportFragmentManager().findFragmentByTag("FragMediaServerSearch") != null){
            Fragment fg = FragMediaServerList.newInstance();
            // replace removes the search fragment, so the next back press finds the list tag and
            // finishes.
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment, fg, "FragMediaServerList").commit();
        }
    }

    @Override
    public void onBackPressed() {
        backClicked();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onServiceConnected() {

    }

    @Override
    public void setSettingsSection(int resId) {
        setSection(resId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /* Requests the storage permissions that are not granted yet */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkForAllPermissions() {

        List<String> permissionList = new ArrayList<>();
        String[] permissionArray;

        if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
        }

        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if (permissionList.size() > 0) {
            permissionArray = new String[permissionList.size()];
            permissionList.toArray(permissionArray);

            ActivityCompat.requestPermissions(this, permissionArray, 1);
        }
    }
}
