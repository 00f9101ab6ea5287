/*
 * A dialog that starts a download as soon as it is shown, for the book serial and module id set
 * beforehand. Its message line names resourceName when one was given, the bar shows percent, and
 * an error replaces the message. When the file is unzipped, the dialog closes and the listener, if
 * set, gets the module id. Each setter must come before show(), which reads the fields.
 */
package com.galveren.flippedjxb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.data.FlippedjxbFile;

/**
 * Downloads one module of a book (or the whole book when no module is given), showing its progress; the listener
 * hears when it is on the device. A retry first drops the broken download.
 */
public class ModuleDownloadDialog extends Dialog {
    /** Hears a module that came down. */
    public interface Listener {
        void onModuleDownloaded(String moduleName);
    }

    private String bookSn;
    private String moduleId;
    private String resourceName;
    private boolean retry;
    private Listener listener;
    private final TextView message;
    private final ProgressBar progress;

    public ModuleDownloadDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // These paddings are raw pixels and are not scaled by screen density.
        root.setPadding(40, 40, 40, 40);
        message = new TextView(context);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(message);
        root.addView(progress);
        setContentView(root);
    }

    public void setBookSn(String bookSn) {
        this.bookSn = bookSn;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        message.setText(resourceName != null ? "正在下载: " + resourceName : "正在下载");
        FlippedjxbFile file = new FlippedjxbFile(bookSn, moduleId);
        // On a retry the earlier download is removed first, and downloadFile gets false as its
        // second argument; a first try passes true.
        if (retry) file.removeDownload(getContext());
        file.downloadFile(getContext(), !retry, new DownloadSingleFileListener() {
            @Override
            public void onDownloadProgress(long current, long total, String speed) {
                // The percent comes from bytes: 30 of 120 gives 25. A total of 0 or less shows 0
                // and avoids dividing by zero.
                progress.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onUnzipSuccess() {
                dismiss();
                // The listener gets moduleId exactly as it was set, with no check.
                if (listener != null) listener.onModuleDownloaded(moduleId);
            }

            @Override
            public void onError(int code, String msg) {
                // An error keeps the dialog open, showing the message followed by the code in
                // brackets; no retry starts on its own.
                message.setText(msg + " (" + code + ")");
            }
        });
    }
}
