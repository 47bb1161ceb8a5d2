/*
 * Lets a pager hide an ad page from callers and pin the view on it. Callers pass and read item
 * positions as if the ad page at adPosition did not exist, and the two translations below shift
 * them by one around it. With locked set, touches are not handled and any setCurrentItem call
 * jumps to the ad page instead.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * This is a {@link ViewPager} extension which allows to enable / disable navigation.
 */
public class MelsadexLockableViewPager extends ViewPager {
    /**
     * Zero-based index of the ad page among the pager's real items; -1 means no ad page and turns
     * off every position shift.
     */
    private int adPosition = -1;
    private boolean locked;

    public MelsadexLockableViewPager(Context context) {
        super(context);
        this.locked = false;
    }

    public MelsadexLockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.locked = false;
    }

    /**
     * Example with adPosition 3: a request for 2 stays 2, a request for 3 or 5 becomes 4 or 6, and
     * while locked any request becomes 3.
     */
    private int adjustPosition(int position) {
        if (this.locked) {
            position = this.adPosition;
        } else if (this.adPosition != -1 && position >= this.adPosition) {
            position++;
        }
        return position;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public int getDisplayedPosition() {
        int position = getCurrentItem();
        // Reverse of adjustPosition: with adPosition 3, real item 5 reads as 4, and the ad page 3
        // itself reads as 2.
        if (position < this.adPosition || this.adPosition == -1) {
            return position;
        }
        return position - 1;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked this returns false without calling the superclass, so the pager neither
        // intercepts nor consumes swipes.
        return !this.locked && super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return !this.locked && super.onTouchEvent(event);
    }

    public void setAdOff() {
        this.adPosition = -1;
    }

    public void setAdOn(int adPosition) {
        this.adPosition = adPosition;
    }

    public void setCurrentItem(int item) {
        super.setCurrentItem(adjustPosition(item));
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(adjustPosition(item), smoothScroll);
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }
}
