/*
 * Shows a post's photos in a swipeable pager with the author's avatar, a caption, and a row of
 * comment, like, favorite and share buttons. Launch data comes from intent extras, or from the
 * saved bundle after recreation. Each onResume then fetches the post info from the server. A
 * successful reply replaces the button configs and texts, redraws the caption through
 * onPageChanged and rebuilds the button row through buildStatusBar. Each button action sends a
 * postOperate request, and its reply updates the count view that buildStatusBar stored in a field;
 * busy flags allow one like, one favorite and one info request in flight at a time.
 */
package com.valletix.jalrorix.ui;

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
import com.bumptech.glide.request.RequestOptions;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.PraiseResult;
import com.valletix.jalrorix.model.ShareConfig;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.utils.AppUtils;
import com.like.LikeButton;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.activity.BasePhotoViewActivity;
import com.jalrorix.commonlib.model.PhotoViewBtnConfig;
import com.jalrorix.commonlib.view.RichTextImageGetter;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.FileUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends the photo viewer base class and overrides its onPageChanged, onPageShown, onPhotoClick
 * and onOriginalReady hooks. It also handles the ButterKnife-bound click targets itself in
 * onClick. The pager, the URL lists and helpers such as showShare, saveItem and loadOriginal are
 * inherited.
 */
public class PhotoViewPlusActivity extends BasePhotoViewActivity implements View.OnClickListener{

    /**
     * These keys serve both the launch extras and the saved instance state. The share-type,
     * comment-type and share-text keys are written as string literals in onCreate and
     * onSaveInstanceState, so a change must be made in both places.
     */
    private static final String ARG_STATUS_BAR = "arg_status_bar";
    private static final String ARG_HEAD_IMG = "arg_head_img";
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_POST_URL = "arg_post_url";
    private static final String ARG_OBJECT_ID = "arg_object_id";
    private static final String ARG_POST_CONTENT = "arg_post_content";
    @BindView(R.id.status_bar_layout)
    LinearLayout statusBarLayout;
    @BindView(R.id.headImg)
    ImageView headImg;
    @BindView(R.id.content)
    TextView content;
    private View commentItemView;
    private View likeItemView;
    private TextView commentCountView;
    private LikeButton commentButton;
    private TextView likeCountView;
    private LikeButton likeButton;
    private String postUrl;
    /**
     * Button that loads the original image. Its visibility is set by onPageShown, onPhotoClick and
     * onOriginalReady.
     */
    protected View originActionView;
    /**
     * Button descriptions that drive buildStatusBar. They are set from the intent or saved state,
     * then replaced by each successful post-info reply. While the list is null, no button row is
     * built.
     */
    private ArrayList<PhotoViewBtnConfig> statusBarConfigs;
    /**
     * True while a praise request is in flight. Further taps get a toast and send nothing until
     * the reply or the failure clears it.
     */
    private boolean likeBusy;
    private String headImgUrl;
    private String userId;
    @BindView(R.id.inputLayout)
    LinearLayout inputLayout;
    private View favItemView;
    /**
     * Same guard as likeBusy, for the favorite toggle request.
     */
    private boolean favBusy;
    private TextView favCountView;
    private LikeButton favButton;
    private String objectId;
    private String postContent;
    /**
     * Object type taken from the shares config. doShare reports a completed share to the server
     * only when this is non-empty.
     */
    private String shareObjType;
    private LikeButton shareButton;
    private TextView shareCountView;
    private View shareItemView;
    private String shareTitle;
    private String shareContent;
    private String shareFriendText;
    /**
     * Keeps repeated onResume calls from stacking post-info requests. Both callbacks clear it.
     */
    private boolean infoLoading;
    /**
     * Read only from the intent or the saved state. A non-empty value shows the comment input bar,
     * and the value is passed on to the comment screen.
     */
    private String commentObjType;
    private PopupWindow morePopup;
    @BindView(R.id.controlLayout)
    LinearLayout controlLayout;
    @BindView(R.id.titleLayout)
    RelativeLayout titleLayout;
    /**
     * Tracks whether the control, title and original-image views are shown. Photo taps toggle it,
     * and onPageShown reads it so the original-image button stays hidden while the controls are
     * hidden.
     */
    boolean controlsVisible = true;
    @BindView(R.id.moreImg)
    ImageView moreImg;
    /**
     * Page number last passed to onPageChanged, starting at 1. doShare subtracts one to index
     * largeUrls, so the value is treated as one-based, while onPageShown uses its position as an
     * index directly.
     */
    private int currentPage =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view_plus);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // A saved bundle takes priority over the intent and carries more fields. On first launch,
        // the post content and share title and content are set later by fetchInfo, and the friend
        // share text is only ever restored from the bundle.
        if (savedInstanceState != null){
            statusBarConfigs = savedInstanceState.getParcelableArrayList(ARG_STATUS_BAR);
            headImgUrl = savedInstanceState.getString(ARG_HEAD_IMG);
            userId = savedInstanceState.getString(ARG_USER_ID);
            postUrl = savedInstanceState.getString(ARG_POST_URL);
            objectId = savedInstanceState.getString(ARG_OBJECT_ID);
            postContent = savedInstanceState.getString(ARG_POST_CONTENT);
            shareTitle = savedInstanceState.getString("arg_post_title");
            shareObjType = savedInstanceState.getString("arg_share_obj_type");
            commentObjType = savedInstanceState.getString("arg_comment_obj_type");
            shareContent = savedInstanceState.getString("arg_share_content");
            shareFriendText = savedInstanceState.getString("arg_share_friend");
        }else {
            headImgUrl = intent.getStringExtra(ARG_HEAD_IMG);
            userId = intent.getStringExtra(ARG_USER_ID);
            objectId = intent.getStringExtra(ARG_OBJECT_ID);
            commentObjType = intent.getStringExtra("arg_comment_obj_type");
            postUrl = intent.getStringExtra(ARG_POST_URL);
            statusBarConfigs = intent.getParcelableArrayListExtra(ARG_STATUS_BAR);
        }
        content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Assigns the inherited pager and the original-image button before any page hook can use
        // them.
        initViews();
        // Builds the row from whatever configs the launch data held, so buttons appear before the
        // server reply arrives.
        buildStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so counts and like or favorite states are fetched again after
        // returning from another screen.
        fetchInfo();
    }

    private void fetchInfo() {
        if (infoLoading){
            return;
        }
        infoLoading = true;
        ApiFactory.createDefaultService(this).getPostInfo(objectId).enqueue(new Callback<ShareConfig>() {
            @Override
            public void onResponse(Call<ShareConfig> call, Response<ShareConfig> response) {
                infoLoading = false;
                // The flag is cleared before the finishing check, so an activity that is closing
                // still leaves it reset.
                if (isFinishing()){
                    return;
                }
                ShareConfig result = response.body();
                // Only a body with error_code 0 is applied. Any other reply, or a failure, keeps
                // the current state until the next resume retries.
                if (result != null && result.error_code == 0){
                    statusBarConfigs = result.status_bar;
                    postContent = result.post_content;
                    shareTitle = result.share_title;
                    shareContent = result.share_content;
                    // Redraws the caption for the current page because postContent may have
                    // changed. The row is then rebuilt from the new configs, and the rebuild
                    // replaces the old button views.
                    onPageChanged(currentPage);
                    buildStatusBar();
                }
            }

            @Override
            public void onFailure(Call<ShareConfig> call, Throwable t) {
                infoLoading = false;
            }
        });

    }

    private void initViews() {
        // Loads the avatar cropped to a circle, with a placeholder shown while it loads.
        Glide.with(this)
                .load(headImgUrl)
                .apply(new RequestOptions().placeholder(R.drawable.default_icon).circleCrop())
                .into(headImg);
        originActionView = findViewById(R.id.action_origin);
        // The inherited viewPager is assigned here, ahead of the inherited initViewPager call.
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        initViewPager();
        // The comment input bar is shown only when a comment object type was supplied.
        if (!TextUtils.isEmpty(commentObjType)){
            inputLayout.setVisibility(View.VISIBLE);
        }else {
            inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the button row from statusBarConfigs in list order. It clears the layout; then, for
     * each config named comments, likes, favs or shares, it inflates the shared item layout, keeps
     * the count view and button in fields for later reply handlers, and wires the click action.
     * Configs with other names are skipped. Because each call replaces every button, like and
     * favorite states shown afterwards come from the config values, not from the old views.
     */
    private void buildStatusBar(){
        if (isFinishing()){
            return;
        }
        if (statusBarConfigs == null) return;
        statusBarLayout.removeAllViews();
        for (PhotoViewBtnConfig config : statusBarConfigs){
            switch (config.name){
                case "comments":
                    // The comment item uses the same drawable for both states, so its look never
                    // changes. Tapping it opens the post URL, or shows a toast when no URL is
                    // known.
                    commentItemView = View.inflate(this, R.layout.photo_view_button_item, null);
                    commentCountView = (TextView) commentItemView.findViewById(R.id.count);
                    setCount(commentCountView,config.count);
                    commentButton = (LikeButton) commentItemView.findViewById(R.id.anim_button);
                    commentButton.setLikeDrawableRes(R.drawable.photoview_comment);
                    commentButton.setUnlikeDrawableRes(R.drawable.photoview_comment);
                    statusBarLayout.addView(commentItemView);
                    commentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TextUtils.isEmpty(postUrl)){
                                toast("获取地址失败");
                            }else {
                                IntentUtil.openUrl(postUrl);
                            }
                        }
                    });
                    break;
                case "likes":
                    likeItemView = View.inflate(this, R.layout.photo_view_button_item, null);
                    likeCountView = (TextView) likeItemView.findViewById(R.id.count);
                    setCount(likeCountView,config.count);
                    likeButton = (LikeButton) likeItemView.findViewById(R.id.anim_button);
                    likeButton.setLikeDrawableRes(R.drawable.photoview_like_hover);
                    likeButton.setUnlikeDrawableRes(R.drawable.photoview_like);
                    // Initial liked state comes from the config, so each rebuild resets it to the
                    // server's value.
                    likeButton.setLiked(config.is_like);
                    statusBarLayout.addView(likeItemView);
                    likeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUtils.checkLogin(PhotoViewPlusActivity.this)) return;
                            if (likeBusy){
                                toast("请勿频繁操作");
                                return;
                            }
                            // Only adding a like is supported. Tapping an already liked button
                            // gives a toast and sends nothing.
                            if (likeButton.isLiked()) {
                                toast("暂不支持取消您的赞");
                                return;
                            }
                            likeBusy = true;
                            // The button is switched to liked before the request goes out. Every
                            // error path below sets it back to false.
                            likeButton.onClick(v);
                            Call<PraiseResult> call = ApiFactory.createDefaultService(PhotoViewPlusActivity.this)
                                    .postOperate(objectId,"praise",config.object_type,"");
                            call.enqueue(new Callback<PraiseResult>() {
                                @Override
                                public void onResponse(Call<PraiseResult> call, Response<PraiseResult> response) {
                                    if (isFinishing()){
                                        return;
                                    }
                                    likeBusy = false;
                                    PraiseResult result = response.body();
                                    if (result == null) {
                                        toast("服务器异常,请稍后重试");
                                        likeButton.setLiked(false);
                                        return;
                                    }
                                    // An errcode of 1001 opens the login page and undoes the
                                    // optimistic like.
                                    if (result.errcode == 1001){
                                        IntentUtil.toLogin();
                                        likeButton.setLiked(false);
                                        return;
                                    }
                                    // Only retcode SUCC keeps the like, and the count shown is
                                    // taken from count_praise in the reply.
                                    if ("SUCC".equals(result.retcode)){
                                        setCount(likeCountView,result.count_praise);
                                    }else {
                                        toast("点赞失败");
                                        likeButton.setLiked(false);
                                    }
                                }

                                @Override
                                public void onFailure(Call<PraiseResult> call, Throwable t) {
                                    if (isFinishing()){
                                        return;
                                    }
                                    toast("网络异常,请稍后重试");
                                    likeButton.setLiked(false);
                                    likeBusy = false;
                                }
                            });
                        }
                    });

                    break;
                case "favs":
                    favItemView = View.inflate(this, R.layout.photo_view_button_item, null);
                    favCountView = (TextView) favItemView.findViewById(R.id.count);
                    // The count view is forced visible here, but setCount still hides it when the
                    // count is zero or less.
                    favCountView.setVisibility(View.VISIBLE);
                    setCount(favCountView,config.count);
                    favButton = (LikeButton) favItemView.findViewById(R.id.anim_button);
                    favButton.setUnlikeDrawableRes(R.drawable.photoview_favr);
                    favButton.setLikeDrawableRes(R.drawable.photoview_favr_hover);
                    favButton.setLiked(config.is_fav);
                    favButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUtils.checkLogin(PhotoViewPlusActivity.this)) return;
                            if (favBusy){
                                toast("请勿频繁操作");
                                return;
                            }
                            favBusy = true;
                            // The favorite button toggles in either direction on a tap, and the
                            // reply decides the final state.
                            favButton.onClick(v);
                            Call<PraiseResult> call = ApiFactory.createDefaultService(PhotoViewPlusActivity.this)
                                    .postOperate(objectId,"favorite",config.object_type,config.fav_type);
                            call.enqueue(new Callback<PraiseResult>() {
                                @Override
                                public void onResponse(Call<PraiseResult> call, Response<PraiseResult> response) {
                                    if (isFinishing()){
                                        return;
                                    }
                                    favBusy = false;
                                    PraiseResult result = response.body();
                                    if (result == null) {
                                        toast("服务器异常,请稍后重试");
                                        // Without a body, the optimistic toggle is reversed by
                                        // flipping the current state back.
                                        favButton.setLiked(!favButton.isLiked());
                                        return;
                                    }
                                    if (result.errcode == 1001){
                                        IntentUtil.toLogin();
                                        favButton.setLiked(!favButton.isLiked());
                                        return;
                                    }
                                    // The retcode reports which way the toggle went. FAVORITE sets
                                    // the button liked and UNFAVORITE sets it unliked, each with
                                    // the count from count_praise, so the view follows the server
                                    // even if the local toggle went the other way.
                                    if ("FAVORITE".equals(result.retcode)){
                                        setCount(favCountView,result.count_praise);
                                        favButton.setLiked(true);
                                    } else if ("UNFAVORITE".equals(result.retcode)){
                                        setCount(favCountView,result.count_praise);
                                        favButton.setLiked(false);
                                    }else {
                                        favButton.setLiked(!favButton.isLiked());
                                        toast("操作失败");
                                    }
                                }

                                @Override
                                public void onFailure(Call<PraiseResult> call, Throwable t) {
                                    if (isFinishing()){
                                        return;
                                    }
                                    toast("操作失败");
                                    favButton.setLiked(!favButton.isLiked());
                                    favBusy = false;
                                }
                            });

                        }
                    });
                    // This item is added after its listener is set, unlike the others, but the
                    // button order still follows the config list.
                    statusBarLayout.addView(favItemView);
                    break;
                case "shares":
                    shareItemView = View.inflate(this, R.layout.photo_view_button_item, null);
                    statusBarLayout.addView(shareItemView);
                    shareCountView = (TextView) shareItemView.findViewById(R.id.count);
                    setCount(shareCountView,config.count);
                    shareButton = (LikeButton) shareItemView.findViewById(R.id.anim_button);
                    shareButton.setLikeDrawableRes(R.drawable.photoview_share);
                    shareButton.setUnlikeDrawableRes(R.drawable.photoview_share);
                    // Each rebuild that contains a shares entry refreshes the type that doShare
                    // reports with.
                    shareObjType = config.object_type;
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doShare();
                        }
                    });

                    break;
            }
        }

    }

    /**
     * Shows a formatted count only when it is positive. A count of zero or below hides the view
     * entirely, so a post with 0 likes shows no number at all.
     */
    private void setCount(TextView view,int count){
        if (count >0){
            view.setVisibility(View.VISIBLE);
            view.setText(com.jalrorix.util.AppUtils.formatCount(this,count));
        }else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Fills empty share texts with fixed defaults, then hands the current page's large image URL,
     * the post URL and the texts to the inherited showShare. The defaults are written into the
     * fields, so later shares and the saved state keep them. With currentPage 2, the shared image
     * is largeUrls.get(1).
     */
    private void doShare() {
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = "示例应用贴图秀";
        }
        if (TextUtils.isEmpty(shareContent)) {
            shareContent = "专属贴图社区，秀美图上热门，海量美图在等你！";
        }
        if (TextUtils.isEmpty(shareFriendText)) {
            shareFriendText = "专属贴图社区，秀美图上热门，海量美图在等你！";
        }
        showShare(null, largeUrls.get(currentPage -1), postUrl, shareTitle, shareFriendText, shareContent, new BaseActivity.ShareCallback() {
            @Override
            public void onShareResult(boolean success, String plantform) {
                // Only a successful share with a known object type is reported to the server. A
                // SUCC reply updates the share count from count_share, and a failed request is
                // only logged.
                if (success){
                    if (!TextUtils.isEmpty(shareObjType)){
                        Call<PraiseResult> call = ApiFactory.createDefaultService(PhotoViewPlusActivity.this)
                                .postOperate(objectId,"share",shareObjType,"");
                        call.enqueue(new Callback<PraiseResult>() {
                            @Override
                            public void onResponse(Call<PraiseResult> call, Response<PraiseResult> response) {
                                if (isFinishing()){
                                    return;
                                }
                                PraiseResult result = response.body();
                                if (result != null && "SUCC".equals(result.retcode)){
                                    setCount(shareCountView,result.count_share);
                                }
                            }

                            @Override
                            public void onFailure(Call<PraiseResult> call, Throwable t) {
                                if (isFinishing()){
                                    return;
                                }
                                Log.i("PhotoViewPlusActivity", "onFailure: share");

                            }
                        });

                    }

                }
            }
        });
    }

    /**
     * Saves every launch field and server-derived field so onCreate can rebuild the screen without
     * the intent. The keys must match those read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(ARG_STATUS_BAR,statusBarConfigs);
        outState.putString(ARG_HEAD_IMG,headImgUrl);
        outState.putString(ARG_USER_ID,userId);
        outState.putString(ARG_POST_URL,postUrl);
        outState.putString("arg_share_obj_type",shareObjType);
        outState.putString("arg_comment_obj_type",commentObjType);
        outState.putString(ARG_OBJECT_ID,objectId);
        outState.putString(ARG_POST_CONTENT,postContent);
        outState.putString("arg_share_content",shareContent);
        outState.putString("arg_share_friend",shareFriendText);
        outState.putString("arg_post_title",shareTitle);
    }

    /**
     * Builds the caption from the page number, then a slash and the image total in 11dp text, then
     * the post content rendered from HTML. For position 3 of 5 images, it shows 3, a smaller /5, a
     * space and the content. Without content, only the counter is shown.
     */
    @Override
    protected void onPageChanged(int position) {
        currentPage = position;
        SpannableStringBuilder spannableStringBuilder =new SpannableStringBuilder(""+position);
        Spannable sp = new SpannableString("/"+largeUrls.size());
        sp.setSpan(new AbsoluteSizeSpan(11,true), 0, sp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(sp);
        if (TextUtils.isEmpty(postContent)){
            content.setText(spannableStringBuilder);
        }else {
            // Removes whitespace between the opening bracket and img, so tags written with a space
            // are parsed as image tags. Their images are then loaded through RichTextImageGetter
            // into the content view.
            String newContent = postContent.replaceAll("<\\s*img", "<img");
            Spanned span;
            // API 24 and later use the overload with an explicit compact mode flag; older versions
            // use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                span = Html.fromHtml(newContent, Html.FROM_HTML_MODE_COMPACT,
                        new RichTextImageGetter(this, content), null);
            } else {
                span = Html.fromHtml(newContent, new RichTextImageGetter(this, content), null);
            }
            spannableStringBuilder.append(" ");
            spannableStringBuilder.append(span);
            content.setText(spannableStringBuilder);
        }
    }

    @Override
    protected void onPhotoClick() {
        // Each photo tap toggles the controls. Hiding them also hides the original-image button,
        // while showing them asks onPageShown to decide that button again for the current pager
        // item rather than forcing it visible.
        if (controlsVisible){
            controlsVisible = false;
            controlLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            originActionView.setVisibility(View.GONE);
        }else {
            controlsVisible = true;
            controlLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            onPageShown(viewPager.getCurrentItem());
        }
    }

    /**
     * Creates a new popup on each call, anchored below the more icon and raised 10 pixels. Because
     * it is focusable and outside-touchable, touches outside it dismiss it, and tapping its
     * background also dismisses it. The share and save rows dismiss it before running doShare, or
     * before saving the pager's current item.
     */
    private void showMorePopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuplayout, null);
        morePopup = new PopupWindow(this);
        morePopup.setContentView(contentView);
        morePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setBackgroundDrawable(ContextCompat.getDrawable(this,R.color.photoViewTransparentBg));
        morePopup.setOutsideTouchable(true);
        morePopup.setFocusable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
            }
        });
        contentView.findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
                doShare();
            }
        });
        contentView.findViewById(R.id.saveLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
                saveItem(viewPager.getCurrentItem());
            }
        });

        morePopup.showAsDropDown(moreImg, 0, -10);
    }

    /**
     * ButterKnife routes taps on these five views here. The avatar opens the author's zone page,
     * built from the base URL and userId, and the input bar opens the comments.
     */
    @OnClick({R.id.action_origin, R.id.closeImg, R.id.headImg, R.id.inputLayout, R.id.moreImg})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_origin:
                loadOriginal();
                break;
            case R.id.closeImg:
                onBackPressed();
                break;
            case R.id.headImg:
                IntentUtil.openPage(AppUtils.getBaseUrl(this)+"/zone/my_zone?uid="+userId, "fullscreen", 0);
                break;
            case R.id.inputLayout:
                openComments();
                break;
            case R.id.moreImg:
                showMorePopup();
                break;
        }
    }

    private void openComments() {
        // Requires login. It passes objectId, commentObjType and postUrl to the comment screen.
        if (!AppUtils.checkLogin(this)) return;
        PhotoCommentActivity.start(this, objectId, commentObjType, postUrl);
    }

    @Override
    protected void onPageShown(int position) {
        // Both URL lists are read at the same pager position, so originalUrls must be at least as
        // long as largeUrls.
        String largeUrl = largeUrls.get(position);
        String originalUrl = originalUrls.get(position);
        // Offer the original image only if it differs from the shown one and is not cached yet
        boolean needShowActionOrigin = !TextUtils.isEmpty(originalUrl) && !originalUrl.equals(largeUrl)
                && !FileUtils.getCacheFile(this, originalUrl).exists() && controlsVisible;
        // controlsVisible keeps the button hidden while a photo tap has hidden the controls.
        originActionView.setVisibility(needShowActionOrigin ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onOriginalReady() {
        // Once the original image has loaded, its button is hidden for the rest of this page view.
        originActionView.setVisibility(View.GONE);
    }
}
