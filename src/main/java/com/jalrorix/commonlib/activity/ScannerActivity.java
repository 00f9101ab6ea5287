/*
 * Opens a camera scanner limited to QR and EAN-13 codes, hands the first decoded code back to the
 * calling activity as its result, then closes. The camera runs only between onResume and onPause.
 */
package com.jalrorix.commonlib.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalrorix.commonlib.R;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends BaseActivity2 implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setTitle("扫码");
        // This default result means that leaving without a scan reports cancellation to the
        // caller.
        setResult(RESULT_CANCELED);

        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.EAN_13);

        setContentView(R.layout.activity_scanner);
        scannerView = (ZXingScannerView) findViewById(R.id.scanner);
        scannerView.setFormats(formats);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts on every resume, because scanning begins
        // again after each pause.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        scannerView.setAutoFocus(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera whenever the screen leaves the foreground; onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent intent = new Intent();
        // The caller reads the decoded text under "result" and the format name, such as QR_CODE,
        // under "result_format".
        intent.putExtra("result", rawResult.getText());
        intent.putExtra("result_format", rawResult.getBarcodeFormat().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
