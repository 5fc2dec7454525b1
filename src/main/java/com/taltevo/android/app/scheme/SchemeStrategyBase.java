package com.taltevo.android.app.scheme;

import android.app.Activity;
import android.net.Uri;

import java.util.List;

/**
 * A url split for the strategies: host and the path segments (params).
 */
public abstract class SchemeStrategyBase implements ISchemeStrategy {
    protected Activity context;
    protected String data;
    protected String host;
    protected List<String> params;

    public SchemeStrategyBase(Activity context, String data) {
        this.context = context;
        this.data = data;
        Uri uri = Uri.parse(data);
        this.host = uri.getHost();
        this.params = uri.getPathSegments();
    }
}
