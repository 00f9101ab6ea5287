/*
 * Collects a text comment on an object, posts it as JSON to the server, and closes once the server
 * accepts it. The object id, object subtype and a post URL arrive as Intent extras through
 * start(). They survive recreation by being written in onSaveInstanceState and read back in
 * onCreate. While the user types, the submit label's color shows whether the five-character
 * minimum is met. Tapping the label validates the text, sends it, and on success calls
 * IntentUtil.notifyUpdate with the post URL before finishing; tapping the surrounding layout
 * dismisses the screen.
 */
package com.valletix.jalrorix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.base.AbsPayActivity;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.tools.IntentUtil;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoCommentActivity extends AbsPayActivity {

    @BindView(R.id.commentEt)
    EditText commentEt;
    @BindView(R.id.commentTv)
    TextView commentTv;
    private String objectId;
    private String objectType;
    private String postUrl;

    /**
     * The three extra keys must match the strings read in onCreate and written in
     * onSaveInstanceState, because both restore paths look values up by the same names.
     */
    public static void start(Context context, String objectId, String objectType, String postUrl) {
        Intent intent = new Intent(context, PhotoCommentActivity.class);
        intent.putExtra("arg_object_id", objectId);
        intent.putExtra("arg_object_type", objectType);
        intent.putExtra("arg_post_url", postUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_comment);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // A saved state takes priority over the Intent, so after recreation the values come from
        // onSaveInstanceState rather than the original extras.
        if (savedInstanceState != null) {
            objectId = savedInstanceState.getString("arg_object_id");
            objectType = savedInstanceState.getString("arg_object_type");
            postUrl = savedInstanceState.getString("arg_post_url");
        } else {
            objectId = intent.getStringExtra("arg_object_id");
            objectType = intent.getStringExtra("arg_object_type");
            postUrl = intent.getStringExtra("arg_post_url");
        }

        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same threshold as the submit check: with 4 characters the label keeps
                // the first color, and typing the 5th switches it to the second. Spaces count
                // toward the length.
                if (s.length() < 5) {
                    commentTv.setTextColor(Color.parseColor("#ff999999"));
                } else {
                    commentTv.setTextColor(Color.parseColor("#ff03a9f4"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("arg_object_id", objectId);
        outState.putString("arg_object_type", objectType);
        outState.putString("arg_post_url", postUrl);
    }

    @OnClick({R.id.commentEt, R.id.commentTv, R.id.commentLayout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commentTv:
                // The raw length includes spaces, so five spaces pass this check and are rejected
                // by the next one, which strips spaces before measuring.
                if (commentEt.getText().length() < 5) {
                    toast("最少输入5个字");
                    return;
                }
                if (commentEt.getText().toString().replaceAll(" ", "").length() == 0) {
                    toast("评论不能全为空格");
                    return;
                }
                showProgress("正在提交评论...");
                // The comment is sent exactly as typed, spaces included, and objectType is sent
                // under the object_subtype key.
                HashMap<String, String> map = new HashMap<>();
                map.put("comment", commentEt.getText().toString());
                map.put("object_id", objectId);
                map.put("object_subtype", objectType);
                String json = new Gson().toJson(map);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                ApiFactory.getDefaultService(this).postComment(body).enqueue(new Callback<BaseNetResult>() {
                    @Override
                    public void onResponse(Call<BaseNetResult> call, Response<BaseNetResult> response) {
                        // Progress is hidden before the isFinishing check, so the dialog is
                        // dismissed even when the screen is closing; in that case the toasts and
                        // finish below are skipped.
                        hideProgress();
                        if (isFinishing())
                            return;
                        BaseNetResult body = response.body();
                        // Retrofit leaves body() null for a non-2xx response, and that case ends
                        // here with a toast.
                        if (body == null) {
                            toast("服务器异常");
                            return;
                        }
                        // Code 0 notifies listeners of postUrl and closes, code 1001 shows a toast
                        // and calls login(), and any other code only shows a toast, leaving the
                        // typed text in place for another try.
                        if (body.error_code == 0) {
                            IntentUtil.notifyUpdate(postUrl);
                            finish();
                        } else if (body.error_code == 1001) {
                            toast("您还没有登录,请登陆后重试");
                            login();
                        } else {
                            toast("服务器异常,请重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseNetResult> call, Throwable t) {
                        hideProgress();
                        toast("网络出现问题,请检测网络连接后重试");
                    }
                });
                break;
            // A click on the text field itself does nothing.
            case R.id.commentEt:
                break;
            // Tapping the outer layout closes the screen without submitting.
            case R.id.commentLayout:
                finish();
                break;
        }
    }
}
