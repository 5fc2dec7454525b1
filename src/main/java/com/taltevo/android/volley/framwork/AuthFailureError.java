package com.taltevo.android.volley.framwork;

/**
 * Volley's AuthFailureError under this package's name.
 */
public class AuthFailureError extends com.android.volley.AuthFailureError {
}
