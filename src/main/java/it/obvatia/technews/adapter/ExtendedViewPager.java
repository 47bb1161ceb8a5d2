/*
 * Subclasses ViewPager without adding any behaviour; both constructors just pass their arguments
 * to the matching superclass constructor.
 */
package it.obvatia.technews.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The gallery's ViewPager, usable from layout XML.
 */
public class ExtendedViewPager extends ViewPager {
    public ExtendedViewPager(Context context) {
        super(context);
    }

    /**
     * LayoutInflater needs this Context-plus-AttributeSet signature, so removing it breaks
     * inflation from layout files.
     */
    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
