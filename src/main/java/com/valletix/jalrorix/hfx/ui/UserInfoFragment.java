/*
 * Edit screen for the user's banner, display name and introduction. The stored user record is
 * parsed from preferences once, and the views then show the newest local choice for each item,
 * falling back to the stored values. The host UserInfoActivity opens the editors; the edited name
 * and introduction are then stored through setEditedName and setEditedInfo, a system banner
 * through setBannerUrl, and a picked file through onFileChosed. save checks the input and posts a
 * multipart form, closing the activity when the server answers with errcode 0.
 */
package com.valletix.jalrorix.hfx.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.valletix.jalrorix.R;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.valletix.jalrorix.model.UserInfo;
import com.valletix.jalrorix.common.api.ApiClient;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.PrefUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改信息页
 */

public class UserInfoFragment extends Fragment implements AbsActivity.FileChooseCallback {

    @Bind(R.id.banner_pic)
    ImageView bannerView;

    @Bind(R.id.edit_user_name)
    TextView editUserName;

    @Bind(R.id.edit_user_info)
    TextView editUserInfo;

    @Bind(R.id.user_name_tip)
    TextView userNameTip;

    @Bind(R.id.user_info_tip)
    TextView userInfoTip;
    private Unbinder unbinder;

    /**
     * Local image picked through the file chooser and uploaded as the user_banner part.
     * setBannerUrl resets it to null, but choosing a file does not clear sysBannerUrl, so both
     * banner parts can be sent.
     */
    private File bannerFile;
    /**
     * Parsed once and then kept across view recreation, because refreshViews reads preferences
     * only while this is null.
     */
    private UserInfo userInfo;
    /**
     * Values from the edit dialogs. When non-empty they take priority over userInfo on refresh,
     * and an empty value falls back to the stored one.
     */
    private String editedName, editedInfo;
    /**
     * System banner chosen in the picker. It is sent as sys_banner and takes priority over the
     * stored banner on display.
     */
    private String sysBannerUrl;

    @OnClick(R.id.banner)
    void modifyBanner() {
        // Item 0 opens the system banner picker, starting from the current system choice or else
        // the stored fanshow_banner, if refreshViews loaded one. Any other item opens the file
        // chooser with this fragment as callback.
        new AlertDialog.Builder(activity).setItems(R.array.banner_type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // With sysBannerUrl empty and a stored banner "b.jpg", the picker opens at
                    // "b.jpg". If userInfo never loaded, the empty or null sysBannerUrl is passed
                    // instead.
                    String url = TextUtils.isEmpty(sysBannerUrl) && userInfo != null ? userInfo.fanshow_banner : sysBannerUrl;
                    activity.showSysBanner(url);
                } else {
                    activity.openAppFileChooser(UserInfoFragment.this);
                }
            }
        }).create().show();
    }

    @Override
    public void onFileChosed(File file) {
        bannerFile = file;
        // skipMemoryCache bypasses Glide's memory cache, so the image is decoded from the file
        // again and not taken from memory. The same request is repeated in refreshViews and
        // setBannerUrl.
        Glide.with(this)
                .load(file)
                .apply(new RequestOptions().centerCrop()
                .skipMemoryCache(true)
                .placeholder(R.drawable.default_hfx_banner)
                .error(R.drawable.default_hfx_banner))
                .into(bannerView);
    }

    @OnClick(R.id.user_name)
    void modifyName() {
        // The editor receives the text shown now, which is either the edited value or the stored
        // alias.
        String name = editUserName.getText().toString();
        activity.showModifyName(name);
    }

    @OnClick(R.id.user_info)
    void modifyInfo() {
        String info = editUserInfo.getText().toString();
        activity.showModifyInfo(info);
    }

    /**
     * Non-null only between onAttach and onDetach. The network callbacks in save test it before
     * touching the activity.
     */
    UserInfoActivity activity;

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        // Any host that is not a UserInfoActivity makes this cast throw ClassCastException.
        activity = (UserInfoActivity) activity1;
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title is restored when this fragment comes back into view.
        activity.setTitle(R.string.modify_info);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.valletix.jalrorix.R.layout.fragment_user_info, container, false);
        // Must run before refreshViews, which writes to the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the view is rebuilt, the fields still hold the edits, so refreshViews shows them
        // again and not the stored values.
        refreshViews();
    }

    private void refreshViews() {
        if (userInfo == null) {
            // When the preference is missing or empty, a toast appears and the views keep their
            // layout defaults. userInfo stays null, so the next refresh tries again.
            String info = PrefUtils.getString(activity, "user_info", "");
            if (TextUtils.isEmpty(info)) {
                activity.toast(getString(R.string.get_user_info_fail));
                return;
            } else {
                userInfo = new Gson().fromJson(info, UserInfo.class);
            }
        }
        // Banner priority is the picked file, then the system banner URL, then the stored
        // fanshow_banner. The placeholder and error drawables cover a missing or failing source.
        if (bannerFile != null) {
            Glide.with(this)
                    .load(bannerFile)
                    .apply(new RequestOptions().centerCrop()
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.default_hfx_banner)
                    .error(R.drawable.default_hfx_banner))
                    .into(bannerView);
        } else if (!TextUtils.isEmpty(sysBannerUrl)) {
            Glide.with(this)
                    .load(sysBannerUrl)
                    .apply(new RequestOptions().centerCrop()
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.default_hfx_banner)
                    .error(R.drawable.default_hfx_banner))
                    .into(bannerView);
        } else {
            Glide.with(this)
                    .load(userInfo.fanshow_banner)
                    .apply(new RequestOptions().centerCrop()
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.default_hfx_banner)
                    .error(R.drawable.default_hfx_banner))
                    .into(bannerView);
        }
        // Example: with editedName "" and alias "Amy" the field shows "Amy". With editedName "Bo"
        // it shows "Bo".
        if (TextUtils.isEmpty(editedName)) {
            editUserName.setText(userInfo.alias);
        } else {
            editUserName.setText(editedName);
        }
        // The tip is only ever made visible here, never hidden. setEditedName is the method that
        // hides it.
        if (TextUtils.isEmpty(editedName) && TextUtils.isEmpty(userInfo.alias)) {
            userNameTip.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(editedInfo)) {
            editUserInfo.setText(userInfo.profile);
        } else {
            editUserInfo.setText(editedInfo);
        }
        if (TextUtils.isEmpty(editedInfo) && TextUtils.isEmpty(userInfo.profile)) {
            userInfoTip.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.save)
    void save() {
        // Validation reads the displayed text, so the stored values pass the check even when the
        // user did not edit them.
        if (!CommonUtils.isNetworkAvailable(activity)) {
            activity.toast(getString(R.string.error_network));
            return;
        }
        String name = editUserName.getText().toString();
        String info = editUserInfo.getText().toString();
        if (TextUtils.isEmpty(name)) {
            activity.toast(getString(R.string.no_name));
            return;
        }
        if (TextUtils.isEmpty(info)) {
            activity.toast(getString(R.string.no_info));
            return;
        }
        // Each callback path below hides this progress, except when the fragment has already left
        // its activity.
        activity.showProgress(getString(R.string.saving));
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (bannerFile != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), bannerFile);
            builder.addFormDataPart("user_banner", bannerFile.getName(), requestBody);
        }
        if (!TextUtils.isEmpty(sysBannerUrl)) {
            builder.addFormDataPart("sys_banner", sysBannerUrl);
        }
        builder.addFormDataPart("alias", name);
        builder.addFormDataPart("introduce", info);
        // FORM sends the body as multipart/form-data.
        builder.setType(MultipartBody.FORM);
        MultipartBody body = builder.build();
        ApiClient.getService(activity.getApplicationContext()).saveUserInfo(body).enqueue(new Callback<BaseNetResult>() {
            @Override
            public void onResponse(Call<BaseNetResult> call, Response<BaseNetResult> response) {
                if (response.isSuccessful()) {
                    // Returns early when the fragment has been detached or removed, because
                    // getString and the activity calls need it to be attached.
                    if (activity == null || !isAdded()) return;
                    activity.hideProgress();
                    BaseNetResult result = response.body();
                    // A successful HTTP status with an empty body is treated as a failed save,
                    // with a fixed detail text.
                    if (result == null) {
                        String errmsg = getString(R.string.save_fail);
                        activity.showDialog(errmsg, "保存失败");
                    } else {
                        // Only errcode 0 closes the activity. Any other code shows the server's
                        // errmsg under the save_fail title.
                        if (result.errcode == 0) { //保存成功
                            activity.finish();
                        } else {
                            String errmsg = getString(R.string.save_fail);
                            String errstr = result.errmsg;
                            activity.showDialog(errmsg, errstr);
                        }
                    }
                } else {
                    // A non-2xx status shows the HTTP status message as the detail.
                    if (activity == null || !isAdded()) return;
                    activity.hideProgress();
                    String result = getString(R.string.save_fail);
                    String errorMessage = response.message();
                    activity.showDialog(result, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<BaseNetResult> call, Throwable t) {
                // Reached for transport errors and for responses that could not be parsed, and
                // shows the exception message as the detail.
                if (activity == null || !isAdded()) return;
                activity.hideProgress();
                String result = getString(R.string.save_fail);
                String message = t.getMessage();
                activity.showDialog(result, message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields, so calls to the setters below are only valid while the view
        // exists.
        unbinder.unbind();
    }

    /**
     * Example: name "" with stored alias "Bo" leaves the field empty and the tip hidden, and save
     * then stops at the no_name toast. The tip appears only when both values are empty.
     */
    void setEditedName(String name) {
        editedName = name;
        editUserName.setText(name);
        if (TextUtils.isEmpty(name) && (userInfo == null || TextUtils.isEmpty(userInfo.alias))) {
            userNameTip.setVisibility(View.VISIBLE);
        } else {
            userNameTip.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same rules as setEditedName, using the profile field and userInfoTip.
     */
    void setEditedInfo(String text) {
        editedInfo = text;
        editUserInfo.setText(text);
        if (TextUtils.isEmpty(text) && (userInfo == null || TextUtils.isEmpty(userInfo.profile))) {
            userInfoTip.setVisibility(View.VISIBLE);
        } else {
            userInfoTip.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing bannerFile means the system banner replaces a picked file both on screen and in the
     * upload. The non-empty URL also keeps it on screen through later refreshViews calls.
     */
    void setBannerUrl(String bannerUrl) {
        sysBannerUrl = bannerUrl;
        bannerFile = null;
        Glide.with(this)
                .load(bannerUrl)
                .apply(new RequestOptions().centerCrop()
                .skipMemoryCache(true)
                .placeholder(R.drawable.default_hfx_banner)
                .error(R.drawable.default_hfx_banner))
                .into(bannerView);
    }
}
