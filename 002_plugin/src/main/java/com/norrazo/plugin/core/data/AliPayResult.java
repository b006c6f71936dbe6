/*
 * Reads the resultStatus, result and memo entries of a raw result map into read-only fields.
 */
package com.norrazo.plugin.core.data;

import java.util.Map;

/**
 * 支付宝 payV2 返回的 resultStatus、result、memo
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of throwing. A map without one of the
        // keys also gives null for that field, since Map.get returns null for an absent key.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
