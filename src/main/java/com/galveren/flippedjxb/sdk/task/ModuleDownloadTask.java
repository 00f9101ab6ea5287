package com.galveren.flippedjxb.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.db.FileVersionInfo;
import com.iss.access.db.sqlite.Selector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Reads the server's new versions of one file type of a book ({"success":true,"data":[{"module":..,"version":..}]})
 * with the arguments (reply, bookId, file type, map of unzipped "bookId%module#type" names). A new version of a file
 * that is on the device is kept as a waiting update; the listener hears 8004 with whether the book has any.
 */
public class ModuleDownloadTask extends AsyncTask<Object, Void, Boolean> {
    private final Context context;
    private SystemListener listener;

    public ModuleDownloadTask(Context context) {
        this.context = context;
    }

    public void setListener(SystemListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Object... args) {
        String bookId = (String) args[1];
        String fileType = String.valueOf(args[2]);
        @SuppressWarnings("unchecked")
        Map<String, Boolean> unzipped = (Map<String, Boolean>) args[3];
        com.iss.access.DbUtils db = com.iss.access.DbUtils.create(DBManager.getDaoConfig(context));
        try {
            JSONObject json = new JSONObject((String) args[0]);
            if (json.getBoolean("success")) {
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    String module = item.getString("module");
                    // the rows of the download store name the book by its id less the "_X" suffix
                    if (!Boolean.TRUE.equals(unzipped.get(bookId.substring(0, bookId.length() - 2) + "%" + module + "#" + fileType))) continue;
                    FileVersionInfo info = db.findFirst(Selector.from(FileVersionInfo.class).where("bookID", "=", bookId)
                            .and("moduleName", "=", module).and("fileType", "=", fileType));
                    if (info == null) {
                        info = new FileVersionInfo();
                        info.setBookID(bookId);
                        info.setModuleName(module);
                        info.setFileType(fileType);
                    }
                    info.setVersion(item.getString("version"));
                    db.saveOrUpdate(info);
                }
            }
            return db.count(Selector.from(FileVersionInfo.class).where("bookID", "=", bookId).and("fileType", "=", fileType)) > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean hasUpdate) {
        if (hasUpdate != null && listener != null) listener.onMessage(8004, hasUpdate);
    }
}
