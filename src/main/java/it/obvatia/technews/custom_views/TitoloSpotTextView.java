package it.obvatia.technews.custom_views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of the sponsor box. Its colour is a global reading setting applied to every view created
 * afterwards.
 */
public class TitoloSpotTextView extends TextView {

    public TitoloSpotTextView(Context context) {
        super(context);
        setTextColor(ContentTextView.prefs(context).getInt("spot_color", Color.BLACK));
    }

    public TitoloSpotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ContentTextView.prefs(context).getInt("spot_color", Color.BLACK));
    }

    public static void setGlobalColor(Context context, int color) {
        ContentTextView.prefs(context).edit().putInt("spot_color", color).apply();
    }
}
