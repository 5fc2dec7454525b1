/*
 * A ProgressBar set to indeterminate in both constructors, so it shows continuous progress with no
 * value to set.
 */
package com.taltevo.android.sdk.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate loading spinner.
 */
public class IndicatorView extends ProgressBar {

    public IndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
