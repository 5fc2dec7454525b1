package com.taltevo.android.router;

import android.content.Context;
import android.os.Bundle;

/**
 * Runs a method route with the caller's context and the route's typed extras.
 */
public interface MethodInvoker {
    void invoke(Context context, Bundle bundle);
}
