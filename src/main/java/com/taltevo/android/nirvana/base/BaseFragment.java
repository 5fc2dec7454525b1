package com.taltevo.android.nirvana.base;

/**
 * Base of the fragments built on {@link Progress}; the app's base fragment does the work.
 */
public class BaseFragment extends com.taltevo.android.base.BaseFragment {

    /** Hooks for subclasses: the network went away, came back, or the scene changed. */
    public void todoWhileNetworkBlocked() {
    }

    public void todoWhileReconnect() {
    }

    public void todoWhileSceneChanged() {
    }
}
