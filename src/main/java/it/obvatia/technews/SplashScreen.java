/*
 * Initializes the reporting SDK and NewsItem, shows a splash layout, then after a delay opens
 * MainActivity and finishes. The notification, idNews and commenti extras are copied onto the
 * MainActivity intent with the defaults false, 0 and false, so a notification that launched the
 * app is handled by MainActivity.
 */
package it.obvatia.technews;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import unnamed.NewsItem;
import unnamed.ReportingKit;
import unnamed.SdkBootstrap;

public class SplashScreen extends Activity {

    /**
     * Delay before MainActivity opens, in milliseconds.
     */
    private static int splashDelay = 1000;

    private void scheduleNavigation() {
        // The Handler is created on the main thread in onCreate, so the posted code runs there
        // after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                        mainIntent.putExtra("notification", getIntent().getBooleanExtra("notification", false));
                        mainIntent.putExtra("idNews", getIntent().getIntExtra("idNews", 0));
                        mainIntent.putExtra("commenti", getIntent().getBooleanExtra("commenti", false));
                        startActivity(mainIntent);
                        // Finishing removes the splash from the back stack, so back from the main
                        // screen does not return here.
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
        }, splashDelay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkBootstrap.init(this, new ReportingKit());
        Log.d("package_name", "package nome:"+this.getPackageName());
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_splashscreen);
        NewsItem.initialize(this);
        scheduleNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.appeventsid));
    }


}
