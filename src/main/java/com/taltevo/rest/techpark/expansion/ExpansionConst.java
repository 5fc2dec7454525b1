package com.taltevo.rest.techpark.expansion;

/**
 * Holds MODULE_ID, a shared long constant set to 40100.
 */
public class ExpansionConst {
    public static final long MODULE_ID = 40100L;
}
