/*
 * An interface with no members, so implementing it adds nothing to a class.
 */
package com.taltevo.rest.category;

public interface CategoryConstants {
}
