/*
 * Hosts the profile screen in a single content container and swaps editor fragments in and out of
 * it. On create it either fetches the user info first, caching it as JSON in preferences and then
 * adding UserInfoFragment, or adds that fragment directly. Each show method replaces the content
 * with an editor fragment on the back stack. The matching save method pops that editor and passes
 * the new value to the profile fragment. The status bar is colored differently by API level.
 */
package com.valletix.jalrorix.hfx.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.UserInfo;
import com.valletix.jalrorix.common.api.ApiClient;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人信息界面
 */
public class UserInfoActivity extends BaseActivity implements ModifyTextFragment.Host {
    /**
     * Intent extra key; a missing extra defaults to true, so a plain intent triggers the fetch.
     */
    public static final String NEED_REFRESH = "needrefresh";
    private UserInfoFragment userInfoFragment;
    private boolean needRefress;
    private UserInfo user;

    /**
     * Passing false skips the network fetch and adds the profile fragment straight away.
     */
    public static void open(Context context, boolean needRefresh) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(NEED_REFRESH, needRefresh);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_layout);
        // KitKat has no status bar color API, so the inherited tint manager colors it; Lollipop
        // and newer set the window's status bar color directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tintManager.setStatusBarTintColor(CommonUtils.getColor(this, R.color.theme_color));
            tintManager.setStatusBarTintEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(CommonUtils.getColor(this, R.color.theme_color));
        }
        needRefress = getIntent().getBooleanExtra(NEED_REFRESH, true);
        // Checking for an existing fragment stops a recreated activity, whose fragment manager
        // restored the content, from fetching and adding a second copy.
        if (needRefress && getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            showProgress("获取个人信息");
            ApiClient.getInstance(getApplicationContext()).getUserInfo().enqueue(new Callback<UserInfo>() {
                @Override
                public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                    user = response.body();
                    // A reply with no body or with a nonzero errcode takes the same error path as
                    // a network failure.
                    if (user == null || user.errcode != 0) {
                        netWorkError();
                    } else {
                        String json = new Gson().toJson(user);
                        // The user info is cached as JSON under "user_info" in preferences before
                        // the profile fragment is added.
                        PrefUtils.putString(UserInfoActivity.this, "user_info", json);
                        hideProgress();
                        userInfoFragment = new UserInfoFragment();
                        // commitAllowingStateLoss lets the commit go through even when the reply
                        // arrives after the activity saved its state, where a plain commit would
                        // throw.
                        getSupportFragmentManager().beginTransaction().add(R.id.content, userInfoFragment).commitAllowingStateLoss();
                    }
                }

                @Override
                public void onFailure(Call<UserInfo> call, Throwable t) {
                    netWorkError();
                }
            });
        } else if (savedInstanceState == null) {
            // This runs only on a fresh start; on recreation the fragment manager has already
            // restored the content fragment.
            userInfoFragment = new UserInfoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content, userInfoFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shared by the bad-reply path and the failure path: the spinner is hidden and then the error
     * dialog is shown.
     */
    private void netWorkError() {
        hideProgress();
        showErrorDialog("获取个人信息失败", true);
    }

    void showModifyName(String name) {
        // The first two animations play on this replace and the last two when the back stack pops
        // it, so the editor slides in from the right and back out to the right.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.content, ModifyTextFragment.newInstance(0, name))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * popBackStackImmediate removes the editor at once, so the profile fragment is back in place
     * before it receives the new name.
     */
    public void saveName(String name) {
        getSupportFragmentManager().popBackStackImmediate();
        if (userInfoFragment != null) {
            userInfoFragment.setEditedName(name);
        }
    }

    /**
     * Same flow as showModifyName, but with type 1 for the info text, which saveInfo receives.
     */
    void showModifyInfo(String info) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.content, ModifyTextFragment.newInstance(1, info))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void saveInfo(String info) {
        getSupportFragmentManager().popBackStackImmediate();
        if (userInfoFragment != null) {
            userInfoFragment.setEditedInfo(info);
        }
    }

    /**
     * The currently chosen banner url is passed so that the grid can mark it.
     */
    void showSysBanner(String selectedBanner) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.content, SysBannerFragment.newInstance(selectedBanner))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Called from SysBannerFragment's Save; the editor is popped even for an empty url, but only a
     * non-empty url updates the profile fragment.
     */
    void saveSysBanner(String url) {
        getSupportFragmentManager().popBackStackImmediate();
        if (userInfoFragment != null && !TextUtils.isEmpty(url)) {
            userInfoFragment.setBannerUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow acts like back, which also pops any open editor.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
