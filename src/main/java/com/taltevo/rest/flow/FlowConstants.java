/*
 * Holds one public static final long constant, readable without an instance.
 */
package com.taltevo.rest.flow;

public class FlowConstants {
    public static final long RELOCATION_MODULE = 49200L;
}
