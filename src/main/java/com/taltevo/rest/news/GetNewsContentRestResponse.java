/*
 * Adds nothing to RestResponseBase, so only the base class's fields are carried.
 */
package com.taltevo.rest.news;

import com.taltevo.rest.RestResponseBase;

public class GetNewsContentRestResponse extends RestResponseBase {
}
