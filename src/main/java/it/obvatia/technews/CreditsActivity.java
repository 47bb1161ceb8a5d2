/*
 * Shows the credits text and a button that opens the studio's website. onCreate fixes the
 * orientation when the resource requires it, switches the text to black when the theme color is
 * white, and gives the button a background from FormValidator.createBackground, set through
 * whichever setter the running API level offers. The up arrow and the back key both finish with a
 * slide animation, and each resume records an app activation.
 */
package it.obvatia.technews;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import android.support.v4.content.ContextCompat;
import unnamed.FormValidator;

public class CreditsActivity extends AppCompatActivity {
    ActionBar actionBar;

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.credits);
    }

    /**
     * The View parameter is not read; the address is fixed.
     */
    public void goToWebSite(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.studio.example"));
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_credits);

        // Black is the fallback text color, applied only when the theme color is white.
        int color = Color.BLACK;

        Button btn = (Button) findViewById(R.id.btnVisitaSito);
        TextView txt = (TextView) findViewById(R.id.txtCredits);

        // A white theme color would make the text unreadable, so switch it to black
        if (ContextCompat.getColor(this, R.color.material_indigo) == Color.WHITE)
            txt.setTextColor(color);

        // setBackground exists only from API 16; older versions need setBackgroundDrawable. Both
        // branches build the same drawable from the same color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            btn.setBackground(FormValidator.createBackground(getResources().getColor(2131558408)));
        else
            btn.setBackgroundDrawable(FormValidator.createBackground(getResources().getColor(2131558408)));

        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        // Home finishes like back; every other item goes to the framework.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records an app activation with the analytics SDK on each resume.
        AppEventsLogger.activateApp(this, getString(R.string.appeventsid));
    }
}
