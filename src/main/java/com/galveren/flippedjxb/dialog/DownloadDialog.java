/*
 * Builds a dialog in code with a title, a horizontal bar, a state line and a cancel button.
 * Showing it starts one module download through a DownloadManager shared by the whole process. The
 * static show(...) is the usual entry: it builds the dialog, sets the book id, module, title and
 * listener, then shows it. Progress and errors only update the views. When the module is unzipped,
 * the dialog closes and calls the listener, unless cancel was pressed after show.
 */
package com.galveren.flippedjxb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.bean.DownloadParameter;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.download.DownloadManager;

/**
 * Downloads one module of a book with its progress on screen; the listener hears when it is unzipped and ready.
 * The module's file type follows the book id's last letter (B tapes, C/F videos, D/E voices), as
 * SdkApi.isModuleDownloaded checks it.
 */
public class DownloadDialog extends Dialog {
    private String bookID, moduleName;
    /**
     * A single DownloadManager is shared by every DownloadDialog in the process and is created
     * lazily on the first show.
     */
    private static DownloadManager manager;
    private OnDownloadListener listener;
    /**
     * Set by cancel and cleared on each show, so a download that ends after the user cancelled
     * skips the listener.
     */
    private boolean cancelled;
    private final TextView title, state;
    private final ProgressBar progress;

    public interface OnDownloadListener {
        void onSuccess();
    }

    public DownloadDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        state = new TextView(context);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs the overridden cancel below, which marks the dialog cancelled before
                // closing it.
                cancel();
            }
        });
        root.addView(title);
        root.addView(progress);
        root.addView(state);
        root.addView(cancel);
        setContentView(root);
    }

    /** Shows the download of one module of a book, titled, telling the listener when it is on the device. */
    public static void show(Context context, String bookID, String moduleName, String title, OnDownloadListener listener) {
        // show(...) sets the book id and module before show(), because show() starts the download
        // at once with them.
        DownloadDialog dialog = new DownloadDialog(context, com.galveren.flippedjxb.sdk.R.style.dialog);
        dialog.setBookID(bookID);
        dialog.setModuleName(moduleName);
        dialog.setDialogTitle(title);
        dialog.setListener(listener);
        dialog.show();
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setDialogTitle(String text) {
        title.setText(text);
    }

    public void setListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        cancelled = true;
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
        // Cleared after super.show(), so a reused dialog forgets an earlier cancel.
        cancelled = false;
        if (manager == null) manager = new DownloadManager(getContext());
        // cancel() only closes the dialog and sets the cancelled flag, which onUnzipSuccess
        // checks; it makes no call to the manager.
        manager.download(new DownloadParameter(bookID, moduleName, fileType(bookID), ""),
                new DownloadSingleFileListener() {
                    @Override
                    public void onDownloadProgress(long current, long total, String speed) {
                        // The bar takes ints, so both values are cast. The total is kept at least
                        // 1, so a size of 0 still gives a usable max. Example: 512 of 2048 bytes
                        // fills a quarter of the bar.
                        progress.setMax((int) Math.max(total, 1));
                        progress.setProgress((int) current);
                        state.setText(speed);
                    }

                    @Override
                    public void onUnzipSuccess() {
                        // The dialog closes first, then tells the listener only if the user did
                        // not cancel in the meantime.
                        dismiss();
                        if (listener != null && !cancelled) listener.onSuccess();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // An error leaves the dialog open, with the message in the state line;
                        // nothing here dismisses it or starts a retry.
                        state.setText(message);
                    }
                });
    }

    /**
     * The endings are tested in this order, and an id ending in any other character, such as "…A",
     * gets BOOK.
     */
    static FileType fileType(String bookID) {
        if (bookID.endsWith("B")) return FileType.AUDIO;
        if (bookID.endsWith("C") || bookID.endsWith("F")) return FileType.MP4;
        if (bookID.endsWith("D") || bookID.endsWith("E")) return FileType.VOICE;
        return FileType.BOOK;
    }
}
