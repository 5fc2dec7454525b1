/*
 * Declares no constants, so a variable of this type can only hold null.
 */
package com.taltevo.rest.techpark.punch;

public enum ExceptionStatus {
    ;
}
