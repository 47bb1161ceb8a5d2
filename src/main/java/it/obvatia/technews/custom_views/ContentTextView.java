package it.obvatia.technews.custom_views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Body text of a news item. Its size (sp), colour and typeface are global reading settings,
 * kept in the "text_settings" preferences and applied to every view created afterwards.
 */
public class ContentTextView extends TextView {
    /** Preferences file of all the reading settings of the custom views. */
    static final String PREFS = "text_settings";
    private static final float DEFAULT_SIZE = 18;
    /** Typeface codes: 0 serif (the default, and the fallback for unknown codes), 1 sans-serif, 2 OpenDyslexic. */
    private static final int DEFAULT_TYPEFACE = 0;
    private static Typeface openDyslexic;

    public ContentTextView(Context context) {
        super(context);
        applySettings(context);
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySettings(context);
    }

    private void applySettings(Context context) {
        setTextSize(getGlobalSize(context));
        setTextColor(prefs(context).getInt("content_color", Color.BLACK));
        setTypeface(loadTypeface(context));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static float getGlobalSize(Context context) {
        return prefs(context).getFloat("content_size", DEFAULT_SIZE);
    }

    public static void setGlobalSize(Context context, float size) {
        prefs(context).edit().putFloat("content_size", size).apply();
    }

    public static void setGlobalColor(Context context, int color) {
        prefs(context).edit().putInt("content_color", color).apply();
    }

    public static int getGlobalTypeface(Context context) {
        return prefs(context).getInt("typeface", DEFAULT_TYPEFACE);
    }

    public static void setGlobalTypeface(Context context, int code) {
        prefs(context).edit().putInt("typeface", code).apply();
    }

    /**
     * The typeface of the stored code; OpenDyslexic comes from assets/fonts/OpenDyslexic.ttf.
     */
    public static Typeface loadTypeface(Context context) {
        switch (getGlobalTypeface(context)) {
            case 1:
                return Typeface.SANS_SERIF;
            case 2:
                if (openDyslexic == null)
                    openDyslexic = Typeface.createFromAsset(context.getAssets(), "fonts/OpenDyslexic.ttf");
                return openDyslexic;
            default:
                return Typeface.SERIF;
        }
    }
}
