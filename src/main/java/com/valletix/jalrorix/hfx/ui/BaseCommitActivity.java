/*
 * Makes sure the user has a pen name before a work is committed. checkAlias reads cached user JSON
 * from preferences and continues at once if it holds an alias. Otherwise it fetches the user from
 * the server, caches the result when an alias exists, or asks the user to edit their profile.
 * startCommit runs this check and, once ready, either uploads or shows a dialog and starts
 * CommitWorkTask. isCommiting blocks a second commit while one is running.
 */
package com.valletix.jalrorix.hfx.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.UserInfo;
import com.valletix.jalrorix.common.api.ApiClient;
import com.jalrorix.util.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCommitActivity extends BaseActivity {
    private static final String TAG = "BaseCommitActivity";

    /**
     * Last user returned by the server.
     */
    private UserInfo user;

    public void startCommit(String introduce) {
        // Stored before the alias check because the commit may go ahead later, from a network
        // callback.
        this.introduce = introduce;
        checkAlias(new AliasCallback() {
            @Override
            public void onReady() {
                // A repeat request during a commit only shows a toast and changes nothing.
                if (isCommiting) {
                    toast("正在上传作品,请稍候");
                    return;
                }
                if (commitTask != null) {
                    // Any earlier task is cancelled with interruption before a new commit starts.
                    commitTask.cancel(true);
                }
                isCommiting = true;

                if (canUpload) {
                    uploadOss();
                } else {
                    showCommitDialog();
                    commitTask = new CommitWorkTask(BaseCommitActivity.this);
                    // The thread pool executor runs the task in parallel instead of on AsyncTask's
                    // serial default; no parameters are passed.
                    commitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        });
    }

    /**
     * 修改昵称
     */
    private void modifyUserInfo() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        startActivity(intent);
    }

    protected void checkAlias(AliasCallback callback) {
        // A missing key returns the empty default and leads to a server fetch.
        String userStr = PrefUtils.getString(this, "user_info", "");
        if (!TextUtils.isEmpty(userStr)) {
            Gson gson = new Gson();
            UserInfo userInfo = gson.fromJson(userStr, UserInfo.class);
            if (TextUtils.isEmpty(userInfo.alias)) {
                getUserInfo(callback);
            } else {
                // Cached alias found, so onReady runs at once without any network call.
                callback.onReady();
            }
        } else {
            getUserInfo(callback);
        }
    }

    private void getUserInfo(final AliasCallback callback) {
        showProgress("检查笔名状态...");
        Call<UserInfo> client = ApiClient.getInstance(getApplicationContext()).getUserInfo();
        // Retrofit on Android delivers these callbacks on the main thread, and the progress dialog
        // is hidden on both outcomes.
        client.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                hideProgress();
                user = response.body();
                // A missing body or a nonzero errcode is treated as a network failure, and the
                // callback is never called.
                if (user == null || user.errcode != 0) {
                    netWorkError();
                    return;
                }
                if (!TextUtils.isEmpty(user.alias)) {
                    Gson gson = new Gson();
                    String userString = gson.toJson(user);
                    // Cached only when an alias is present, so a user without one is fetched again
                    // next time.
                    PrefUtils.putString(BaseCommitActivity.this, "user_info", userString);
                    callback.onReady();
                } else {
                    // The callback is dropped, so the commit must be started again after the alias
                    // is set.
                    changeAlias();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                hideProgress();
                netWorkError();
            }
        });
    }

    private void changeAlias() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is the button that opens UserInfoActivity.
        dlgBuilder.setTitle(R.string.tips)
                .setMessage(R.string.empty_name_message)
                .setCancelable(false)
                .setPositiveButton(R.string.done,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                modifyUserInfo();
                            }
                        });
        dlgBuilder.create().show();
    }

    private void netWorkError() {
        showErrorDialog("获取笔名状态异常,请重试", false);
    }

    /**
     * onReady is called only once the user is known to have a non-empty alias.
     */
    public interface AliasCallback {
        void onReady();
    }
}
