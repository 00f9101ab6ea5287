/*
 * Shows a sectioned list of grades; picking one leads to a publisher choice and then the book
 * list. A background task first parses a cached copy of the grade-list JSON. When the network is
 * up, it publishes that copy while a forced fetch runs, then replaces it with the fresh response
 * and rewrites the cache. onGradeLoaded copies each result into the shared list the adapter reads.
 * Picking a grade stores it in preferences and opens PublisherActivity. Only an OK result from
 * that screen opens BookListActivity2 and closes this one.
 */
package com.valletix.jalrorix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.HomePage;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.ActivityTask;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GradeListActivity extends AbsActivity {
    private static final String TAG = "GradeListActivity";
    @Bind(R.id.recyclerview)
    RecyclerView recyclerView;
    @Bind(R.id.empty_view)
    View emptyView;
    @Bind(R.id.progress)
    View progressView;

    private GradeAdapter adapter;
    /**
     * The adapter holds this exact list, so onGradeLoaded clears and refills it in place instead
     * of assigning a new list.
     */
    private List<GradeItem> data = new ArrayList<>();

    /**
     * Kept so that onDestroy can cancel the most recently started load.
     */
    private LoadGradeTask loadGradeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
        setContentView(R.layout.activity_grade_list);
        // Must follow setContentView, because binding looks the views up in the inflated layout;
        // the fields stay null until then.
        ButterKnife.bind(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GradeAdapter(data);
        recyclerView.setAdapter(adapter);
        loadGradeList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadGradeTask != null) {
            loadGradeTask.cancel(true);
        }
    }

    @OnClick(R.id.empty_view)
    public void loadGradeList() {
        Logger2.info(TAG, "loadGradeList");
        // The progress view stays visible through the interim cached publish and is hidden only by
        // the final callback, where done is true.
        progressView.setVisibility(View.VISIBLE);
        loadGradeTask = new LoadGradeTask(this);
        loadGradeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onGradeLoaded(List<GradeItem> gradeItems, boolean done) {
        Logger2.info(TAG, "onGradeLoaded");
        // done is false for the interim cached list, so the progress and empty views change only
        // when the load ends. A null or empty final result shows the empty view, and tapping it
        // retries.
        if (done) {
            progressView.setVisibility(View.GONE);
            emptyView.setVisibility(gradeItems == null || gradeItems.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // A null result leaves the list empty; for example, with no cache, the interim publish
        // clears any rows shown.
        data.clear();
        if (gradeItems != null) {
            data.addAll(gradeItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears any earlier publisher choice before asking for a new one, so a cancelled pick leaves
     * it empty rather than holding a stale name.
     */
    private void selectPublisher(HomePage.SectionItem item) {
        PrefUtils.putString(this, "selected_vdir", item.path);
        PrefUtils.putString(this, "selected_grade_name", item.itemname);
        PrefUtils.putString(this, "selected_publisher", "");

        Intent intent = new Intent(this, PublisherActivity.class);
        intent.putExtra("publisher", item.publisher);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the publisher pick. A cancel, which PublisherActivity sets by default,
        // keeps this screen open. OK passes this activity's own intent extras on to
        // BookListActivity2 and finishes, so back does not return here.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, BookListActivity2.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A static nested class, so it has no implicit outer reference; the activity is passed to each
     * callback instead and may arrive as null.
     */
    private static class LoadGradeTask extends ActivityTask<GradeListActivity, Void, Void, Void> {

        /**
         * Written on the background thread and read by the UI callbacks. It holds the cached list
         * until a parsed response replaces it, and stays null if neither exists.
         */
        List<GradeItem> grades;

        public LoadGradeTask(GradeListActivity activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(GradeListActivity activity, Void... params) {
            Logger2.debug(TAG, "start doInBackground");
            Context context = activity.getApplicationContext();
            // This URL also names the cache file that PublisherActivity reads, so both screens
            // share one cached response.
            String url = CommonUtils.getServerUrl(context) + "/api/app/tape/gradeList/cidai";

            OkHttpClient client = activity.getOkHttpClient();
            File file = FileUtils.getCacheFile(activity, url);
            if (file.exists()) {
                Logger2.debug(TAG, "read cached grade list");
                HomePage response = FileUtils.readJson(file, HomePage.class);
                if (response != null) {
                    grades = toGradeItems(response);
                }
            }

            // Without a network, the cached list reaches the screen only through onPostExecute.
            if (CommonUtils.isNetworkAvailable(context)) {
                // Shows the cached rows before the blocking request, or clears the rows if nothing
                // was cached.
                publishProgress();
                Logger2.debug(TAG, "request: " + url);
                // FORCE_NETWORK bypasses OkHttp's HTTP cache; the file above is the only offline
                // copy.
                Request request = new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url(url).build();
                Response response;
                try {
                    response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        HomePage gradeListResponse = FileUtils.readJson(result, HomePage.class);
                        if (gradeListResponse != null) {
                            grades = toGradeItems(gradeListResponse);

                            Logger2.debug(TAG,  "response success, save grade list");
                            // Reached only when the body parsed, so a bad response leaves both the
                            // old cache file and the cached grades in place.
                            FileUtils.writeString(result, file, "utf-8");
                        }
                    }
                    // Closes the body for unsuccessful responses too; exceptions are only printed
                    // and leave grades unchanged.
                    if (response.body() != null) {
                        response.body().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger2.debug(TAG, "stop doInBackground");
            return null;
        }

        /**
         * Flattens the sections into header-then-rows order for the section adapter. A section
         * whose group list is null is skipped with no header. For example, one section with groups
         * of 2 and 1 items yields 4 entries: the header and 3 rows.
         */
        private List<GradeItem> toGradeItems(HomePage gradeListResponse) {
            List<GradeItem> gradeItems = new ArrayList<>();
            if (gradeListResponse.sections != null) {
                for (HomePage.Section section : gradeListResponse.sections) {
                    if (section.section != null) {
                        gradeItems.add(new GradeItem(true, section.sectionname));
                        for (HomePage.SectionGroup row : section.section) {
                            for (HomePage.SectionItem gradeInfo : row.item) {
                                gradeItems.add(new GradeItem(gradeInfo));
                            }
                        }
                    }
                }
            }
            return gradeItems;
        }

        @Override
        protected void onProgressUpdate(GradeListActivity activity, Void... values) {
            // Stops UI updates once the activity is gone or finishing.
            if (activity == null || activity.isFinishing()) return;

            activity.onGradeLoaded(grades, false);
        }

        @Override
        protected void onPostExecute(GradeListActivity activity, Void result) {
            if (activity == null || activity.isFinishing()) return;

            activity.onGradeLoaded(grades, true);
        }
    }

    /**
     * An inner class, so rows can load images with this activity and call selectPublisher.
     */
    private class GradeAdapter extends BaseSectionQuickAdapter<GradeItem> {

        public GradeAdapter(List<GradeItem> data) {
            super(R.layout.layout_grade_list, R.layout.layout_grade_list_header, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final GradeItem item) {
            // item.t is the wrapped SectionItem; header entries go to convertHead, not here.
            helper.setText(R.id.grade_name, item.t.itemname);
            helper.setText(R.id.grade_text, item.t.subtitle);
            // default_icon shows while the image loads and when loading fails.
            Glide.with(GradeListActivity.this)
                    .load(item.t.icon)
                    .placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .into((ImageView)helper.getView(R.id.grade_img));

            // A new listener is set on every bind, so a recycled row opens the grade it now shows.
            helper.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPublisher(item.t);
                }
            });
        }

        @Override
        protected void convertHead(BaseViewHolder helper, GradeItem item) {
            // Header entries carry only the section name given to the header constructor.
            helper.setText(R.id.section_name, item.header);
        }
    }

    /**
     * Either a section header built from a name, or a grade row wrapping a SectionItem.
     */
    static class GradeItem extends SectionEntity<HomePage.SectionItem> {

        public GradeItem(boolean isHeader, String sectionName) {
            super(isHeader, sectionName);
        }

        public GradeItem(HomePage.SectionItem gradeInfo) {
            super(gradeInfo);
        }
    }
}
