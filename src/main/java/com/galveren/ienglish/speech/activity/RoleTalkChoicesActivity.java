/*
 * Finds one role-talk lesson in the book's cached lesson list and loads that lesson's captions
 * into a TalkList on a background thread, then sends message 0 to its handler. The lesson list
 * comes from the cache entry that VideoListActivity fills; when nothing matches, the page shows a
 * toast and finishes. Captions are read from the downloaded module folder when one exists, else
 * fetched from FileUtils' base url, and the SDK decrypts them before dom4j parses them. Entering
 * hands the lessons, the lesson index and the chosen role to RoleTalkActivity.
 */
package com.galveren.ienglish.speech.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galveren.flippedjxb.dialog.LoadingDialog;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.download.BookFileManager;
import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.model.TalkItem;
import com.galveren.ienglish.speech.model.TalkLesson;
import com.galveren.ienglish.speech.model.TalkList;
import com.galveren.ienglish.speech.parser.FileUtils;
import com.galveren.ienglish.speech.parser.VideoParser;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Role choices of one role-talk video: the roles of its dialogue (from the video's captions) with their avatars;
 * the chosen role plays the dialogue in the role talk.
 */
public class RoleTalkChoicesActivity extends Activity implements View.OnClickListener {
    /**
     * The live page, set in onCreate and cleared in onDestroy only if it still points here;
     * VideoListActivity's buy button finishes it through this field.
     */
    static RoleTalkChoicesActivity instance;

    String bookId, moduleName, voiceName;
    ArrayList<TalkLesson> lessons = new ArrayList<>();
    /**
     * Index into lessons of the matched lesson; while it stays -1, onCreate finishes the page.
     */
    int lessonIndex = -1;
    /**
     * Index of the chosen role; onClick will not enter while it is below zero.
     */
    int selectedRole = -1;
    TalkList talkList;
    List<String> roleNames = new ArrayList<>();
    LinearLayout roleContainer, roleLayout;
    TextView roleNameView;
    ImageView roleImageView;
    LoadingDialog loadingDialog;
    com.iss.access.BitmapUtils imageLoader;
    /**
     * Receives message 0 from the loader thread after talkList is set; onDestroy drops its pending
     * messages.
     */
    final Handler handler = new RoleTalkChoicesHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.ienglish_activity_role_talk_choices);
        bookId = getIntent().getStringExtra("bookID");
        moduleName = getIntent().getStringExtra("moduleName");
        voiceName = getIntent().getStringExtra("voiceName");
        roleContainer = (LinearLayout) findViewById(R.id.role_talk_roles);
        roleNameView = (TextView) findViewById(R.id.role_talk_name);
        roleImageView = (ImageView) findViewById(R.id.role_talk_img);
        findViewById(R.id.role_talk_back).setOnClickListener(this);
        findViewById(R.id.role_talk_enter).setOnClickListener(this);
        imageLoader = new com.iss.access.BitmapUtils(this);
        loadingDialog = new LoadingDialog(this);

        // The lesson list that the video list saved for the book; the lesson is the one of this module and video.
        String data = ACache.get(this).getAsString(VideoListActivity.bookKey(bookId));
        // An empty or missing cache entry leaves lessons empty, so the loop below matches nothing.
        if (!TextUtils.isEmpty(data)) lessons = VideoParser.parseLessons(data);
        // There is no break, so when several lessons match, the last one wins. With voiceName
        // "a.mp4" and moduleName null, every lesson whose video file is "a.mp4" matches and
        // lessonIndex ends at the highest such index.
        for (int i = 0; i < lessons.size(); i++) {
            TalkLesson lesson = lessons.get(i);
            if (voiceName != null && voiceName.equals(lesson.getVideoFile())
                    && (moduleName == null || moduleName.equals(lesson.getModuleName()) || moduleName.equals(lesson.getName()))) {
                lessonIndex = i;
            }
        }
        if (lessonIndex < 0) {
            Toast.makeText(this, "未找到该对话，请先打开扮角色列表", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The thread assigns talkList before it sends the message, so the handler sees the loaded
        // list.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                talkList = loadTalkList(RoleTalkChoicesActivity.this, bookId, lessons.get(lessonIndex));
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /** The module's folder: the downloaded one, else the server's url prefix. */
    String getResourcePath(String module) {
        return resourcePath(this, bookId, module);
    }

    /**
     * A downloaded module gives its DownloadInfo save path plus c16 of the module name, each
     * followed by a slash; otherwise the base url that VideoListActivity set on FileUtils.
     */
    static String resourcePath(Context context, String bookId, String module) {
        SdkApi api = SDKClient.getService(SdkApi.class);
        if (api.isModuleDownloaded(context, bookId, module)) {
            DownloadInfo info = BookFileManager.getDownloadInfo(context, bookId, module, FileType.MP4);
            return info.getFileSavePath() + "/" + api.c16(module) + "/";
        }
        return FileUtils.getBaseUrl();
    }

    void createRoleLayout() {
        roleLayout = new LinearLayout(this);
        roleLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * The captions of the lesson's video, data/&lt;module&gt;/mp4/captions/&lt;video&gt;.xml (encrypted like the
     * module lists): &lt;captions type&gt;&lt;caption role start end audio text translation/&gt;...
     */
    static TalkList loadTalkList(Context context, String bookId, TalkLesson lesson) {
        // The items list is attached before parsing, so a failure below returns the captions read
        // so far, possibly none.
        TalkList list = new TalkList();
        List<TalkItem> items = new ArrayList<>();
        list.setItems(items);
        try {
            SdkApi api = SDKClient.getService(SdkApi.class);
            // The lesson's getBookId value is what resourcePath receives as the module. Example:
            // video file "talk1.mp4" gives "data/<that value>/mp4/captions/talk1.xml" before c32
            // is applied; replace removes every ".mp4" in the name.
            String path = resourcePath(context, bookId, lesson.getBookId()) + api.c32("data/" + lesson.getBookId() + "/mp4/captions/"
                    + lesson.getVideoFile().replace(".mp4", "") + ".xml");
            // A path starting with "http" came from the base url and is fetched over the network;
            // any other path is read as a local file.
            InputStream in = path.startsWith("http") ? new URL(path).openStream() : new java.io.FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                // Copies until read returns zero or -1; the finally block closes the stream even
                // when a read fails.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                in.close();
            }
            Document doc = DocumentHelper.parseText(api.decryptData(out.toString("UTF-8")));
            Element root = doc.getRootElement();
            // A missing type attribute counts as 1; a non-numeric one throws and stops parsing
            // here.
            list.setType(Integer.parseInt(root.attributeValue("type", "1")));
            for (Object o : root.elements("caption")) {
                Element e = (Element) o;
                TalkItem item = new TalkItem();
                item.setRole(e.attributeValue("role"));
                item.setStartTime(Long.parseLong(e.attributeValue("start", "0")));
                item.setEndTime(Long.parseLong(e.attributeValue("end", "0")));
                // Missing times count as 0. Example: start 1500 and end 4200 give a duration of
                // 2700.
                item.setDuration(item.getEndTime() - item.getStartTime());
                item.setAudioFile(e.attributeValue("audio"));
                item.setText(e.attributeValue("text"));
                item.setTranslation(e.attributeValue("translation"));
                items.add(item);
            }
        } catch (Exception e) {
            // Network, file, decryption, XML and number failures are only printed; the caller
            // still gets a list.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.role_talk_back) {
            finish();
        } else if (id == R.id.role_talk_enter) {
            if (selectedRole < 0) {
                Toast.makeText(this, "请选择角色", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, RoleTalkActivity.class);
            intent.putExtra("bookID", bookId);
            intent.putExtra("lessons", lessons);
            intent.putExtra("lessonIndex", lessonIndex);
            intent.putExtra("selectedRole", selectedRole);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued for this page so that none arrives after it is gone.
        handler.removeCallbacksAndMessages(null);
        // A newer page may already have replaced instance, so the field is cleared only when it
        // still holds this one.
        if (instance == this) instance = null;
    }
}
