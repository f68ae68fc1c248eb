// Stand-in for Huawei HMS push's TokenResult: the answer to a push-token request (the app reads
// nothing from it).
package com.huawei.hms.support.api.push;

public class TokenResult {
}
