package it.obvatia.technews.custom_views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title of a news item. Its size (sp, kept at 1.5 times the content size) and colour are global
 * reading settings applied to every view created afterwards.
 */
public class TitleTextView extends TextView {
    private static final float DEFAULT_SIZE = 27;

    public TitleTextView(Context context) {
        super(context);
        applySettings(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySettings(context);
    }

    private void applySettings(Context context) {
        setTextSize(getGlobalSize(context));
        setTextColor(ContentTextView.prefs(context).getInt("title_color", Color.BLACK));
    }

    public static float getGlobalSize(Context context) {
        return ContentTextView.prefs(context).getFloat("title_size", DEFAULT_SIZE);
    }

    public static void setGlobalSize(Context context, float size) {
        ContentTextView.prefs(context).edit().putFloat("title_size", size).apply();
    }

    public static void setGlobalColor(Context context, int color) {
        ContentTextView.prefs(context).edit().putInt("title_color", color).apply();
    }
}
