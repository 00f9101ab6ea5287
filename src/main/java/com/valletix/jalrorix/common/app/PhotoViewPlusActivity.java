/*
 * Shows a post's photos in a full-screen pager, along with the author's avatar, a caption that
 * joins the page indicator to the post's HTML text, and a status bar of comment, like, favourite
 * and share buttons. Arguments come from the launching Intent, or from the saved Bundle when the
 * activity is recreated. Each onResume then fetches post info for objectId and rebuilds the
 * caption and the status bar from the reply. One button row is inflated for each entry in
 * statusBarItems. Like and favourite go through postAction, guarded by in-progress flags so only
 * one request of each kind runs at a time. currentPage, recorded in updatePageIndicator, picks
 * which image URL is shared.
 */
package com.valletix.jalrorix.common.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.api.ApiClient;
import com.jalrorix.util.CommonUtils;
import com.valletix.jalrorix.model.PraiseResult;
import com.valletix.jalrorix.model.ShareConfig;
import com.jalrorix.commonlib.model.PhotoViewBtnConfig;
import com.like.LikeButton;
import com.tencent.qcloud.timchat.view.emojicon.gifutil.GlideImageGetter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoViewPlusActivity extends BasePhotoViewActivity implements View.OnClickListener {

    /**
     * These keys serve both as Intent extra names and as saved-state Bundle keys, so a value is
     * read under the same key from either source.
     */
    private static final String arg_status_bar = "arg_status_bar";
    private static final String arg_head_img = "arg_head_img";
    private static final String arg_user_id = "arg_user_id";
    private static final String arg_post_url = "arg_post_url";
    private static final String arg_share_obj_type = "arg_share_obj_type";//分享资源类型
    private static final String arg_object_id = "arg_object_id";//分享资源id
    private static final String arg_comment_obj_type = "arg_comment_obj_type";//评论资源类型
    private static final String arg_post_content = "arg_post_content";
    private static final String arg_share_content = "arg_share_content";
    private static final String arg_share_friend = "arg_share_friend";
    private static final String arg_post_title = "arg_post_title";


    private LikeButton likeButton;
    private LikeButton favButton;
    private LikeButton shareButton;
    private LikeButton commentButton;
    private View favsItemView;
    private View sharesItemView;
    private View commentsItemView;
    private View likesItemView;
    private TextView shareCountView;
    private String shareObjType;
    private TextView favCountView;
    private TextView likeCountView;
    private TextView commentCountView;
    private String objectId;
    /**
     * Set to true when a like or favourite request starts and cleared in its callbacks. While a
     * flag is true, further taps on that button only show a toast.
     */
    private boolean likeInProgress;
    private boolean favInProgress;
    private String postContent;
    private String shareContent;
    private String shareFriend;
    private String postTitle;

    @BindView(R.id.status_bar_layout)
    LinearLayout statusBarLayout;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.controlLayout)
    LinearLayout controlLayout;
    @BindView(R.id.headImg)
    ImageView headImg;
    @BindView(R.id.titleLayout)
    RelativeLayout titleLayout;
    @BindView(R.id.inputLayout)
    LinearLayout inputLayout;
    @BindView(R.id.moreImg)
    ImageView moreImg;
    private ArrayList<PhotoViewBtnConfig> statusBarItems;
    private String headImgUrl;
    private String userId;
    private String postUrl;
    /**
     * Tracks whether the overlay controls are shown. toggleControls changes the views first and
     * then flips this flag.
     */
    boolean controlsVisible = true;
    private PopupWindow morePopup;
    /**
     * Guards loadPostInfo so that repeated resumes do not stack requests. Both the success and
     * failure callbacks clear it.
     */
    private boolean loading;
    /**
     * A 1-based page number: showShareDialog reads imageUrls[currentPage - 1].
     */
    private int currentPage = 1;
    private String commentObjType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view_plus);
        // Binding must happen before initViews and populateStatusBar, because both touch @BindView
        // fields.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Only a recreated activity restores every field. On a fresh start, post content, title
        // and share texts stay null until loadPostInfo fills them.
        if (savedInstanceState != null) {
            statusBarItems = savedInstanceState.getParcelableArrayList(arg_status_bar);
            headImgUrl = savedInstanceState.getString(arg_head_img);
            userId = savedInstanceState.getString(arg_user_id);
            postUrl = savedInstanceState.getString(arg_post_url);
            objectId = savedInstanceState.getString(arg_object_id);
            postContent = savedInstanceState.getString(arg_post_content);
            postTitle = savedInstanceState.getString(arg_post_title);
            shareObjType = savedInstanceState.getString(arg_share_obj_type);
            commentObjType = savedInstanceState.getString(arg_comment_obj_type);
            shareContent = savedInstanceState.getString(arg_share_content);
            shareFriend = savedInstanceState.getString(arg_share_friend);
        } else {
            headImgUrl = intent.getStringExtra(arg_head_img);
            userId = intent.getStringExtra(arg_user_id);
            objectId = intent.getStringExtra(arg_object_id);
            commentObjType = intent.getStringExtra(arg_comment_obj_type);
            postUrl = intent.getStringExtra(arg_post_url);
            statusBarItems = intent.getParcelableArrayListExtra(arg_status_bar);
        }
        content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initViews();
        populateStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so counts and the caption are refreshed after coming back from the
        // comment or login screens.
        loadPostInfo();
    }

    private void loadPostInfo() {
        if (!loading) {
            loading = true;
            Call<ShareConfig> call = ApiClient.getApi(this).getPhotoInfo(objectId);
            call.enqueue(new Callback<ShareConfig>() {
                @Override
                public void onResponse(Call<ShareConfig> call, Response<ShareConfig> response) {
                    // Cleared before the isFinishing check, so a later resume can start a new load
                    // even if this reply arrived while finishing.
                    loading = false;
                    if (!isFinishing()) {
                        ShareConfig info = response.body();
                        // Only a non-null body with error_code 0 replaces state. Any other reply
                        // leaves the current caption and buttons as they are.
                        if (info != null && info.error_code == 0) {
                            statusBarItems = info.status_bar;
                            postContent = info.post_content;
                            postTitle = info.share_title;
                            shareContent = info.share_content;
                            // Rebuilds the caption with the new postContent for the page already
                            // shown, then rebuilds the buttons from the new status_bar.
                            updatePageIndicator(currentPage);
                            populateStatusBar();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ShareConfig> call, Throwable t) {
                    loading = false;
                }
            });
        }
    }

    private void initViews() {
        // Loads the avatar cropped to a circle, showing the default icon until it loads.
        Glide.with(this).load(headImgUrl).placeholder(R.drawable.default_icon).bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(this)).into(headImg);
        actionOriginView = findViewById(R.id.action_origin);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        initViewPager();
        // The comment input only appears when commentObjType is set, because openComment passes
        // that type on to the comment screen.
        if (!TextUtils.isEmpty(commentObjType)) {
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            inputLayout.setVisibility(View.GONE);
        }
    }

    private void populateStatusBar() {
        // Does nothing while finishing or when no config exists yet. Removing the old views first
        // keeps repeated calls (onCreate, then each load reply) from duplicating buttons.
        if (!isFinishing() && statusBarItems != null) {
            statusBarLayout.removeAllViews();
            for (PhotoViewBtnConfig config : statusBarItems) {

                // Entries whose name matches none of the four cases are skipped. Because switch on
                // a String, name must be non-null.
                switch (config.name) {
                    case "comments"://评论
                        // Each case overwrites its view fields, so if a name appears twice, only
                        // the last row's views are referenced by the click handlers.
                        commentsItemView = View.inflate(this, R.layout.photo_view_button_item, null);
                        commentCountView = (TextView) commentsItemView.findViewById(R.id.count);
                        setCountText(commentCountView, config.count);
                        commentButton = (LikeButton) commentsItemView.findViewById(R.id.anim_button);
                        commentButton.setLikeDrawableRes(R.drawable.photoview_comment);
                        commentButton.setUnlikeDrawableRes(R.drawable.photoview_comment);
                        statusBarLayout.addView(commentsItemView);
                        commentButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With no post URL the tap only shows a toast; otherwise the post
                                // page is opened through CommonUtils.openUrl.
                                if (TextUtils.isEmpty(postUrl)) {
                                    toast("获取地址失败");
                                    return;
                                }
                                CommonUtils.openUrl(PhotoViewPlusActivity.this, postUrl);
                            }
                        });
                        break;
                    case "likes"://喜欢
                        likesItemView = View.inflate(this, R.layout.photo_view_button_item, null);
                        likeCountView = (TextView) likesItemView.findViewById(R.id.count);
                        setCountText(likeCountView, config.count);
                        likeButton = (LikeButton) likesItemView.findViewById(R.id.anim_button);
                        likeButton.setLikeDrawableRes(R.drawable.photoview_like_hover);
                        likeButton.setUnlikeDrawableRes(R.drawable.photoview_like);
                        // The initial liked state comes from the server config, not from the
                        // user's taps.
                        likeButton.setLiked(config.is_like);
                        statusBarLayout.addView(likesItemView);
                        likeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (checkLoginStatus()) {
                                    if (likeInProgress) {
                                        toast("请勿频繁操作");
                                    } else {
                                        // An already-liked post sends nothing, since un-liking is
                                        // not offered; the tap only shows a toast.
                                        if(likeButton.isLiked()){
                                            //已点赞不执行操作
                                            toast("暂不支持取消您的赞");
                                        } else {
                                            //点赞
                                            likeInProgress = true;
                                            // Plays the like animation and marks the button liked
                                            // before the server answers. Each failure path below
                                            // rolls that back with setLiked(false).
                                            likeButton.onClick(view);
                                            Call<PraiseResult> call = ApiClient.getApi(PhotoViewPlusActivity.this).postAction(objectId, "praise", config.object_type, "");
                                            call.enqueue(new Callback<PraiseResult>() {
                                                @Override
                                                public void onResponse(Call<PraiseResult> call, Response<PraiseResult> response) {
                                                    if (!isFinishing()) {
                                                        likeInProgress = false;
                                                        PraiseResult aresp = response.body();
                                                        if (aresp == null) {
                                                            toast("服务器异常,请稍后重试");
                                                            likeButton.setLiked(false);
                                                        } else if (aresp.errcode == 1001) {
                                                            // 未登录
                                                            login();
                                                            // After the login screen is started, the optimistic
                                                            // like is undone so the button matches the server.
                                                            likeButton.setLiked(false);
                                                        } else if ("SUCC".equals(aresp.retcode)) {
                                                            // On success the liked state is kept and the count
                                                            // is replaced with the server's count_praise.
                                                            setCountText(likeCountView, aresp.count_praise);
                                                        } else {
                                                            toast("点赞失败");
                                                            likeButton.setLiked(false);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<PraiseResult> call, Throwable t) {
                                                    if (!isFinishing()) {
                                                        toast("网络异常,请稍后重试");
                                                        likeButton.setLiked(false);
                                                        likeInProgress = false;
                                                    }
                                                }
                                            });
                                        }

                                    }
                                }
                            }
                        });

                        break;
                    case "favs"://收藏
                        favsItemView = View.inflate(this, R.layout.photo_view_button_item, null);
                        favCountView = (TextView) favsItemView.findViewById(R.id.count);
                        // Made visible here, but setCountText hides it again when the count is
                        // zero or less.
                        favCountView.setVisibility(View.VISIBLE);
                        setCountText(favCountView, config.count);
                        favButton = (LikeButton) favsItemView.findViewById(R.id.anim_button);
                        favButton.setUnlikeDrawableRes(R.drawable.photoview_favr);
                        favButton.setLikeDrawableRes(R.drawable.photoview_favr_hover);
                        favButton.setLiked(config.is_fav);
                        favButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (checkLoginStatus()) {
                                    if (favInProgress) {
                                        toast("请勿频繁操作");
                                    } else {
                                        // A favourite tap toggles. favButton.onClick flips the
                                        // state at once, a FAVORITE or UNFAVORITE reply then sets
                                        // the final state explicitly, and every other outcome
                                        // flips it back with !isLiked. For example, unliked → tap
                                        // → liked → network failure → setLiked(!true) = unliked.
                                        favInProgress = true;
                                        favButton.onClick(v);
                                        // config is the loop entry captured for this row, so its
                                        // object_type and fav_type are sent with the request.
                                        Call<PraiseResult> call = ApiClient.getApi(PhotoViewPlusActivity.this).postAction(objectId, "favorite", config.object_type, config.fav_type);
                                        call.enqueue(new Callback<PraiseResult>() {
                                            @Override
                                            public void onResponse(Call<PraiseResult> call, Response<PraiseResult> response) {
                                                if (!isFinishing()) {
                                                    favInProgress = false;
                                                    PraiseResult aresp = response.body();
                                                    if (aresp == null) {
                                                        toast("服务器异常,请稍后重试");
                                                        favButton.setLiked(!favButton.isLiked());
                                                    } else if (aresp.errcode == 1001) {
                                                        // 未登录
                                                        login();
                                                        favButton.setLiked(!favButton.isLiked());
                                                    } else if ("FAVORITE".equals(aresp.retcode)) {
                                                        // The favourite count also arrives in count_praise,
                                                        // the same field the like reply uses.
                                                        setCountText(favCountView, aresp.count_praise);
                                                        favButton.setLiked(true);
                                                    } else if ("UNFAVORITE".equals(aresp.retcode)) {
                                                        setCountText(favCountView, aresp.count_praise);
                                                        favButton.setLiked(false);
                                                    } else {
                                                        favButton.setLiked(!favButton.isLiked());
                                                        toast("操作失败");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<PraiseResult> call, Throwable t) {
                                                if (!isFinishing()) {
                                                    toast("操作失败");
                                                    favButton.setLiked(!favButton.isLiked());
                                                    favInProgress = false;
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        statusBarLayout.addView(favsItemView);
                        break;
                    case "shares"://分享
                        sharesItemView = View.inflate(this, R.layout.photo_view_button_item, null);
                        statusBarLayout.addView(sharesItemView);
                        shareCountView = (TextView) sharesItemView.findViewById(R.id.count);
                        setCountText(shareCountView, config.count);
                        shareButton = (LikeButton) sharesItemView.findViewById(R.id.anim_button);
                        shareButton.setLikeDrawableRes(R.drawable.photoview_share);
                        shareButton.setUnlikeDrawableRes(R.drawable.photoview_share);
                        // Recorded only when a shares entry exists. showShareDialog skips
                        // reporting the share to the server while this is empty.
                        shareObjType = config.object_type;
                        shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showShareDialog();
                            }
                        });
                        break;
                }

            }

        }
    }

    /**
     * Counts of zero or below hide the label instead of showing "0". Positive counts are formatted
     * by CommonUtils.formatCount.
     */
    private void setCountText(TextView view, int count) {
        if (count > 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(CommonUtils.formatCount(this, count));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void showShareDialog() {
        // The defaults are written into the fields themselves, so they persist and are saved in
        // onSaveInstanceState.
        if (TextUtils.isEmpty(postTitle)) {
            postTitle = "小象贴图秀";
        }
        if (TextUtils.isEmpty(shareContent)) {
            shareContent = "专属贴图社区，秀美图上热门，海量美图在等你！";
        }
        if (TextUtils.isEmpty(shareFriend)) {
            shareFriend = "专属贴图社区，秀美图上热门，海量美图在等你！";
        }
        // Shares the image of the page on screen: on page 3, imageUrls[2] is used. This needs
        // currentPage to be between 1 and imageUrls.length.
        showShare(null, imageUrls[currentPage - 1], postUrl, postTitle, shareFriend, shareContent, new BaseActivity.ShareCallback() {
            @Override
            public void onShareResult(boolean succ, String chName) {
                // Only a successful share with a known shareObjType is reported to the server as
                // "showShare". A SUCC reply then updates the share count from count_share.
                if (succ) {
                    if(!TextUtils.isEmpty(shareObjType)) {
                        Call<PraiseResult> call = ApiClient.getApi(PhotoViewPlusActivity.this).postAction(objectId, "showShare", shareObjType, "");
                        call.enqueue(new Callback<PraiseResult>() {
                            @Override
                            public void onResponse(Call<PraiseResult> call, Response<PraiseResult> response) {
                                if (!isFinishing()) {
                                    PraiseResult aresp = response.body();
                                    if (aresp != null && "SUCC".equals(aresp.retcode)) {
                                        setCountText(shareCountView, aresp.count_share);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<PraiseResult> call, Throwable t) {
                                if (!isFinishing()) {
                                    // A failed report is only logged; the visible share count
                                    // stays unchanged.
                                    Log.i("PhotoViewPlusActivity", "onFailure: showShare");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every field that onCreate reads back from savedInstanceState, under the same keys.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(arg_status_bar, statusBarItems);
        outState.putString(arg_head_img, headImgUrl);
        outState.putString(arg_user_id, userId);
        outState.putString(arg_post_url, postUrl);
        outState.putString(arg_share_obj_type, shareObjType);
        outState.putString(arg_comment_obj_type, commentObjType);
        outState.putString(arg_object_id, objectId);
        outState.putString(arg_post_content, postContent);
        outState.putString(arg_share_content, shareContent);
        outState.putString(arg_share_friend, shareFriend);
        outState.putString(arg_post_title, postTitle);
    }

    @Override
    protected void updatePageIndicator(int index) {
        currentPage = index;
        // Builds "index/total" with the "/total" part at 11dp, because AbsoluteSizeSpan is given
        // true for dip. For example, page 2 of 5 gives "2" followed by a smaller "/5".
        SpannableStringBuilder builder = new SpannableStringBuilder(index + "");
        Spannable span = new SpannableString("/" + imageUrls.length);
        span.setSpan(new AbsoluteSizeSpan(11, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(span);
        if (TextUtils.isEmpty(postContent)) {
            content.setText(builder);
        } else {
            // Turns "< img" with spaces into "<img" so Html.fromHtml recognises the tag and asks
            // GlideImageGetter for the image.
            String html = postContent.replaceAll("<\\s*img", "<img");
            Spanned spanned;
            // API 24 and up use the overload that takes flags; older versions use the two-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, new GlideImageGetter(this, content), null);
            } else {
                spanned = Html.fromHtml(html, new GlideImageGetter(this, content), null);
            }
            // A space separates the page indicator from the post text.
            builder.append(" ");
            builder.append(spanned);
            content.setText(builder);
        }
    }

    @Override
    protected void toggleControls() {
        // Hides or shows the control bar, the title bar and the view-original button together,
        // then flips controlsVisible.
        if (controlsVisible) {
            controlLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            actionOriginView.setVisibility(View.GONE);
        } else {
            controlLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            actionOriginView.setVisibility(View.VISIBLE);
        }
        controlsVisible = !controlsVisible;
    }

    private void showMorePopup() {
        View layout = LayoutInflater.from(this).inflate(R.layout.popuplayout, null);
        // A new popup is built on each call; the field holds the latest one so the listeners below
        // can dismiss it.
        morePopup = new PopupWindow(this);
        morePopup.setContentView(layout);
        morePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.photoViewTransparentBg));
        // Outside touches plus focus let a tap outside the popup or the back key dismiss it.
        morePopup.setOutsideTouchable(true);
        morePopup.setFocusable(true);
        // Tapping the popup's background, outside its two items, just closes it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
            }
        });
        layout.findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                showShareDialog();
            }
        });
        layout.findViewById(R.id.saveLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                // The save action uses the pager's 0-based current item, while currentPage is
                // 1-based.
                saveImage(viewPager.getCurrentItem());
            }
        });
        // Anchored below moreImg and shifted 10 pixels up.
        morePopup.showAsDropDown(moreImg, 0, -10);
    }

    @Override
    @OnClick({R.id.moreImg, R.id.inputLayout, R.id.headImg, R.id.closeImg, R.id.action_origin})
    public void onClick(View v) {
        // Serves both the @OnClick bindings and this class's role as View.OnClickListener,
        // dispatching by view id.
        switch (v.getId()) {
            case R.id.closeImg:
                onBackPressed();
                break;
            case R.id.moreImg:
                showMorePopup();
                break;
            case R.id.headImg:
                // Opens the author's zone page, built from the base URL and userId.
                CommonUtils.openUrl(this, CommonUtils.getBaseUrl(this) + "/zone/my_zone?uid=" + userId);
                break;
            case R.id.inputLayout:
                openComment();
                break;
            case R.id.action_origin:
                showOriginal();
                break;
        }
    }

    private void openComment() {
        // The comment screen opens only when checkLoginStatus returns true; it receives the post
        // id, comment type and post URL.
        if (checkLoginStatus()) {
            PhotoCommentActivity.start(this, objectId,commentObjType, postUrl);
        }
    }
}
