package com.taltevo.android.app.scheme.impl;

import android.app.Activity;

import com.taltevo.android.app.scheme.ISchemeStrategy;
import com.taltevo.android.app.scheme.SchemeStrategyBase;

public class UnsupportScheme extends SchemeStrategyBase implements
        ISchemeStrategy {

    public UnsupportScheme(Activity context, String data) {
        super(context, data);
    }

    @Override
    public boolean schemeStrategy() {
        return false;
    }
}
