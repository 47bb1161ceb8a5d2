/*
 * Plays a video full screen, without a title bar, in a fragment built from the "url" extra. A
 * shared static flag in AdTracker is cleared when the screen opens and set when the user leaves
 * with back, so other code can tell whether the video was closed.
 */
package it.obvatia.technews;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;

import unnamed.AdTracker;
import unnamed.VideoFragment;

public class FullScreenVideo extends FragmentActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AdTracker.videoClosed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_video);

        AdTracker.videoClosed = false;
        VideoFragment fragment = VideoFragment.newInstance(getIntent().getStringExtra("url"));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.appeventsid));
    }
}
