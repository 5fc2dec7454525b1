/*
 * REST envelope that declares no payload and only inherits RestResponseBase.
 */
package com.taltevo.rest.forum;

import com.taltevo.rest.RestResponseBase;

public class NewTopicRestResponse extends RestResponseBase {
}
