/*
 * Read-only holder of a list of parameter names, null on default construction.
 */
package com.taltevo.rest.user;

import java.util.List;

public class ContentCacheConfigDTO {
    private List<String> ignoreParameters;

    public List<String> getIgnoreParameters() {
        return ignoreParameters;
    }
}
