package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers of the SDK. Heights are in pixels.
 */
public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * The height the view was last laid out with.
     */
    public static int getViewHeight(View view) {
        return view.getHeight();
    }

    /**
     * The height the view asks for at its current width (any height if it has none yet), also for a
     * view that was never laid out.
     */
    public static int measureHeight(View view) {
        int widthSpec = view.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
