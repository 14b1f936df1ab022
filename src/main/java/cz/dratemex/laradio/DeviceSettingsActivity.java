/*
 * Hosts the settings screens in the settings_fragment container, starting with the device list on
 * a fresh launch, and asks for storage permissions when the activity is created. The back arrow,
 * the section header, the right button and the system back key all go through backClicked.
 * backClicked finds the current screen by its tag and either finishes the activity or replaces
 * that screen with the one before it.
 */
package cz.dratemex.laradio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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

/**
 * Activity poskytujici ovladaci panel pro sekci Nastaveni.
 */
public class DeviceSettingsActivity extends BaseActivity implements SettingsControlBoxListener {

    private TextView doneButton;
    private ImageView backButton;

    private boolean start = false;
    private ProgressBar loading;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        backButton = (ImageView) findViewById(R.id.roomLeftButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });


        findViewById(R.id.section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });

        doneButton = (TextView) findViewById(R.id.roomRightButton);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });
        Fragment fg =   FragLaraList.newInstance();
        // backClicked() finds screens by tag, so each fragment must be added with the tag it is
        // checked under. A recreated activity gets its screen back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.settings_fragment, fg, "FragLaraList").commit();
        checkForAllPermissions();
    }

    @Override
    protected void onServiceConnected() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Tags are checked in this order, and only the first match acts. The lara-or-server,
     * auto-or-manual and list screens finish the activity. Scan search and plain manual search go
     * back to the list, and manual search from scan goes back to scan search. If none of these
     * tags is present, the call does nothing.
     */
    public void backClicked() {
        if(getSupportFragmentManager().findFragmentByTag("FragSettingsLaraOrServer")!= null) {
            finish();
        }else if(getSupportFragmentManager().findFragmentByTag("FragSettingsAutoOrManual")!= null) {
            finish();
        }else if(getSupportFragmentManager().findFragmentByTag("FragLaraList")!= null) {
            finish();
        }else if(getSupportFragmentManager().findFragmentByTag("FragSettingsScanSearch")!= null){
            Fragment fg =   FragLaraList.newInstance();
            // replace keeps the same tag scheme, so a later back press finds the new screen; these
            // transactions are not added to the back stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment, fg, "FragLaraList").commit();
        }
        else if(getSupportFragmentManager().findFragmentByTag("FragSettingsManualSearchFromScan")!= null){
            Fragment fg =   FragSettingsScanSearch.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment, fg, "FragSettingsScanSearch").commit();
          }
        else if(getSupportFragmentManager().findFragmentByTag("FragSettingsManualSearch")!= null) {
            Fragment fg =   FragLaraList.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment, fg, "FragLaraList").commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same tag-based navigation as the on-screen buttons.
        backClicked();
    }

    @Override
    public void setSettingsSection(int index) {
        // Forwards the control box's section index to BaseActivity.setSection.
        setSection(index);
    }

    private void checkForAllPermissions() {
        // Runtime permission checks exist only from API 23; on older versions nothing is requested
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Only the missing permissions are requested, in one call with request code 0x01; if
            // both are already granted, no request is made.
            if(permissionList.size() > 0) {
                String[] permmissionArray = new String[permissionList.size()];
                permissionList.toArray(permmissionArray);
                ActivityCompat.requestPermissions(this, permmissionArray, 0x01);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

}
