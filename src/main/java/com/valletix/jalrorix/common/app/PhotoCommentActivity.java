package com.valletix.jalrorix.common.app;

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
import com.valletix.jalrorix.common.api.ApiClient;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.commonlib.model.BaseNetResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for posting a comment on one object. The object id, the object type and the page URL to
 * refresh after posting arrive as intent extras.
 */
public class PhotoCommentActivity extends AppBaseActivity {

    @BindView(R.id.commentEt)
    EditText commentEt;
    @BindView(R.id.commentTv)
    TextView commentTv;
    private String objectId;
    private String objectType;
    private String postUrl;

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
        // The saved-state keys match the extra keys and the names written in onSaveInstanceState.
        // A recreated screen keeps its target only while all three agree.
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
                // The threshold of 5 matches the minimum checked in onClick, so the send label's
                // colour shows whether a tap will pass that check.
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

    @OnClick({R.id.commentLayout, R.id.commentTv, R.id.commentEt})
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the surrounding layout closes the screen without posting anything.
            case R.id.commentLayout:
                finish();
                break;
            case R.id.commentTv:
                // The length counts every character, spaces included. The second check catches
                // input such as five spaces, which passes the first check but has no other
                // content.
                if (commentEt.getText().length() < 5) {
                    toast("最少输入5个字");
                    return;
                } else if (commentEt.getText().toString().replaceAll(" ", "").length() == 0) {
                    toast("评论不能全为空格");
                    return;
                }
                showProgress("正在提交评论...");
                Map<String, String> map = new HashMap<>();
                map.put("comment", commentEt.getText().toString());
                map.put("object_id", objectId);
                map.put("object_subtype", objectType);
                String json = new Gson().toJson(map);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                ApiClient.getService(PhotoCommentActivity.this).postComment(body).enqueue(new Callback<BaseNetResult>() {
                    @Override
                    public void onResponse(Call<BaseNetResult> call, Response<BaseNetResult> response) {
                        // Progress is dismissed before the finishing check, so it is cleared even
                        // when the screen is closing. A finishing screen gets no toast and no
                        // navigation.
                        hideProgress();
                        if (isFinishing()) {
                            return;
                        }
                        BaseNetResult res = response.body();
                        // Retrofit gives a null body for non-successful responses and empty
                        // replies. These are reported as a server error.
                        if (res == null) {
                            toast("服务器异常");
                            return;
                        }
                        // error_code 0 refreshes the page at postUrl and then closes this screen.
                        // 1001 starts login. Any other code only shows a toast and leaves the
                        // screen open so the user can retry.
                        if (res.error_code == 0) {
                            CommonUtils.refreshUrl(PhotoCommentActivity.this, postUrl);
                            finish();
                        } else if (res.error_code == 1001) {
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
            default:
                break;
        }
    }
}
