package com.galveren.flippedjxb.sdk.download;

import com.galveren.flippedjxb.sdk.Listener.UseModuleListener;
import com.galveren.flippedjxb.sdk.db.DownloadInfoByBook;
import com.iss.access.exception.DbException;
import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The server's list of the modules of a book that the user may use ({"success":true,"data":[{"module":..,
 * "fileType":..}]}): kept as the book's rows for offline use, then handed on as module to file type and the
 * distinct file types joined by ",".
 */
final class UseModuleResponseHandler extends RequestCallBack<String> {
    final String bookID;
    final UseModuleListener listener;

    UseModuleResponseHandler(String bookID, UseModuleListener listener) {
        this.bookID = bookID;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JSONObject json = new JSONObject(responseInfo.result);
            if (!json.getBoolean("success")) {
                listener.onError(json.optInt("code", 8002), json.optString("data"));
                return;
            }
            JSONArray data = json.getJSONArray("data");
            LinkedHashMap<String, String> modules = new LinkedHashMap<>();
            StringBuilder fileTypes = new StringBuilder();
            BookFileManager.db.delete(DownloadInfoByBook.class, com.iss.access.db.sqlite.WhereBuilder.b("bookID", "=", bookID));
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                DownloadInfoByBook row = new DownloadInfoByBook();
                row.setBookID(bookID);
                row.setModuleName(item.getString("module"));
                row.setFileType(item.getString("fileType"));
                BookFileManager.db.saveOrUpdate(row);
                modules.put(row.getModuleName(), row.getFileType());
                if (!("," + fileTypes + ",").contains("," + row.getFileType() + ",")) {
                    if (fileTypes.length() > 0) fileTypes.append(',');
                    fileTypes.append(row.getFileType());
                }
            }
            listener.onUseModuleString(modules, fileTypes.toString());
        } catch (DbException | org.json.JSONException ex) {
            listener.onError(8002, ex.getMessage());
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        listener.onError(error.getExceptionCode() == 0 ? 8008 : error.getExceptionCode(), msg);
    }
}
