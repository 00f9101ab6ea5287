/*
 * Splits the answer string of Alipay's PayTask into its three values and keeps each one apart. A
 * part that is absent or malformed leaves its value null.
 */
package com.valletix.jalrorix.common.tool;

import android.text.TextUtils;

/** The answer of Alipay's PayTask: "resultStatus={9000};memo={...};result={...}". */
public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Splits on ";" and recognises each part by its prefix. For
     * "resultStatus={9000};memo={ok};result={x}" it gets "9000", "ok" and "x". Parts with any
     * other prefix are ignored.
     */
    public AlipayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result={")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo={")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // A part without its closing brace gives null rather than a cut value.
        if (!part.startsWith(prefix) || !part.endsWith("}")) return null;
        return part.substring(prefix.length(), part.length() - 1);
    }

    /** "9000" paid, "8000" being processed, "6001" cancelled, others failed. */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Rebuilds the raw form, where a value that is absent prints as null.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
