/*
 * Shows a non-cancelable tip dialog over a transparent status bar, naming the book passed in the
 * intent. The activity closes when the dialog's open button or close button is pressed. The book
 * id is kept in a field and read only when the open button is clicked, so onNewIntent can replace
 * it while the dialog is up. The dialog text stays as first shown, and a new name is only shown as
 * a toast.
 */
package com.valletix.jalrorix.book;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.AbsPayActivity;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;

public class BookDownloadTipActivity extends AbsPayActivity {

    private String bookId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KitKat gets a translucent status bar; Lollipop and later lay content out under the bar
        // and make it fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        String bookName = getIntent().getStringExtra("book_name");
        bookId = getIntent().getStringExtra("book_id");
        // A missing name becomes an empty string, so the dialog text is never null.
        bookName = bookName == null ? "" : bookName;
        showDownloadTip(bookName+"");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String bookName = intent.getStringExtra("book_name");
        bookId = intent.getStringExtra("book_id");
        // A null or empty name produces no toast, but the book id is still replaced, even by null.
        if (!TextUtils.isEmpty(bookName)) {
            toast(bookName + "");
        }
    }

    private void showDownloadTip(final String text) {
        JalrorixNiceDialog.newInstance().
                setLayoutId(R.layout.layout_book_downloaded_tip).
                setConvertListener(new ViewConvertListener(){
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        TextView content = holder.getView(R.id.content);
                        ImageView tipImg = holder.getView(R.id.tips_image);
                        ImageView close = holder.getView(R.id.dialog_close);
                        // Glide receives the drawable resource id as an Integer.
                        Glide.with(BookDownloadTipActivity.this).load(Integer.valueOf(R.drawable.book_download_tips_hand)).into(tipImg);
                        content.setText(text);
                        holder.getView(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // dismissAllowingStateLoss does not throw if the activity's state
                                // has already been saved by the time the click is handled.
                                dialog.dismissAllowingStateLoss();
                                // Looks up the book by the id current at click time, which
                                // onNewIntent may have changed since the dialog was created.
                                BookItem book = BookManager.getInstance().findBook(BookDownloadTipActivity.this, bookId);
                                BookDownloadUtils.openBook2(BookDownloadTipActivity.this, book);
                                finish();
                            }
                        });
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                                finish();
                            }
                        });
                    }
                }).
                setOutCancel(false).
                setWidth(290).
                setAnimStyle(R.style.DialogEnterExitAnimation).
                show(getSupportFragmentManager());
    }
}
