/*
 * Hosts the settings fragment in a plain activity, fixed to portrait where the resource requires
 * it. Back hides the soft keyboard before finishing so it does not stay over the previous screen.
 * Each resume records an app activation with the analytics SDK.
 */
package it.obvatia.technews;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.facebook.appevents.AppEventsLogger;

import unnamed.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_settings);
        // The fragment goes into the R.id.setting container, replacing anything already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.setting, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            default:
                flag = super.onOptionsItemSelected(item);
                break;

            case android.R.id.home:
                flag = false;
                break;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.appeventsid));
    }
}
