/*
 * Progress bar whose value is given as a fraction of a total, scaled to thousandths, either at
 * once or animated.
 */
package tv.melsadex.sdk.adContainer.layout.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

public class MelsadexProgressBar extends ProgressBar {

    public MelsadexProgressBar(Context context) {
        super(context);
    }

    public MelsadexProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelsadexProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MelsadexProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 3 of 12 gives 250; a zero total with positive current casts Infinity to Integer.MAX_VALUE,
     * and 0 of 0 casts NaN to 0.
     */
    private int toProgressUnits( float currentProgress, float totalProgress ) {
        return (int) (currentProgress / totalProgress * 1000f);
    }

    /**
     * From API 11, animates the "progress" property linearly over 500 ms from its present value;
     * older versions set it at once.
     */
    public void animateProgress( float currentProgress, float totalProgress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animation = ObjectAnimator.ofInt(this, "progress", toProgressUnits(currentProgress, totalProgress));
            animation.setDuration(500);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
        } else {
            setProgress(toProgressUnits(currentProgress, totalProgress));
        }
    }

    public void setProgressImmediately(float currentProgress, float totalProgress) {
        setProgress(toProgressUnits(currentProgress, totalProgress));
    }
}
