/*
 * Holds a fixed context and URL pair, which Router.open and openForResult read directly through
 * package-private fields.
 */
package com.taltevo.android.router;

import android.content.Context;
import android.net.Uri;

/**
 * A router URL with the context that opens it. Built with Builder: path, then withParam for each
 * query value.
 */
public class Route {
    final Context context;
    final String url;

    private Route(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public static class Builder {
        private Context context;
        private String path;
        private StringBuilder params = new StringBuilder();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder withParam(String key, Object value) {
            // The first parameter gets "?" unless the path already carries a query, and later ones
            // get "&". Values are URI-encoded, so path "post/d" with topicId 1 and q "a b" gives
            // "post/d?topicId=1&q=a%20b".
            params.append(params.length() == 0 && (path == null || !path.contains("?")) ? '?' : '&')
                    .append(key).append('=').append(Uri.encode(String.valueOf(value)));
            return this;
        }

        public Route build() {
            // A null path yields the text "null" followed by the parameters, because string
            // concatenation prints null that way.
            return new Route(context, path + params);
        }
    }
}
