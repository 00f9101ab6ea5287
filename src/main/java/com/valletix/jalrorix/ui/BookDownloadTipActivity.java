/*
 * Shows a non-cancelable dialog saying that a book has finished downloading, with the name taken
 * from the "book_name" extra, and closes the activity when the dialog goes away. The close icon
 * and the no-more-tip row both dismiss the dialog, and the dismiss listener then calls finish().
 * The no-more-tip row also stores a preference flag. A later intent delivered to the running
 * activity produces a toast rather than changing the dialog.
 */
package com.valletix.jalrorix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.a.b.a_2;
import com.jalrorix.util.PrefUtils;

public class BookDownloadTipActivity extends a_2 {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KitKat gets only a translucent status bar, Lollipop and later draw under a transparent
        // status bar, and older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_book_downloaded_tip, null);
        String bookName = getIntent().getStringExtra("book_name");

        // Because the dialog is not cancelable, back presses and outside taps leave it open, so
        // only the two click handlers below can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.common_corner_dialog)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        dialog.show();
        // The listener is attached after show(), but both handlers below dismiss later, so both of
        // them end in finish().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        LinearLayout noMoreTip = (LinearLayout) dialogView.findViewById(R.id.noMoreTip);
        TextView tipDetail = (TextView) dialogView.findViewById(R.id.tipDetail);
        // Without this, a missing extra would be shown as the text "null" before the suffix.
        if (bookName == null) {
            bookName = "";
        }
        tipDetail.setText(bookName + " 下载完成");
        noMoreTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Stores false under the key "show_downloaded_tip" after dismissing the dialog.
                // The activity finishes through the dismiss listener, not here.
                PrefUtils.putBoolean(BookDownloadTipActivity.this, "show_downloaded_tip", false);
            }
        });
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The dialog text is set once in onCreate and is not updated here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads "book_name", the same key onCreate reads. An absent or empty name shows no
        // toast.
        String bookName = intent.getStringExtra("book_name");
        if (!TextUtils.isEmpty(bookName)) {
            toast(bookName + "下载完成");
        }
    }
}
