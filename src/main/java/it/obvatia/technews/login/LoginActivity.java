/*
 * Hosts the login screen. Creation locks the orientation when the portrait_only resource asks for
 * it, places a new LoginFragment in the container and signs out of Facebook. Back hides the
 * keyboard, then finishes with a slide animation.
 */
package it.obvatia.technews.login;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.facebook.login.LoginManager;

import it.obvatia.technews.R;
import unnamed.LoginFragment;

public class LoginActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_sample);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginFragment()).commit();
        // Because this runs on every creation, each login screen starts with any earlier Facebook
        // session signed out.
        LoginManager.getInstance().logOut();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning false leaves the Up press unconsumed here, so fragments hosted by this
                // activity still get a chance to handle it.
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
