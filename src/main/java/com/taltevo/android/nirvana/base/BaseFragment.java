package com.taltevo.android.nirvana.base;

/**
 * Base of the fragments built on {@link Progress}; the app's base fragment does the work.
 */
public class BaseFragment extends com.taltevo.android.base.BaseFragment {
}
