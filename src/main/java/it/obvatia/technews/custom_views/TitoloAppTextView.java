package it.obvatia.technews.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title of the app box in the news detail; a plain TextView with no global settings.
 */
public class TitoloAppTextView extends TextView {

    public TitoloAppTextView(Context context) {
        super(context);
    }

    public TitoloAppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
