package com.taltevo.rest.organization.pm;

import com.taltevo.rest.RestResponseBase;

/**
 * Extends RestResponseBase without adding a payload field or methods.
 */
public class GetFamilyStatisticRestResponse extends RestResponseBase {
}
