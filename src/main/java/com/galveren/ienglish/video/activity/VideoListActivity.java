/*
 * Lists a book's videos by module and sends each tap through a payment check. onCreate reads the
 * book id and module name from the intent, registers the system message receiver and calls reload.
 * reload takes the list from ACache under bookKey or else asks the SDK server, whose callback gets
 * this activity. refreshView then shows the rows or the empty view and scrolls to the module named
 * in the intent. Listeners created here act back on this activity through its package-private
 * fields and methods.
 */
package com.galveren.ienglish.video.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.flippedjxb.activity.DownloadByModuleActivity;
import com.galveren.flippedjxb.dialog.DownloadDialog;
import com.galveren.flippedjxb.dialog.LoadingDialog;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.speech.adapter.LessonRow;
import com.galveren.ienglish.speech.model.TalkLesson;
import com.galveren.ienglish.speech.parser.VideoParser;
import com.galveren.ienglish.video.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The animations ("看动画") of a book, by module. A video of a paid book plays in WatchVideoActivity; an unpaid one
 * opens the buy dialog first.
 */
public class VideoListActivity extends Activity {

    /**
     * Passed with the module to the pay result listener in checkPay; item taps use OPEN_VIDEO.
     */
    enum Action {OPEN_VIDEO, DOWNLOAD, OPEN_UPDATE, OPEN_DOWNLOAD}

    /**
     * urlPrefix comes from the cache entry under the book key plus "_F" in reload; moduleName
     * picks the row to scroll to.
     */
    String bookId, moduleName, urlPrefix;
    Serializable ser;
    ACache urlPrefixMap;
    ArrayList<TalkLesson> mainList = new ArrayList<>();
    BaseAdapter adapter;
    ListView listView;
    TextView emptyView;
    AlertDialog alertDialog;
    LoadingDialog loadingDialog;
    boolean isPaid, checkingPayState;
    /**
     * Set before checkPay, so the tapped row is still known when the pay result comes back.
     */
    int position;
    private VideoListMessageListener receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ienglish_activity_video_list);
        ((TextView) findViewById(R.id.video_list_title)).setText(R.string.ienglish_watch_video);
        bookId = getIntent().getStringExtra("bookID");
        moduleName = getIntent().getStringExtra("moduleName");
        ser = getIntent().getSerializableExtra("ser");
        urlPrefixMap = ACache.get(this);
        loadingDialog = new LoadingDialog(this);
        listView = (ListView) findViewById(R.id.video_list);
        emptyView = (TextView) findViewById(R.id.video_list_empty);
        emptyView.setOnClickListener(new ReloadClickListener(this));
        findViewById(R.id.video_list_back).setOnClickListener(new ExitClickListener(this));
        findViewById(R.id.video_list_title).setOnClickListener(new EmptyClickListenerD(this));
        adapter = new VideoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                position = pos;
                // The module goes as its alias, the same name the row's downloaded check uses.
                checkPay(Action.OPEN_VIDEO, mainList.get(pos).getModuleName());
            }
        });
        receiver = new VideoListMessageListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.galveren.flippedjxb.SYSTEM_MESSAGE"));
        // The receiver is registered before reload, so system messages reach the screen while the
        // list is still loading.
        reload();
    }

    /**
     * Static so WatchVideoActivity reads the same cache entry. Book 12 gives "video_12", and its
     * url prefix is read from "video_12_F".
     */
    static String bookKey(String bookId) {
        return "video_" + bookId;
    }

    String getBookKey(String bookId) {
        return bookKey(bookId);
    }

    /** The videos of the book: the saved list, else the SDK server's. */
    void reload() {
        // A non-empty saved list skips the network; an empty or missing entry falls through to the
        // server request with the loading dialog up.
        String data = urlPrefixMap.getAsString(getBookKey(bookId));
        if (!TextUtils.isEmpty(data)) {
            urlPrefix = urlPrefixMap.getAsString(getBookKey(bookId) + "_F");
            mainList = VideoParser.parseLessons(data);
            refreshView();
            return;
        }
        loadingDialog.show();
        // The book id goes both in the query and in the JSON body.
        SDKClient.getService(SdkApi.class).gom("api/v1/books/videos?id=" + bookId, "{\"bookID\":\"" + bookId + "\"}",
                new VideoListInfoCallback(this));
    }

    void saveData(String data) {
        // Stores only the list text under the book key, which reload reads on the next visit.
        urlPrefixMap.put(getBookKey(bookId), data);
    }

    void refreshView() {
        loadingDialog.dismiss();
        // The adapter redraws from mainList, so mainList must be replaced before this call.
        emptyView.setVisibility(mainList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        for (int i = 0; i < mainList.size(); i++) {
            // Matches the intent's module against either the row's name or its alias and stops at
            // the first match. The selection is posted so it runs after the list lays out the new
            // rows.
            if (!TextUtils.isEmpty(moduleName) && (moduleName.equals(mainList.get(i).getName())
                    || moduleName.equals(mainList.get(i).getModuleName()))) {
                listView.post(new SelectPositionRunnable(this, i));
                break;
            }
        }
    }

    void showError(String msg) {
        loadingDialog.dismiss();
        emptyView.setVisibility(View.VISIBLE);
        // Not cancelable, so only the button closes it, and the empty view stays visible behind
        // it.
        alertDialog = new AlertDialog(this).builder().setMsg(msg).setCancelable(false)
                .setPositiveButton("确定", new DismissClickListener(this));
        alertDialog.show();
    }

    private void checkPay(Action action, String module) {
        // The flag marks a pay check in progress while the loading dialog is up.
        checkingPayState = true;
        loadingDialog.show();
        SDKClient.getService(SdkApi.class).requestSystemData(this, bookId, new PayResultListener(this, action, module));
    }

    void downloadModule(String module) {
        // The dialog title is the module followed by the animation label: module M1 gives "M1看动画".
        DownloadDialog.show(this, bookId, module, module + "看动画", new DownloadCompleteListener(this));
    }

    void openDownloadPage(String action, String title) {
        DownloadByModuleActivity.start(this, bookId, action, title);
    }

    void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    void showPayDialog() {
        alertDialog = new AlertDialog(this).builder().setMsg("购买后可观看全部动画").setCancelable(false)
                .setPositiveButton("购买", new PurchaseClickListener(this))
                .setNegativeButton("取消", new RefreshClickListener(this));
        alertDialog.show();
    }

    /** Closes the dialog on screen; with finish, the list too. */
    void dismissDialog(boolean finish) {
        // Checks isShowing first, so a dialog that is already closed is not dismissed again.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        if (finish) finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so messages stop reaching a destroyed list.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mainList.size();
        }

        @Override
        public Object getItem(int pos) {
            return mainList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            TalkLesson lesson = mainList.get(pos);
            // Asks the SDK on each bind, so a module downloaded in the meantime loses its suffix
            // after the next notifyDataSetChanged.
            boolean downloaded = SDKClient.getService(SdkApi.class).isModuleDownloaded(VideoListActivity.this, bookId, lesson.getModuleName());
            // Downloaded rows get an empty suffix; others get two spaces and the not-downloaded
            // text.
            return LessonRow.bind(VideoListActivity.this, convertView, lesson, downloaded ? "" : "  " + getString(R.string.ienglish_not_downloaded));
        }
    }
}
