/*
 * Calls "/user/getBizSignature" with no command and, once answered, turns the typed response into
 * a URL query string of its non-null fields. A null inner response yields an empty string.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.GetBizSignatureRestResponse;
import com.taltevo.rest.user.GetSignatureCommandResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetBizSignatureRequest extends RestRequestBase {

    public GetBizSignatureRequest(Context context) {
        super(context);
        setApi("/user/getBizSignature");
        setResponseClazz(GetBizSignatureRestResponse.class);
    }

    /** The answer as a query string (id, name, signature, appKey, timeStamp, randomNum), for OauthHelper.sign. */
    public String getQueryParameters() {
        // The cast holds because the constructor sets GetBizSignatureRestResponse as the response
        // class.
        GetSignatureCommandResponse r = ((GetBizSignatureRestResponse) getRestResponse()).getResponse();
        StringBuilder query = new StringBuilder();
        if (r != null) {
            Object[] pairs = {"id", r.getId(), "name", r.getName(), "signature", r.getSignature(),
                    "appKey", r.getAppKey(), "timeStamp", r.getTimeStamp(), "randomNum", r.getRandomNum()};
            // Steps by two over the key/value pairs, and a null value drops its key. With only
            // id=7 and name "a b" set, the result is "id=7&name=a+b".
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    try {
                        // "&" goes before every pair except the first one appended, so a skipped
                        // leading null leaves no stray separator.
                        query.append(query.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                                .append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported in Java, so this branch only satisfies the
                        // checked exception.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return query.toString();
    }
}
