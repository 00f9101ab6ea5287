/*
 * Lists a book's role-talk lessons, read from the cache under "voice_" plus the book id or, when
 * that is absent, requested from the SDK server with VideoListLoadCallback handling the reply. On
 * a paid book, a tap opens the lesson's role choices if its module is downloaded and shows the
 * download dialog otherwise; an unpaid book first goes through checkPay, whose answer
 * VideoListSystemMessageListener receives along with the action and module.
 * RoleTalkChoicesActivity reads the same cache key, and the cached url prefix is set on FileUtils
 * for remote caption paths.
 */
package com.galveren.ienglish.speech.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.adapter.LessonRow;
import com.galveren.ienglish.speech.model.TalkLesson;
import com.galveren.ienglish.speech.parser.FileUtils;
import com.galveren.ienglish.speech.parser.VideoParser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The role-talk ("扮角色") videos of a book, by module. A video of a paid book opens its role choices once its
 * module is downloaded; otherwise the download dialog, or the buy dialog, comes first.
 */
public class VideoListActivity extends Activity {

    /**
     * What follows a pay check; the item click passes OPEN_VIDEO.
     */
    enum VideoListAction {OPEN_UPDATE, OPEN_DOWNLOAD, DOWNLOAD, OPEN_VIDEO}

    String bookId, moduleName, voiceName, urlPrefix;
    Serializable ser;
    ACache cache;
    ArrayList<TalkLesson> lessons = new ArrayList<>();
    BaseAdapter adapter;
    ListView listView;
    TextView emptyView;
    AlertDialog alertDialog;
    LoadingDialog loadingDialog;
    boolean paid, checkingPay;
    int currentPosition;
    private VideoListReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ienglish_activity_video_list);
        bookId = getIntent().getStringExtra("bookID");
        moduleName = getIntent().getStringExtra("moduleName");
        voiceName = getIntent().getStringExtra("voiceName");
        ser = getIntent().getSerializableExtra("ser");
        cache = ACache.get(this);
        loadingDialog = new LoadingDialog(this);
        listView = (ListView) findViewById(R.id.video_list);
        emptyView = (TextView) findViewById(R.id.video_list_empty);
        emptyView.setOnClickListener(new VideoListRefreshClickListener(this));
        findViewById(R.id.video_list_back).setOnClickListener(new VideoListExitClickListener(this));
        findViewById(R.id.video_list_title).setOnClickListener(new VideoListNoOpClickListener1(this));
        adapter = new LessonAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the paid branch, so it is set on both paths, including the pay
                // check that answers later.
                currentPosition = position;
                if (paid) {
                    TalkLesson lesson = lessons.get(position);
                    // The download state is checked for the lesson's module on every tap, so a
                    // module downloaded in the meantime opens directly.
                    if (SDKClient.getService(SdkApi.class).isModuleDownloaded(VideoListActivity.this, bookId, lesson.getModuleName())) {
                        openVideo(position);
                    } else {
                        showDownloadDialog(lesson.getModuleName(), position);
                    }
                } else {
                    checkPay(VideoListAction.OPEN_VIDEO, null);
                }
            }
        });
        receiver = new VideoListReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.galveren.flippedjxb.SYSTEM_MESSAGE"));
        loadLessons();
    }

    String getBookKey(String bookId) {
        return bookKey(bookId);
    }

    /**
     * Static so that RoleTalkChoicesActivity reads the same key. Example: book "42" gives
     * "voice_42", and the url prefix is read from "voice_42_C".
     */
    static String bookKey(String bookId) {
        return "voice_" + bookId;
    }

    /** The lessons of the book: the saved list, else the SDK server's. */
    void loadLessons() {
        String data = cache.getAsString(getBookKey(bookId));
        if (!TextUtils.isEmpty(data)) {
            // The prefix is set on FileUtils so that resourcePath's remote fallback builds on it.
            urlPrefix = cache.getAsString(getBookKey(bookId) + "_C");
            FileUtils.setBaseUrl(urlPrefix);
            lessons = VideoParser.parseLessons(data);
            showLessons();
            return;
        }
        // The loading dialog stays up until showLessons or showLoadError dismisses it.
        loadingDialog.show();
        SDKClient.getService(SdkApi.class).gom("api/v1/books/videos?id=" + bookId, "{\"bookID\":\"" + bookId + "\"}",
                new VideoListLoadCallback(this));
    }

    /**
     * Stores the raw lesson data under the key that loadLessons and RoleTalkChoicesActivity read.
     */
    void saveLessonData(String data) {
        cache.put(getBookKey(bookId), data);
    }

    void showLessons() {
        loadingDialog.dismiss();
        emptyView.setVisibility(lessons.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        // Scrolls to the first lesson whose name or module name equals the moduleName extra; an
        // empty extra skips the search.
        for (int i = 0; i < lessons.size(); i++) {
            if (!TextUtils.isEmpty(moduleName) && (moduleName.equals(lessons.get(i).getName())
                    || moduleName.equals(lessons.get(i).getModuleName()))) {
                listView.setSelection(i);
                break;
            }
        }
    }

    void showLoadError(String msg) {
        loadingDialog.dismiss();
        emptyView.setVisibility(View.VISIBLE);
        // The dialog cannot be cancelled; "重试" reloads through the refresh listener.
        alertDialog = new AlertDialog(this).builder().setMsg(msg).setCancelable(false)
                .setPositiveButton("重试", new VideoListRefreshClickListener(this))
                .setNegativeButton("返回", new VideoListDismissClickListener1(this));
        alertDialog.show();
    }

    private void checkPay(VideoListAction action, String module) {
        // The loading dialog appears before the request; the listener receives the action and
        // module, which is null for a tap.
        checkingPay = true;
        loadingDialog.show();
        SDKClient.getService(SdkApi.class).requestSystemData(this, bookId, new VideoListSystemMessageListener(this, action, module));
    }

    /** Opens the role choices of the lesson at index. */
    void openVideo(int index) {
        // Passes the lesson's module and video file, which RoleTalkChoicesActivity matches against
        // the cached list to find the lesson again.
        TalkLesson lesson = lessons.get(index);
        Intent intent = new Intent(this, RoleTalkChoicesActivity.class);
        intent.putExtra("bookID", bookId);
        intent.putExtra("moduleName", lesson.getModuleName());
        intent.putExtra("voiceName", lesson.getVideoFile());
        intent.putExtra("lessons", lessons);
        intent.putExtra("lessonIndex", index);
        intent.putExtra("ser", ser);
        startActivity(intent);
    }

    void showDownloadDialog(String module, int index) {
        // The success listener carries the row index; downloadModule below uses the refresh
        // listener instead.
        DownloadDialog.show(this, bookId, module, module + "扮角色", new VideoListDownloadSuccessListener(this, index));
    }

    void downloadModule(String module) {
        DownloadDialog.show(this, bookId, module, module + "扮角色", new VideoListDownloadRefreshListener(this));
    }

    void openDownloadPage(String action, String title) {
        DownloadByModuleActivity.start(this, bookId, action, title);
    }

    void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    void showBuyDialog() {
        // The buy button passes the moduleName extra, not the tapped lesson's module, to the SDK's
        // zf.
        alertDialog = new AlertDialog(this).builder().setMsg("购买后可学习全部扮角色内容").setCancelable(false)
                .setPositiveButton("购买", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // VideoListStartClickListener also closes the role talk, which is not in this build.
                        SDKClient.getService(SdkApi.class).zf(VideoListActivity.this, bookId, moduleName);
                        // Finishes the role choices page if one is open, then closePage(true)
                        // dismisses this dialog and closes the list.
                        if (RoleTalkChoicesActivity.instance != null) RoleTalkChoicesActivity.instance.finish();
                        closePage(true);
                    }
                })
                .setNegativeButton("取消", new VideoListDismissClickListener2(this));
        alertDialog.show();
    }

    void closePage(boolean dismiss) {
        // A showing dialog is dismissed only when dismiss is true; the page finishes either way.
        if (dismiss && alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private class LessonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lessons.size();
        }

        @Override
        public Object getItem(int position) {
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever the list reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // LessonRow binds each row and gets an empty string as its last argument.
            return LessonRow.bind(VideoListActivity.this, convertView, lessons.get(position), "");
        }
    }
}
