/*
 * Extracts a zip archive in the background and reports the target folder, or a failure, to an
 * UnzipFileListener. params[0] is the archive path, and params[1] is the text removed from that
 * path to form the target directory. The archive file is deleted whenever a path is given, whether
 * or not extraction worked. The string "error" is returned for any failure and becomes
 * onError(204).
 */
package com.galveren.flippedjxb.sdk.task;

import com.galveren.flippedjxb.sdk.Listener.UnzipFileListener;
import com.galveren.flippedjxb.sdk.helper.ZipUtil;

import java.io.File;

/**
 * zip解压缩
 */
public class UnzipTask extends com.iss.access.task.PriorityAsyncTask
{
    private UnzipFileListener listener;

    private ZipUtil unzipper = new ZipUtil(1024 *10 );

    @Override
    protected Object doInBackground(Object[] params) {
        return unzip(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((String) o);
    }

    public void setListener(UnzipFileListener listener) {
        this.listener = listener;
    }

    protected String unzip(Object... zips)
    {
        String savePath="error";
        publishProgress(1);
        if(zips[0]!=null)
        {
            try
            {
                // For example, "/sd/books/b1.zip" with "b1.zip" extracts into "/sd/books/". Note
                // that replace removes every occurrence of that text.
                unzipper.unzip(zips[0].toString(), zips[0].toString().replace(zips[1].toString(), ""));
                savePath=zips[0].toString().replace(zips[1].toString(), "");
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // Runs even after a failed extraction, in which case savePath stays "error".
            new File((String)zips[0]).delete();
        }
        return savePath;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // The listener must be set before execute, because it is called here and in deliverResult
        // without a null check.
        listener.onProgress();
    }

    protected void deliverResult(String savePath)
    {
        if (savePath.equals("error"))
        {
            listener.onError(204, "error");
        } else
        {
            listener.onSuccess(savePath);
        }
    }
}
