/*
 * Splits the raw result on ';' and, in the part that starts with resultStatus, keeps the text
 * between '={' and the last '}'. For example, "resultStatus={9000}" gives "9000". Empty input, or
 * no well-formed part, leaves resultStatus null.
 */
package com.taltevo.android.pay.ali;

import android.text.TextUtils;

/**
 * The result string of PayTask.pay: "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                int start = part.indexOf("={");
                int end = part.lastIndexOf("}");
                if (start >= 0 && end > start) {
                    resultStatus = part.substring(start + 2, end);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
