/*
 * Builds the SDK's placement views by hand on a bare activity, with no ad loaded, and checks their
 * sizing and state rules. The cases are a list ad sized against its RecyclerView, a lockable pager
 * that inserts an ad page, a video view that saves and restores its height, and showing again
 * after a collapse. Tests call Wait.idle() so that layout passes run before sizes are read.
 */
package tv.melsadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.obvatia.technews.R;
import it.obvatia.technews.Wait;
import tv.melsadex.sdk.adContainer.layout.AdapterNativeVideoLayout;
import tv.melsadex.sdk.adContainer.layout.AnimatedNativeVideoLayout;
import tv.melsadex.sdk.adContainer.layout.ScrollViewNativeVideoLayout;
import tv.melsadex.sdk.publisher.MelsadexLockableViewPager;
import tv.melsadex.sdk.publisher.MelsadexVideoView;
import unnamed.VideoSize;

/** The placements a caller puts in its own list, pager or layout. */
@RunWith(RobolectricTestRunner.class)
public class PlacementsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and view tree.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void listAdTakesTheListWidthUpToTheVisibleHeightCap() {
        // a square video at width 200 wants 200 px plus the 40 px mention; a list 120 px high caps the ad at 120 / 1.2
        assertEquals("240 200", expandInList(300));
        // With the 100 px cap, taking off the 40 px mention leaves 60 px for the video.
        assertEquals("100 60", expandInList(120));
    }

    private String expandInList(int listHeight) {
        AdapterNativeVideoLayout ad = new AdapterNativeVideoLayout(activity);
        // Builds the child views; the mention lookup below needs them.
        ad.setViewHierarchy();
        ((TextView) ad.findViewById(R.id.melsadex_MentionTextView)).setHeight(40);
        // Full width makes the ad take the list's 200 px width, which the square ratio then turns
        // into video height.
        ad.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                // With one item, this holder is created once and wraps the single ad view.
                return new RecyclerView.ViewHolder(ad) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 1;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        // The list's width of 200 and its given height are the two inputs behind each expected
        // result.
        root.addView(list, new FrameLayout.LayoutParams(200, listHeight));
        activity.setContentView(root);
        // Lets the list lay out and attach the ad before attachTo and the size checks measure it.
        Wait.idle();
        ad.attachTo(list);
        // Only the 1:1 ratio matters; the pixel size comes from the list width.
        ad.updateRatio(new VideoSize() {
            public int getWidth() {
                return 720;
            }

            public int getHeight() {
                return 720;
            }
        });
        ad.checkSizeChange();
        // Checks the size before expanding, so a failure here points at sizing rather than at the
        // expand step.
        assertTrue(ad.isSizeValid());
        ad.setExpanded();
        Wait.idle();
        return ad.getHeight() + " " + ad.getVideoContainer().getHeight();
    }

    @Test
    public void lockedPagerStaysOnTheAdPage() {
        // isViewFromObject returns false and no pages are instantiated; only position handling is
        // tested.
        MelsadexLockableViewPager pager = new MelsadexLockableViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 5;
            }

            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        // Puts the ad at position 2; items before it keep their numbers.
        pager.setAdOn(2);
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // Asking for 2 once the ad is on yields internal item 3, while getDisplayedPosition still
        // reports 2.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(2, pager.getDisplayedPosition());

        pager.setLock(true);
        // While locked, a request for page 4 ends on item 2, the ad page.
        pager.setCurrentItem(4, true);
        assertEquals(2, pager.getCurrentItem());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // While locked, a touch is neither intercepted nor consumed, so the user cannot swipe
        // away.
        assertFalse(pager.onInterceptTouchEvent(down) || pager.onTouchEvent(down));
        pager.setLock(false);
        // Once unlocked, the same touch is consumed again.
        assertTrue(pager.onTouchEvent(down));
        pager.setAdOff();
        pager.setCurrentItem(2);
        // With the ad off, positions no longer shift, so 2 stays 2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void videoViewKeepsItsHeightOnlyWhenRestorable() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        MelsadexVideoView view = videoView(root);
        // Expanding sizes the view to this optimal height of 300.
        view.setContainerOptimalHeight(300);
        view.setExpanded();
        Wait.idle();
        view.setViewRestore(true);
        SparseArray<Parcelable> state = new SparseArray<>();
        // State is stored under view id 7, set in videoView().
        view.saveHierarchyState(state);

        MelsadexVideoView restored = videoView(root);
        restored.restoreHierarchyState(state);
        // A fresh view with the same id takes the saved height of 300.
        assertEquals(300, restored.getLayoutParams().height);
        restored.saveHierarchyState(state);
        assertTrue(((Bundle) state.get(7)).containsKey("currentHeight"));
        view.setViewRestore(false);
        view.saveHierarchyState(state);
        // With restore off, saving again replaces the entry for id 7 with a bundle that has no
        // height.
        assertFalse(((Bundle) state.get(7)).containsKey("currentHeight"));
    }

    @Test
    public void collapsedAdsShowAgainWhenExpanded() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ScrollViewNativeVideoLayout scrollAd = new ScrollViewNativeVideoLayout(activity);
        root.addView(scrollAd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollAd.setViewHierarchy();
        // Both layout types must be visible again after a collapse and then an expand.
        for (AnimatedNativeVideoLayout ad : new AnimatedNativeVideoLayout[] {videoView(root), scrollAd}) {
            ad.setCollapsed();
            ad.setExpanded();
            assertEquals(ad.getClass().getSimpleName(), View.VISIBLE, ad.getVisibility());
        }
    }

    private MelsadexVideoView videoView(FrameLayout root) {
        MelsadexVideoView view = new MelsadexVideoView(activity);
        // Android saves and restores hierarchy state only for views that have an id; 7 is the key
        // the state test reads.
        view.setId(7);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setViewHierarchy();
        return view;
    }
}
