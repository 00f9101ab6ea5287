// Stand-in for PayTask of the Alipay SDK (com.alipay.sdk, not served by any registry). A payment service is not
// rebuilt: every payment answers unpaid (cancelled by the user), in Alipay's result string form.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Alipay's status for a payment that the user cancelled: nothing was paid. */
    private static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /** Runs the payment flow for the signed order; here it always ends unpaid. */
    public String pay(String orderInfo) {
        return "resultStatus={" + STATUS_CANCELLED + "};memo={用户取消};result={}";
    }
}
