package com.taltevo.android;

/**
 * Data binding ids; only the catch-all entry, id 0, is defined.
 */
public class BR {
  public static final int _all = 0;
}
