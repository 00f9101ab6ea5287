package com.galveren.flippedjxb.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.db.FlippedAuthInfo;
import com.galveren.flippedjxb.sdk.download.ApiRequests;
import com.galveren.flippedjxb.sdk.download.UserSession;
import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Sends the user's last read page of each book (kept in the auth records) to the SDK server. */
public class ProgressSync {

    public static void uploadProgress(Context context) {
        String userId = UserSession.getUser().getUserID();
        if (TextUtils.isEmpty(userId)) return;
        try {
            com.iss.access.DbUtils db = com.iss.access.DbUtils.create(DBManager.getDaoConfig(context));
            List<FlippedAuthInfo> records = db.findAll(com.iss.access.db.sqlite.Selector.from(FlippedAuthInfo.class).where("userID", "=", userId));
            if (records == null || records.isEmpty()) return;
            JSONArray progress = new JSONArray();
            for (FlippedAuthInfo info : records) {
                progress.put(new JSONObject().put("bookId", info.getFlippedId()).put("endReadNum", info.getEndReadNum()));
            }
            ApiRequests.postAuthForm("api/v1/records/progress", progress.toString(), userId, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
