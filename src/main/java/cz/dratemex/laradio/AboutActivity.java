/*
 * Shows the application's version name, read from the package manager when the activity is
 * created. The left button, the section header and the right button all call backClicked, which
 * simply closes the activity, and the system back key does the same through onBackPressed.
 */
package cz.dratemex.laradio;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.dratemex.laradio.framework.BaseActivity;
import cz.dratemex.laradio.listeners.SettingsControlBoxListener;

/**
 * Activity zobrazujici informace o aplikaci vcetne jeji verze.
 */
public class AboutActivity extends BaseActivity implements SettingsControlBoxListener {

    private TextView doneButton;
    private ImageView backButton;

    private boolean start = false;
    private ProgressBar loading;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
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
        // Looks up the package info for the app's own package name; if that throws
        // NameNotFoundException, the stack trace is only printed and the version view keeps the
        // text the layout gives it.
        try {
            ((TextView)findViewById(R.id.versionView)).setText(getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onServiceConnected() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void backClicked() {

            finish();

    }

    @Override
    public void onBackPressed() {
        // Routed through backClicked so the hardware back key and the on-screen buttons end the
        // activity the same way.
        backClicked();
    }

    @Override
    public void setSettingsSection(int index) {
        // Forwards the section index from the settings control box to BaseActivity.setSection.
        setSection(index);
    }

}
