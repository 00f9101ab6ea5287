/*
 * Web page that confirms an order for the product id passed in the intent and reports an abandoned
 * payment by a local broadcast.
 */
package com.valletix.jalrorix.web;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.valletix.jalrorix.utils.AppUtils;

public class PaymentActivity extends BaseWebViewActivity {
    private String productId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        productId = intent.getStringExtra("product_id");
        // The URL is built from product_id and put into the intent before super.onCreate, so the
        // base setup finds it.
        intent.putExtra("url",
                AppUtils.getHttpBaseUrl(this) + "/sdk/confirm_order/" + productId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleBack() {
        // Leaving with back reports success false for this product before the normal back
        // handling.
        Intent intent = new Intent("jalrorix.action.pay_result");
        intent.putExtra("product_id", productId);
        intent.putExtra("success", false);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        super.handleBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
