// Stand-in for the Huawei HMS push SDK (not served by any registry).
package com.huawei.hms.support.api.push;

public class TokenResult {
}
