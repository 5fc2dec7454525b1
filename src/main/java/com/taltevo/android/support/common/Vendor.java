package com.taltevo.android.support.common;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;

import java.util.Calendar;

public class Vendor {

    /**
     * Copyright line under the log-on form and on the about page.
     */
    public static String copyright() {
        return "Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " " + TaltevoApp.getContext().getString(R.string.app_name);
    }
}
