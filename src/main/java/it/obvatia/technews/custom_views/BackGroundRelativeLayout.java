package it.obvatia.technews.custom_views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Background of the news detail. Its colour is a global reading setting applied to every layout
 * created afterwards.
 */
public class BackGroundRelativeLayout extends RelativeLayout {

    public BackGroundRelativeLayout(Context context) {
        super(context);
        setBackgroundColor(getGlobalColor(context));
    }

    public BackGroundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getGlobalColor(context));
    }

    public static int getGlobalColor(Context context) {
        return ContentTextView.prefs(context).getInt("background_color", Color.WHITE);
    }

    public static void setGlobalColor(Context context, int color) {
        ContentTextView.prefs(context).edit().putInt("background_color", color).apply();
    }
}
