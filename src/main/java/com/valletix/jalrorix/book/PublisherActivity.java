/*
 * Lists publishers for a grade as a linear list, taken from a cached home-page JSON named by the
 * "url" extra and filtered by the "publisher" name list extra. Recommended publishers come first,
 * then the rest, each group in extra order. Tapping a publisher or the footer opens
 * BookListActivity2 with all of this screen's extras plus a section value: the publisher title, or
 * empty for all publishers.
 */
package com.valletix.jalrorix.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.ToolbarActivity;
import com.valletix.jalrorix.model.HomePage;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;

import java.io.File;
import java.util.ArrayList;

public class PublisherActivity extends ToolbarActivity {
    /**
     * Shared with the adapter, which is built over this same list, so filling it and notifying the
     * adapter updates the screen.
     */
    private ArrayList<HomePage.PublisherInfo> publishers = new ArrayList<>();
    private PublisherAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        setContentView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Intent intent = getIntent();
        ArrayList<String> publisherNames = intent.getStringArrayListExtra("publisher");
        String homeUrl = intent.getStringExtra("url");
        adapter = new PublisherAdapter();
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached so the notify at the end of loading reaches a bound
        // list.
        loadPublishers(publisherNames, homeUrl);
        setTitle("选择出版社");
    }

    /**
     * Reads only the cache file for the URL; with no cache or no name list the list stays empty
     * and only the footer is shown.
     */
    private void loadPublishers(ArrayList<String> publisherNames, String url) {
        File cacheFile = FileUtils.getCacheFile(this, url);
        if (cacheFile.exists()) {
            Logger2.d("read cached publisher");
            HomePage data = AppUtils.readJsonFile(cacheFile, HomePage.class);
            if (publisherNames != null && data != null && data.publisher != null) {
                ArrayList<HomePage.PublisherInfo> second = new ArrayList<>();
                // Names absent from the publisher map are dropped. With names [A, B, C],
                // recommended [C] and a map holding A and C, the list becomes [C, A].
                for (String name : publisherNames) {
                    if (data.publisher.containsKey(name)) {
                        if (data.recommend != null && data.recommend.publisher != null && data.recommend.publisher.contains(name)) {
                            publishers.add(data.publisher.get(name));
                        } else {
                            second.add(data.publisher.get(name));
                        }
                    }
                }
                // Appending the non-recommended ones after the loop keeps recommended names first
                // while preserving extra order within each group.
                publishers.addAll(second);
            }
        }
        View footer = LayoutInflater.from(this).inflate(R.layout.layout_publisher_list_foot, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAllPublisherBooks();
            }
        });
        // The footer is added on every load, whether or not any publisher matched.
        adapter.addFooterView(footer);
        adapter.notifyDataSetChanged();
    }

    private void openAllPublisherBooks() {
        Intent intent = new Intent(this, BookListActivity2.class);
        // Copies every extra this screen received, so the book list gets the same identifiers that
        // were passed here.
        intent.putExtras(getIntent());
        intent.putExtra("section", "");
        startActivity(intent);
    }

    private void openPublisherBooks(HomePage.PublisherInfo data) {
        Intent intent = new Intent(this, BookListActivity2.class);
        intent.putExtras(getIntent());
        // The publisher title becomes the section filter; openAllPublisherBooks passes an empty
        // section instead.
        intent.putExtra("section", data.title);
        startActivity(intent);
    }

    private class PublisherAdapter extends BaseQuickAdapter<HomePage.PublisherInfo, BaseViewHolder> {

        public PublisherAdapter() {
            super(R.layout.layout_publisher_list, publishers);
        }

        @Override
        protected void convert(BaseViewHolder helper, final HomePage.PublisherInfo item) {
            helper.setText(R.id.publisher_name, item.title);
            helper.setText(R.id.publisher_text, item.subtitle);
            // The icon falls back to the default image while loading and on error.
            Glide.with(PublisherActivity.this)
                    .load(item.icon)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_icon)
                            .error(R.drawable.default_icon))
                    .into((ImageView) helper.getView(R.id.publisher_img));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPublisherBooks(item);
                }
            });
        }
    }
}
