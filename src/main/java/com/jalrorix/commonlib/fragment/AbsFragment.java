/*
 * Base for pages hosted in a screen. It builds a vertical layout: a hidden action bar, an optional
 * provider view, and a body that stacks the subclass's content under loading, error and header
 * overlays. After getLoadDelay it shows loading and calls loadData with getPageUrl. Settings live
 * in the fragment's arguments Bundle. From onCreate to onDestroy it listens on EventBus for
 * MessageEvents meant for its view name or for registered broadcasts, and hands them to
 * onNativeMessage, which also receives host results packed as {"command": ...} JSON. Page actions
 * go through handleJsonAction, then handleCommand, then onCommand, which runs a few commands
 * itself and forwards the rest to the attached NativeFragmentCallback.
 */
package com.jalrorix.commonlib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.commonlib.R;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A page of the app, native or web, inside a hosting screen. It keeps what the host gives it (url, view name,
 * flags ...), shows loading and error states, runs the page's commands through the host's
 * {@link NativeFragmentCallback}, and hands the results back to the page as JSON messages
 * ({@link #callbackJson}) that carry a "command" name.
 * <p>
 * A command is a JSON object {"command": name, ...}; an action may also be a plain URL, which opens as a page.
 */
public abstract class AbsFragment extends Fragment {
    /** The page reaches under the status bar. */
    public static final int FLAG_IMMERSIVE = 0x2;
    /** The page is light behind the status bar, so its icons are drawn dark. */
    public static final int FLAG_DARK_STATUS_ICON = 0x8;

    /** Closing and title changes of a page that sits inside another screen. */
    public interface Callback {
        /**
         * The "close" command calls this in preference to the host's onClear whenever a Callback
         * is set.
         */
        void onClose();

        /**
         * Receives every title given to setTitleText while a Callback is set, and the built-in
         * action bar is then left untouched.
         */
        void onTitleChanged(String title);
    }

    /**
     * Adds nothing to Callback, and any implementation can be passed to setFragmentCallback.
     */
    public interface FragmentCallback extends Callback {
    }

    /** Hears the page's media description (what to play, with its cover, title and times). */
    public interface CmdCallback {
        /**
         * Receives the Cmd parsed from a "mediainfo" command, which is the only command that
         * reaches this callback.
         */
        void onCmd(Cmd cmd);
    }

    /**
     * Same contract as CmdCallback. setCmdListener and setCmdCallback fill the same field, so
     * whichever is set last wins.
     */
    public interface CmdListener extends CmdCallback {
    }

    /** Gives a view the host shows above the page. */
    public interface ViewProvider {
        /**
         * Called during onCreateView. The returned view is placed between the action bar and the
         * body, and a null return adds nothing.
         */
        View createView();
    }

    /**
     * Set in onAttach and cleared in onDetach. The delayed first load checks it so that it does
     * nothing once the page is detached.
     */
    protected Context context;
    /**
     * Null when the hosting context is not a BaseActivity.
     */
    protected BaseActivity activity;
    /**
     * The hosting context when it implements NativeFragmentCallback, otherwise null. In that case
     * onCommand runs only its local commands.
     */
    protected NativeFragmentCallback callback;
    protected int lastScrollOffset;

    /**
     * When set, it takes over closing and titles from the host and from the built-in action bar.
     */
    private Callback fragmentCallback;
    private CmdCallback cmdCallback;
    /**
     * Read only in onCreateView, so it must be set before the view is created to have any effect.
     */
    private ViewProvider viewProvider;
    /**
     * messageName values this page accepts from MessageEvents that have no destination. Being a
     * set, a name registered twice is kept once.
     */
    private final Set<String> broadcasts = new HashSet<>();
    /**
     * The object from the last "share_data" command: its "data" object, or the whole command when
     * "data" is not an object.
     */
    private JsonObject shareData;
    private String tipName;

    /**
     * Vertical stack of the action bar, then the optional provider view, then the body, which
     * takes the remaining height.
     */
    private LinearLayout rootView;
    /**
     * Starts hidden. setTitleText or setCustomHeader shows it, and setCustomHeader may move it
     * from rootView into bodyLayout.
     */
    private RelativeLayout actionBar;
    private TextView titleView;
    /** Relative layouts: the pages place their tips over the list and the header by margins and rules. */
    private RelativeLayout bodyLayout;
    /**
     * Added last to bodyLayout in onCreateView, so it draws above the content, loading and error
     * views. It stays hidden until setHeaderEnabled(true).
     */
    private RelativeLayout headerLayout;
    private View contentView;
    /**
     * Loading and error views overlay the content inside bodyLayout. showLoading hides the error
     * view and showErrorView hides loading, so at most one of the two shows at a time.
     */
    private View loadingView;
    private View errorView;
    private boolean customHeader;
    private boolean headerEnabled;

    // ---------------------------------------------------------------- what the host sets

    private Bundle args() {
        // Setters write into the fragment's arguments so their values are saved and restored with
        // the fragment. The Bundle is created on the first write.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    /**
     * Getters never create the Bundle. With no arguments, a string reads as null, an int as 0 and
     * a boolean as false.
     */
    private String arg(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    private int intArg(String key) {
        return getArguments() == null ? 0 : getArguments().getInt(key);
    }

    private boolean boolArg(String key) {
        return getArguments() != null && getArguments().getBoolean(key);
    }

    public void setUrl(String url) {
        args().putString("url", url);
    }

    public String getUrl() {
        return arg("url");
    }

    public void setViewName(String viewName) {
        args().putString("view_name", viewName);
    }

    public String getViewName() {
        // An unset name reads as "". Addressed messages are matched only when their destination is
        // non-empty, so a page without a name receives only broadcasts.
        String viewName = arg("view_name");
        return viewName == null ? "" : viewName;
    }

    public void setParentViewName(String parentViewName) {
        args().putString("parent_view_name", parentViewName);
    }

    public String getParentViewName() {
        return arg("parent_view_name");
    }

    public void setReferer(String referer) {
        args().putString("referer", referer);
    }

    public String getReferer() {
        return arg("referer");
    }

    /**
     * Replaces every flag at once, so combine values with |. For example, FLAG_IMMERSIVE |
     * FLAG_DARK_STATUS_ICON gives 0xA.
     */
    public void setFlags(int flags) {
        args().putInt("flags", flags);
    }

    public int getFlags() {
        return intArg("flags");
    }

    /** Whether the page reloads when it comes back after its data has expired or the user pulls it. */
    public void setRefreshable(boolean refreshable) {
        args().putBoolean("refreshable", refreshable);
    }

    public boolean isRefreshable() {
        return boolArg("refreshable");
    }

    /** A tab of the main screen. */
    public void setMainTab(boolean mainTab) {
        args().putBoolean("main_tab", mainTab);
    }

    public boolean isMainTab() {
        // Main tabs never show the built-in title; see setTitleText.
        return boolArg("main_tab");
    }

    /** Milliseconds to wait before the first load, so that tabs do not all load at the start. */
    public void setLoadDelay(int loadDelay) {
        args().putInt("load_delay", loadDelay);
    }

    public int getLoadDelay() {
        // Unset reads as 0, which still posts the first load but without waiting.
        return intArg("load_delay");
    }

    /** Whether the page may be captured as a picture for sharing. */
    public void setNeedCapture(boolean needCapture) {
        args().putBoolean("need_capture", needCapture);
    }

    public boolean isNeedCapture() {
        return boolArg("need_capture");
    }

    /** The kind of page: 2 is a page laid over another view (transparent, no title). */
    public void setType(int type) {
        args().putInt("type", type);
    }

    public int getType() {
        return intArg("type");
    }

    /**
     * setWebViewType, setTitleMode and setPageMode all write the same "type" value, so the last
     * call of any of them wins.
     */
    public void setWebViewType(int type) {
        setType(type);
    }

    public void setTitleMode(int mode) {
        setType(mode);
    }

    public void setPageMode(int mode) {
        setType(mode);
    }

    public boolean isDarkStatusIcon() {
        // Example: flags 0xA & 0x8 is 0x8, so this returns true; flags 0x2 & 0x8 is 0, so it
        // returns false.
        return (getFlags() & FLAG_DARK_STATUS_ICON) != 0;
    }

    public void setFragmentCallback(Callback callback) {
        this.fragmentCallback = callback;
    }

    public void setCmdCallback(CmdCallback callback) {
        this.cmdCallback = callback;
    }

    public void setCmdListener(CmdListener listener) {
        this.cmdCallback = listener;
    }

    public void setViewProvider(ViewProvider provider) {
        this.viewProvider = provider;
    }

    /** The subclass draws its own header in the action bar, so the plain title is not shown. */
    protected void setCustomHeader(boolean customHeader) {
        // Before onCreateView only the flag is stored and the bar is not moved. createView, called
        // at the end of onCreateView, is the first point where both the bar and the body exist.
        this.customHeader = customHeader;
        if (actionBar != null) {
            // The parent check makes a repeated call skip the move. bodyLayout must exist because
            // it is what receives the bar.
            if (customHeader && actionBar.getParent() == rootView && bodyLayout != null) {
                // the subclass's header lies over the content, which leaves room for it (and its panels cover it)
                rootView.removeView(actionBar);
                // Added after the views already in bodyLayout, so the bar draws over them and
                // fills the whole body.
                bodyLayout.addView(actionBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Turning customHeader off keeps the bar's current visibility instead of hiding it,
            // and the title view stays gone.
            actionBar.setVisibility(customHeader ? View.VISIBLE : actionBar.getVisibility());
            if (customHeader && titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /** The subclass has put a header over the top of the content. */
    protected void setHeaderEnabled(boolean headerEnabled) {
        // Before onCreateView only the field changes; headerLayout is always created hidden.
        this.headerEnabled = headerEnabled;
        if (headerLayout != null) {
            headerLayout.setVisibility(headerEnabled ? View.VISIBLE : View.GONE);
        }
    }

    // ---------------------------------------------------------------- life cycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both casts are guarded by instanceof, so any context can host the page; a missing type
        // just leaves the field null.
        this.activity = context instanceof BaseActivity ? (BaseActivity) context : null;
        this.callback = context instanceof NativeFragmentCallback ? (NativeFragmentCallback) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a pending delayed load or a late command does not reach a host the page
        // has left.
        context = null;
        activity = null;
        callback = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering a subscriber twice is an error in EventBus, so the check guards against it.
        // Registration lasts until onDestroy, so messages also arrive while the page is hidden or
        // its view is gone.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the bus would keep the destroyed
        // fragment and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are built in code around the subclass's content, using the inflater's context so
        // the host theme applies.
        Context ctx = inflater.getContext();
        rootView = new LinearLayout(ctx);
        rootView.setOrientation(LinearLayout.VERTICAL);
        actionBar = new RelativeLayout(ctx);
        titleView = new TextView(ctx);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF333333);
        // Converts 12dp to pixels; for example, density 3.0 gives 36 px of padding on each side.
        int padding = Math.round(12 * ctx.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        actionBar.addView(titleView, titleParams);
        actionBar.setVisibility(View.GONE);
        rootView.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewProvider != null) {
            View top = viewProvider.createView();
            if (top != null) {
                rootView.addView(top);
            }
        }
        bodyLayout = new RelativeLayout(ctx);
        // Height 0 with weight 1 makes the body take whatever height the action bar and provider
        // view leave.
        rootView.addView(bodyLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // The base class adds the returned view to bodyLayout itself. createContentView must
        // therefore return a view that has no parent yet, or addView throws.
        contentView = createContentView(inflater, bodyLayout);
        bodyLayout.addView(contentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated without attaching and then added, so the layout's own params apply. The order
        // of the addView calls sets the drawing order: content, loading, error, header.
        loadingView = inflater.inflate(R.layout.common_loading_view, bodyLayout, false);
        loadingView.setVisibility(View.GONE);
        bodyLayout.addView(loadingView);
        errorView = inflater.inflate(R.layout.common_error_view, bodyLayout, false);
        errorView.setVisibility(View.GONE);
        // Retry goes through refresh, which hides the error view, shows loading again and reloads.
        errorView.findViewById(R.id.freshBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true);
            }
        });
        bodyLayout.addView(errorView);
        headerLayout = new RelativeLayout(ctx);
        headerLayout.setVisibility(View.GONE);
        bodyLayout.addView(headerLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Subclass hooks run after every base view exists, so createView may call setCustomHeader
        // and initHeader may fill headerLayout.
        createView(actionBar);
        initHeader(headerLayout);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hooks run in this order once the view exists. onLayoutReady receives bodyLayout so
        // subclasses can add their own overlays to the body.
        initView();
        initListeners();
        initTouchListener();
        onLayoutReady(bodyLayout);
        // The first load is posted on the view with getLoadDelay milliseconds of delay; 0 still
        // posts it, so it runs after the current work on the main thread. The context check skips
        // it if the page was detached in the meantime.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    showLoading();
                    loadData(getPageUrl());
                }
            }
        }, getLoadDelay());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The change is computed before super updates the hint. onUserVisibleChanged fires only on
        // a real change and only while resumed, so a hint set before the page resumes is not
        // reported.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && isResumed()) {
            onUserVisibleChanged(isVisibleToUser);
        }
    }

    public void onUserVisibleChanged(boolean visible) {
    }

    /**
     * True only when the page is resumed, visible to the user in a pager, and not hidden by a
     * fragment transaction.
     */
    public boolean isPageVisible() {
        return isResumed() && getUserVisibleHint() && !isHidden();
    }

    // ---------------------------------------------------------------- what a page is made of

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /** Loads the page at the given address. */
    protected abstract void loadData(String url);

    protected void initView() {
    }

    protected void initListeners() {
    }

    protected void initTouchListener() {
    }

    /** Lets the subclass put its own views in the action bar (a RelativeLayout). */
    protected void createView(ViewGroup actionBar) {
    }

    /** Lets the subclass put a header over the top of the content. */
    protected void initHeader(ViewGroup layout) {
    }

    protected void onLayoutReady(ViewGroup container) {
    }

    public View getContentView() {
        return contentView;
    }

    /** The address set by the host. */
    protected String getBaseUrl() {
        return getUrl();
    }

    /** The address that is requested: the base address, which subclasses may extend. */
    protected String getRequestUrl() {
        return getBaseUrl();
    }

    /**
     * Every load uses getPageUrl, which calls getRequestUrl, which calls getBaseUrl, which reads
     * getUrl. Overriding any step changes what loadData receives.
     */
    protected String getPageUrl() {
        return getRequestUrl();
    }

    public String getPageName() {
        // Example: with no view name set, a subclass named LessonFragment reports
        // "LessonFragment".
        return TextUtils.isEmpty(getViewName()) ? getClass().getSimpleName() : getViewName();
    }

    /** Loads the page again. */
    public void refresh(boolean refresh) {
        // The flag is not read here: every call shows loading and reloads getPageUrl. Subclasses
        // may override to use it.
        showLoading();
        loadData(getPageUrl());
    }

    /** The host asks the page to show another address, or to load its own again. */
    public void updateView(String viewName, String url) {
        // An empty or null url keeps the current address, so the page reloads what it already has.
        if (!TextUtils.isEmpty(url)) {
            setUrl(url);
        }
        refresh(true);
    }

    public void loadPage(boolean refresh) {
        refresh(refresh);
    }

    public void loadUrl(String url) {
        // Unlike updateView, an empty or null url is stored too, replacing the current address.
        setUrl(url);
        refresh(true);
    }

    /** Tells the page that the user has signed in or out. */
    public void onStatusChanged(boolean refresh, String type) {
        // Reloads only when asked. Subclasses can override to react to the type of change.
        if (refresh) {
            refresh(true);
        }
    }

    public void showLoading() {
        // loadingView and errorView are created together in onCreateView, so a non-null
        // loadingView means errorView exists too. Before the view exists this does nothing.
        if (loadingView != null) {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showErrorView(String message) {
        if (errorView != null) {
            // Hiding loading first leaves only the error over the content, with the message shown
            // in the layout's networkErrText.
            hideLoading();
            ((TextView) errorView.findViewById(R.id.networkErrText)).setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /** The page's title: in the action bar, or told to the screen that holds the page. */
    public void setTitleText(String title) {
        // A holding screen's Callback takes precedence. Otherwise the built-in bar shows the title
        // only for a page without a custom header that is neither a main tab nor type 2; in those
        // cases the title goes nowhere.
        if (fragmentCallback != null) {
            fragmentCallback.onTitleChanged(title);
        } else if (!customHeader && !isMainTab() && getType() != 2 && titleView != null) {
            titleView.setText(title);
            // Showing a title also reveals the bar, which starts hidden.
            actionBar.setVisibility(View.VISIBLE);
        }
    }

    /** What the page offers to share (its "wxshare" data). */
    protected void setShareData(JsonObject shareData) {
        this.shareData = shareData;
    }

    public JsonObject getShareData() {
        return shareData;
    }

    protected void initMenu(String type) {
    }

    protected boolean onMenuClick(Cmd.Menu item) {
        return false;
    }

    /** The page listens to these broadcast messages besides the ones sent to its view name. */
    protected void registerBroadcasts(String[] actions) {
        // A null array and empty names are ignored. Names only accumulate, since nothing here
        // removes them.
        if (actions != null) {
            for (String action : actions) {
                if (!TextUtils.isEmpty(action)) {
                    broadcasts.add(action);
                }
            }
        }
    }

    /** The list moved: its scroll offset, and the height of the header over it. */
    protected void onScrollOffsetChanged(int offset, int headerHeight) {
    }

    /** A native page's grouped row chose a group. */
    public void onGroupSelected(String group, int type) {
    }

    /** The app came back to the front. */
    public void onAppForeground() {
        // Reloads only a refreshable page that is resumed, visible to the user and not hidden.
        if (isRefreshable() && isPageVisible()) {
            refresh(true);
        }
    }

    // ---------------------------------------------------------------- messages

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Delivered on the main thread, so onNativeMessage may touch views. A message with a
        // destination reaches only the page with that view name; one without a destination reaches
        // every page that registered its messageName. For example, destViewName "" with
        // messageName "chat" reaches the pages that registered "chat". Empty message bodies are
        // dropped.
        boolean forMe = !TextUtils.isEmpty(event.destViewName)
                ? event.destViewName.equals(getViewName())
                : !TextUtils.isEmpty(event.messageName) && broadcasts.contains(event.messageName);
        if (forMe && !TextUtils.isEmpty(event.message)) {
            onNativeMessage(event.message);
        }
    }

    /** A message for the page (JSON with a "command"). */
    protected void onNativeMessage(String message) {
    }

    /** Hands a result to the page. */
    public void callbackJson(String json) {
        // Host results take the same path as bus messages, so one onNativeMessage override handles
        // both.
        onNativeMessage(json);
    }

    /**
     * Builds {"command": command, key: value, ...} from alternating keys and values, and the
     * LinkedHashMap keeps that order in the JSON. Example: callback("share_result", "success",
     * true, "message", "ok") gives {"command":"share_result","success":true,"message":"ok"}. Each
     * key must be a String for the cast to succeed, and a trailing key without a value is dropped
     * by the loop bound. With Gson's default settings, null values are left out together with
     * their keys.
     */
    private void callback(String command, Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("command", command);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        callbackJson(new Gson().toJson(map));
    }

    public void onPayResult(String payType, String retcode, String retmsg, String returnUrl) {
        callback("pay_result", "paytype", payType, "retcode", retcode, "retmsg", retmsg, "return_url", returnUrl);
        // The page is told the result first. Then, only on success code "0" with a non-empty
        // return address, that address is run through handleJsonAction.
        if ("0".equals(retcode) && !TextUtils.isEmpty(returnUrl)) {
            openUrl(returnUrl);
        }
    }

    public void onWxAuthResult(String respcode) {
        callback("wxauth_result", "respcode", respcode);
    }

    public void onScanResult(String result, String type) {
        callback("scan_result", "result", result, "type", type);
    }

    public void onUserInfo(String userId, String nickName, String headImage, String phone, String imUser) {
        callback("userinfo_result", "userid", userId, "nickname", nickName, "headimg", headImage, "phone", phone, "im_user", imUser);
    }

    public void onShareResult(boolean success, String message) {
        callback("share_result", "success", success, "message", message);
    }

    public void onVideoResult(String url, String extra, String data, boolean completed) {
        callback("video_result", "url", url, "extra", extra, "data", data, "completed", completed);
    }

    public void onImageUploaded(String fileId, String imgUrl, String objectKey, String localPath, String imgName,
                                String origin, String classic, String large, String thumb) {
        callback("upload_image_result", "fileid", fileId, "imgurl", imgUrl, "objectkey", objectKey,
                "localpath", localPath, "imgname", imgName, "origin", origin, "classic", classic,
                "large", large, "thumb", thumb);
    }

    public void onImageSubmitted(String fileId, String imgUrl, String localPath, String origSize, String classicSize,
                                 String largeSize, String thumbSize, String serverId) {
        callback("submit_image_result", "fileid", fileId, "imgurl", imgUrl, "localpath", localPath,
                "origin", origSize, "classic", classicSize, "large", largeSize, "thumb", thumbSize,
                "serverid", serverId);
    }

    public void onUploadResult(boolean success, String message) {
        callback("upload_result", "success", success, "message", message);
    }

    public void onAudioUploaded(boolean success, String sessionId) {
        callback("upload_audio_result", "success", success, "sessionid", sessionId);
    }

    public void onAppDownloadProgress(String packageName, String downloadUrl, int progress) {
        // progress is sent as a JSON number, not as text.
        callback("app_download_progress", "package", packageName, "url", downloadUrl, "progress", progress);
    }

    /** Where the installer of an app that a page offers is downloaded. */
    public File getAppFile(String packageName) {
        // Creates the apk directory under the app's data directory if it is missing. For example,
        // package "a.b" gives apk/a.b.apk there. It reads context, which is null outside attach
        // and detach.
        File dir = new File(FileUtils.getDataDir(context), "apk");
        dir.mkdirs();
        return new File(dir, packageName + ".apk");
    }

    public void onEngineInit(boolean success) {
        callback("engine_init", "success", success);
    }

    public void onEngineVolume(int volume) {
        callback("engine_volume", "volume", volume);
    }

    public void onEvalResult(EvalResult result) {
        // Gson serializes the EvalResult fields as a nested object under "result".
        callback("eval_result", "result", result);
    }

    public void onEvalCanceled(EvalResult result) {
        callback("eval_canceled", "result", result);
    }

    /** The state of a media or download address: play, pause, stop, playerror, downloadfinish ... */
    public void notifyUrlState(String url, String state) {
        callback("url_state", "url", url, "state", state);
    }

    public void onAudioProgress(long position, String url) {
        callback("audio_progress", "url", url, "position", position);
    }

    /** Asks the page to play the audio before (next false) or after (next true) the one at index. */
    public void switchAudio(int index, boolean next) {
        callback("switch_audio", "index", index, "next", next);
    }

    public void setTipName(String tipName) {
        this.tipName = tipName;
    }

    /** The title of the audio the page plays, shown on the lock screen and in the notification. */
    public String getAudioTitle() {
        // Returns what setTipName stored, or null if it was never called.
        return tipName;
    }

    public void onReply(JsonObject reply, String content) {
        callback("reply_result", "reply_msg", reply, "content", content);
    }

    // ---------------------------------------------------------------- actions and commands

    /** Runs an action: a command object, or a URL (plain or as a JSON string) that opens as a page. */
    public void handleJsonAction(String action) {
        // Empty input does nothing. Text that fails to parse opens as a URL, an object runs as a
        // command, and a primitive (a string, number or boolean) opens as its text. A JSON array
        // or null does nothing.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        JsonElement element;
        try {
            element = new JsonParser().parse(action);
        } catch (Exception notJson) {
            IntentUtil.openUrl(action);
            return;
        }
        if (element.isJsonObject()) {
            handleCommand(element.getAsJsonObject());
        } else if (element.isJsonPrimitive()) {
            IntentUtil.openUrl(element.getAsString());
        }
    }

    /**
     * handleAction, performAction, handleJsonClick and openUrl all pass their argument to
     * handleJsonAction unchanged.
     */
    public void handleAction(String action) {
        handleJsonAction(action);
    }

    public void performAction(String action) {
        handleJsonAction(action);
    }

    public void handleJsonClick(String action) {
        handleJsonAction(action);
    }

    public void openUrl(String urlOrAction) {
        handleJsonAction(urlOrAction);
    }

    /**
     * Runs one command of the page. An object without a command but with a url opens that url.
     */
    public void handleCommand(JsonObject json) {
        // A missing command reads as "". Without a command, only a "url" key does anything, and
        // view_name goes along when present, otherwise null.
        String command = json.has("command") ? json.get("command").getAsString() : "";
        if (TextUtils.isEmpty(command)) {
            if (json.has("url")) {
                IntentUtil.openUrl(json.get("url").getAsString(), str(json, "view_name"));
            }
            return;
        }
        // The whole object is also mapped onto Cmd by Gson, so handlers get both the typed fields
        // and the raw JSON. onUnknownCommand runs only when onCommand returns false.
        if (!onCommand(command, json, new Gson().fromJson(json, Cmd.class))) {
            onUnknownCommand(command, json);
        }
    }

    protected void onUnknownCommand(String command, JsonObject json) {
    }

    /**
     * Returns null for a missing or JSON-null key, the text of a primitive (for example the number
     * 12 gives "12"), and the JSON text of an object or array.
     */
    private static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Falls back to the whole command when the key is missing or not an object. For example,
     * {"command":"share_data","title":"x"} is stored as share data in its entirety.
     */
    private static JsonObject obj(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : json;
    }

    /**
     * The commands a page may send, with the host call each one makes. Returns false for a command nobody
     * handles.
     */
    protected boolean onCommand(String command, JsonObject json, Cmd cmd) {
        // These commands need no host. Each returns true even when nothing happens, as with
        // "mediainfo" when no CmdCallback is set.
        switch (command) {
            case "close":
                if (fragmentCallback != null) {
                    fragmentCallback.onClose();
                } else if (callback != null) {
                    callback.onClear();
                }
                return true;
            case "settitle":
                setTitleText(str(json, "title"));
                return true;
            case "broadcast_register":
                // Only an array registers, for example
                // {"command":"broadcast_register","names":["chat","evaluationend"]}. Any other
                // shape is ignored but still counts as handled.
                JsonElement names = json.get("names");
                if (names != null && names.isJsonArray()) {
                    String[] actions = new Gson().fromJson(names, String[].class);
                    registerBroadcasts(actions);
                }
                return true;
            case "mediainfo":
                if (cmdCallback != null) {
                    cmdCallback.onCmd(cmd);
                }
                return true;
            case "openurl":
                IntentUtil.openUrl(str(json, "url"), str(json, "view_name"));
                return true;
            case "share_data":
                setShareData(obj(json, "data"));
                return true;
            default:
                break;
        }
        // Every remaining command needs a NativeFragmentCallback; without one they are all
        // reported as unknown.
        if (callback == null) {
            return false;
        }
        NativeFragmentCallback host = callback;
        // Each case forwards to one host method with the raw JSON, the parsed Cmd, fields picked
        // with str or obj, or this page.
        switch (command) {
            // pages, tabs and screens
            case "openweb":
                host.handleCmdWithArgs(cmd, str(json, "native_title"), str(json, "native_json"));
                break;
            case "showtab":
                host.openFragmentWithUrl(this, str(json, "view_name"));
                break;
            case "jumplanmu":
                host.handleJsonAction(json);
                break;
            case "openbrowser":
                host.openBrowser(str(json, "url"));
                break;
            case "appaction":
                host.restoreCmd(cmd);
                break;
            case "opensettings":
                host.onLoadMore();
                break;
            case "tab_badges":
                host.updateJsonState(json);
                break;
            case "checkupdate":
                host.onPause2();
                break;
            case "openofflinecache":
                host.onReset();
                break;
            case "opendetection":
                host.openDetection();
                break;
            case "openmyworks":
                host.openMyWorks();
                break;
            case "edittools":
                host.submitJson(json);
                break;
            case "showphotos":
                host.showPhotos(cmd);
                break;
            case "playvideo":
                host.playVideo(this, json);
                break;
            case "evaluation":
                host.onPayCmd(cmd);
                break;
            case "chinesetest":
                host.onShareCmd(cmd);
                break;
            // games and online classes
            case "openlevelcard":
                host.recordEventWithExtra(str(json, "name"), str(json, "vocab_id"), str(json, "url"));
                break;
            case "openpkroom":
                host.dispatchEvent(str(json, "name"), str(json, "vocab_id"), str(json, "url"));
                break;
            case "opengame":
                host.showMessageWithArgs(str(json, "name"), str(json, "url"), str(json, "checkUrl"));
                break;
            case "openclass":
                host.parseJsonAction(json);
                break;
            case "reviewclass":
                host.onJsonLoaded(obj(json, "data"));
                break;
            case "verifyexercise":
                host.restoreJson(json);
                break;
            case "exercisereview":
                host.saveJson(json);
                break;
            // sign-in, payment and account
            case "wxauth":
                host.updateFragmentCmd(this, cmd);
                break;
            case "wxpay":
                host.startFragmentCmd(this, cmd);
                break;
            case "alipay":
                host.stopFragmentCmd(this, cmd);
                break;
            case "payresult":
                host.notifyPayResult(cmd);
                break;
            case "loginstatus":
                host.showJsonDialog(json);
                break;
            case "getuserinfo":
                host.fetchUserInfo(this);
                break;
            case "imlogin":
                host.onLogin();
                break;
            case "delim":
                host.updateText(str(json, "id"));
                break;
            case "signin":
                host.onDestroyed();
                break;
            case "sign":
                host.saveJsonData(json);
                break;
            case "geyan_vertify":
                host.verifyPhone(this, cmd);
                break;
            case "geyan_start":
                host.startVerifyCmd(this, cmd);
                break;
            case "reportdevice":
                host.showFragment(this);
                break;
            // push and notifications
            case "setpushtags":
                host.dispatchCmd(cmd);
                break;
            case "registerpush":
                host.onShareDone();
                break;
            case "shownotifyimage":
                host.cancelCmd(cmd);
                break;
            case "cancelnotification":
                host.setDataCmd(cmd);
                break;
            case "syncconfig":
                host.syncConfig();
                break;
            case "refreshservice":
                host.refreshService();
                break;
            // queries answered at once
            case "query_csmsg":
                // The host's string goes to onNativeMessage unchanged, unlike the keyed results
                // that callback builds.
                callbackJson(host.getCategory());
                break;
            case "get_grp_unread":
                callbackJson(host.resolveUrl(str(json, "group_id")));
                break;
            case "query_focus":
                String focus = host.onQueryCsMsg();
                // The host's text is parsed and nested as JSON under "data", so it must parse as
                // JSON. A null focus sends only {"command":"query_focus"}, because the null value
                // is left out.
                callback("query_focus", "data", focus == null ? null : new JsonParser().parse(focus));
                break;
            case "getapptag":
                callback("getapptag", "tag", host.getTag());
                break;
            case "getbooklist":
                callbackJson(host.getUrl());
                break;
            case "check_downloadresoure":
                callbackJson(host.buildCmdKey(cmd));
                break;
            // scanning, images and sharing
            case "scan":
                host.startScanner(this);
                break;
            case "pickimages":
                host.pickImages(this, cmd);
                break;
            case "submitimages":
                host.restoreFragmentCmd(this, cmd);
                break;
            case "uploadimages":
                host.uploadImagesCmd(cmd);
                break;
            case "share":
                host.shareFragment(this, str(json, "type"), obj(json, "data"));
                break;
            case "screenshotshare":
                // Only web pages have a WebView to capture. On other pages the command does
                // nothing but still returns true.
                if (this instanceof AbsWebViewFragment) {
                    host.bindViewData(((AbsWebViewFragment) this).getWebView(), json);
                }
                break;
            case "reply":
                host.closeFragmentWithJson(this, json);
                break;
            case "upload":
                host.onFragmentCmd(this, cmd);
                break;
            // books, apps and downloads
            case "downloadbook":
                host.handleBookId(str(json, "bookid"));
                break;
            case "updatebooks":
                // The "books" array becomes a list of string maps. A missing "books" gives null,
                // and then nothing is sent to the host.
                List<HashMap<String, String>> books = new Gson().fromJson(json.get("books"),
                        new TypeToken<List<HashMap<String, String>>>() {
                        }.getType());
                if (books != null) {
                    host.updateBooks(books);
                }
                break;
            case "installapp":
                host.handleCmd(cmd);
                break;
            case "downloadapp":
                host.openFragmentWithCmd(this, cmd);
                break;
            case "canceldownload":
                host.closeFragmentWithCmd(this, cmd);
                break;
            case "downloadresource":
                host.downloadFragmentCmd(this, cmd);
                break;
            case "cacheresource":
                host.showCmd(cmd);
                break;
            // audio, recording and evaluation
            case "playaudio":
                // with a content type the audio is a work's: recording or creating it
                if (TextUtils.isEmpty(cmd.content_type)) {
                    host.startCmd(cmd);
                } else {
                    host.hideCmd(cmd);
                }
                break;
            case "controlaudio":
                host.stopCmd(cmd);
                break;
            case "playsound":
                host.onCmd(cmd);
                break;
            case "openaudio":
                host.saveFragmentCmd(this, cmd);
                break;
            case "audiostatus":
                host.pauseCmd(cmd);
                break;
            case "startrecord":
                // Whatever the host returns for the recording is passed straight back to the page.
                callbackJson(host.buildCmdUrl(this, cmd));
                break;
            case "stoprecord":
                host.onSubmit();
                break;
            case "uploadaudio":
                host.pauseFragmentCmd(this, cmd);
                break;
            case "initengine":
                host.playFragmentCmd(this, cmd);
                break;
            case "startengine":
                host.recordEvent(str(json, "content"), str(json, "type"));
                break;
            case "stopengine":
                host.onExit();
                break;
            case "cancelengine":
                host.onRetry();
                break;
            default:
                // Commands not listed here return false, which sends them on to onUnknownCommand.
                return false;
        }
        // Reached by every forwarded case, since each one ends in break.
        return true;
    }
}
