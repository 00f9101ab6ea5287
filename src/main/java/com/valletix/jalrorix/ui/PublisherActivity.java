/*
 * Lets the user pick one publisher, or all of them, for the grade chosen in GradeListActivity. The
 * pick goes back through the "selected_publisher" preference with RESULT_OK. The list comes only
 * from the cached grade-list JSON on disk, filtered to the keys in the "publisher" extra. No
 * request is made, so without a cache only the footer shows.
 */
package com.valletix.jalrorix.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.HomePage;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.Logger2;

import java.io.File;
import java.util.ArrayList;

public class PublisherActivity extends AbsActivity {

    private PublisherAdapter adapter;
    /**
     * The adapter is built on this same list, so loadPublisher fills it in place and then
     * notifies.
     */
    private ArrayList<HomePage.PublisherInfo> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so leaving with back reports a cancel and the caller stays open.
        setResult(RESULT_CANCELED);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
        RecyclerView recyclerView = new RecyclerView(this);
        setContentView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // May be null; then no publishers are listed.
        ArrayList<String> publisher = getIntent().getStringArrayListExtra("publisher");

        adapter = new PublisherAdapter();
        recyclerView.setAdapter(adapter);
        loadPublisher(publisher);
    }

    /**
     * Recommended keys come first and the rest follow, each group in the extra's order. Keys
     * absent from the map are skipped. For example, keys [A, B, C] with only C recommended give
     * the order C, A, B.
     */
    private void loadPublisher(ArrayList<String> publisher) {
        String url = CommonUtils.getServerUrl(this) + "/api/app/tape/gradeList/cidai";
        File file = FileUtils.getCacheFile(this, url);
        if (file.exists()) {
            Logger2.debug("read cached publisher");
            HomePage response = FileUtils.readJson(file, HomePage.class);
            if (publisher != null && response != null && response.publisher != null) {
                ArrayList<HomePage.PublisherInfo> tmpData = new ArrayList<>();
                for (String key : publisher) {
                    if (response.publisher.containsKey(key)) {
                        if (response.recommend != null && response.recommend.publisher != null
                                && response.recommend.publisher.contains(key)) {
                            data.add(response.publisher.get(key));
                        } else {
                            tmpData.add(response.publisher.get(key));
                        }
                    }
                }
                data.addAll(tmpData);
            }
        }

        View v = LayoutInflater.from(this).inflate(R.layout.layout_publisher_list_foot, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAll();
            }
        });
        // The footer row sits below the list and stands for choosing every publisher.
        adapter.addFooterView(v);

        adapter.notifyDataSetChanged();
    }

    private void selectedAll() {
        // An empty value is also what GradeListActivity stores before opening this screen, so
        // choosing all leaves the preference as it was.
        PrefUtils.putString(this, "selected_publisher", "");
        setResult(RESULT_OK);
        finish();
    }

    private void selectedPublisher(HomePage.PublisherInfo publisher) {
        // Stores the publisher's title, not its map key.
        PrefUtils.putString(this, "selected_publisher", publisher.title);
        setResult(RESULT_OK);
        finish();
    }

    private class PublisherAdapter extends BaseQuickAdapter<HomePage.PublisherInfo> {
        public PublisherAdapter() {
            super(R.layout.layout_publisher_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final HomePage.PublisherInfo publisher) {
            helper.setText(R.id.publisher_name, publisher.title);
            helper.setText(R.id.publisher_text, publisher.subtitle);
            Glide.with(PublisherActivity.this)
                    .load(publisher.icon)
                    .placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .into((ImageView)helper.getView(R.id.publisher_img));

            // Set on each bind, so a recycled row selects the publisher it now shows.
            helper.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPublisher(publisher);
                }
            });
        }
    }
}
