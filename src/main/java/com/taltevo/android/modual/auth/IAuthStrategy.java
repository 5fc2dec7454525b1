/*
 * Strategy interface whose auth() runs one check and returns a boolean.
 */
package com.taltevo.android.modual.auth;

public interface IAuthStrategy {
    boolean auth();
}
