package com.taltevo.android;

public final class Manifest {
    /**
     * The permission name must start with the application id to match.
     */
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.taltevo.android.kaitai.cshidai.permission.MIPUSH_RECEIVE";
    }
}
