/*
 * Lists the saved best talk scores for one book and plays a score's recording. initData opens a
 * module-specific learn.db and loads every TalkScore row whose bookId matches the intent's
 * "bookId" extra, and BestScoreAdapter shows them. When the adapter reports a voice file ready,
 * playFile from RoleBaseActivity plays it. The book and module are read again here under their own
 * keys into bookId2 and moduleName2, separately from the base class fields.
 */
package com.galveren.ienglish.speech.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.access.exception.DbException;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.SDKAppManager;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.adapter.BestScoreAdapter;
import com.galveren.ienglish.speech.db.TalkScore;

import java.util.ArrayList;
import java.util.List;

public class RoleTalkBestScoreActivity extends RoleBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, com.iss.access.DbUtils.DbUpgradeListener,
        BestScoreAdapter.OnVoiceFileReadyListener {
    private com.iss.access.DbUtils database;
    private String bookId2;
    private String classFilePath;
    private String moduleName2;
    private BestScoreAdapter adapter;
    private LinearLayout backLayout;
    private ListView listView;
    private LinearLayout contentLayout;
    private TextView titleView;
    private List<TalkScore> items = new ArrayList<TalkScore>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ienglish_role_talk_bestscore);
        SDKAppManager.getManager().addActivity(this);
        // This must come before the adapter is built: initData replaces items with the query
        // result, and the adapter receives whichever list items refers to at construction.
        this.initData();
        listView = (ListView) findViewById(R.id.lvBest);
        contentLayout = (LinearLayout) findViewById(R.id.activity_gd_ll);
        titleView = (TextView) findViewById(R.id.activity_title);
        backLayout = (LinearLayout) findViewById(R.id.btn_leftTop_back);
        backLayout.setOnClickListener(this);
        adapter = new BestScoreAdapter(this, items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initData() {

        bookId2 = getIntent().getStringExtra("bookId");
        classFilePath = getIntent().getStringExtra("classFilePath");
        moduleName2 = getIntent().getStringExtra("moduleName");

        // The database directory is classFilePath plus the SDK's c16 value of the module name plus
        // "/db", opened at schema version 1 with this activity as the upgrade listener.
        database = com.iss.access.DbUtils.create(
                RoleTalkBestScoreActivity.this,
                classFilePath
                        + SDKClient.getService(SdkApi.class)
                        .c16(moduleName2) + "/db",
                "learn.db", 1, this);
        try {
            items = database.findAll(com.iss.access.db.sqlite.Selector.from(TalkScore.class)
                    .where("bookId", "==", bookId2));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onUpgrade(com.iss.access.DbUtils db, int oldVersion, int newVersion) {
        // When the stored version is older, the TalkScore table is dropped and its rows are lost
        // rather than migrated.
        if (newVersion > oldVersion) {
            try {
                db.dropTable(TalkScore.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVoiceFileReady(String fileName) {
        Log.e("role", fileName);
        // Plays through the base class, which stops any earlier recording first.
        playFile(fileName);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_leftTop_back) {

            finish();

        }
    }
}
