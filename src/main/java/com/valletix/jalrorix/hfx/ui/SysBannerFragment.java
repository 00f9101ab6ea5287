/*
 * Shows a grid of system banners fetched from the API, lets the user tap one to mark it, and hands
 * the marked banner's url back to the host UserInfoActivity when the Save menu item is pressed.
 * The url given to newInstance seeds both initialUrl and selectedUrl in onCreate; each tap
 * overwrites selectedUrl and redraws the grid so the check mark follows. onViewCreated sets up the
 * grid and starts loadBanners. A successful reply is written to a cache file and shown, a network
 * failure falls back to that cache, and an empty or error result shows a tappable empty view that
 * retries. activity is set in onAttach and cleared in onDetach, so the async callbacks check it
 * before using it.
 */
package com.valletix.jalrorix.hfx.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.TextImage;
import com.valletix.jalrorix.common.api.ApiClient;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SysBannerFragment extends Fragment{
    /**
     * Set in onAttach and null before attach and after detach; it is the context for the API
     * client, cache file, grid layout and image loading, so those need the fragment attached.
     */
    private UserInfoActivity activity;
    private String initialUrl;
    /**
     * The url that Save hands back; it starts equal to initialUrl and changes on each tap.
     */
    private String selectedUrl;
    @Bind(R.id.recyclerview)
    RecyclerView recyclerView;
    @Bind(R.id.progress)
    View progress;
    @Bind(R.id.empty_view)
    View emptyView;

    /**
     * Backing list for BannerAdapter; it is assigned from the reply or the cache before any
     * adapter is created, so the adapter never sees it null.
     */
    List<TextImage> banners;
    Gson gson = new Gson();
    private Unbinder unbinder;

    /**
     * The url is stored under the key "banner", which onCreate reads back; a null url leaves both
     * initialUrl and selectedUrl null.
     */
    public static SysBannerFragment newInstance(String url) {
        SysBannerFragment fragment = new SysBannerFragment();
        Bundle args = new Bundle();
        args.putString("banner", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the screen back into its loading state, with the empty view hidden and the spinner
     * shown, before starting another load.
     */
    @OnClick(R.id.empty_view)
    void retry() {
        emptyView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        loadBanners();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            initialUrl = arguments.getString("banner");
            selectedUrl = initialUrl;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sys_banner, container, false);
        // The unbinder is kept so onDestroyView can release the views; the bound fields stay null
        // until this runs.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The column count comes from a resource, so it can differ by screen configuration; a
        // value of 2 lays the banners out two per row.
        int spanCount = getResources().getInteger(R.integer.banner_span_count);
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, spanCount);
        recyclerView.setLayoutManager(mLayoutManager);
        loadBanners();
    }

    private void loadBanners() {
        // The call is enqueued and not cancelled when the view goes away, so either callback can
        // run later, on the main thread with Retrofit on Android; each callback guards before
        // touching the fragment.
        ApiClient.getInstance(activity.getApplicationContext()).getSysBanners().enqueue(new Callback<List<TextImage>>() {
            @Override
            public void onResponse(Call<List<TextImage>> call, Response<List<TextImage>> response) {
                // The reply can arrive after the fragment is detached. activity is null then, and
                // touching views would fail. Views are also unbound while the view is destroyed.
                if (activity == null || !isAdded() || progress == null) return;
                progress.setVisibility(View.GONE);
                // A non-2xx status shows the empty view without consulting the cache; only
                // onFailure, where no reply came at all, falls back to cached data.
                if (response.isSuccessful()) {
                    List<TextImage> body = response.body();
                    // A successful reply with no body is treated as empty too.
                    if (body == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // The list is cached before it is shown, so a later load that fails on the
                        // network can still show it.
                        cacheBanners(body);
                        banners = body;
                        recyclerView.setAdapter(new BannerAdapter());
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<TextImage>> call, Throwable t) {
                if (activity == null || !isAdded() || progress == null) return;
                progress.setVisibility(View.GONE);
                // Shows the list that the last successful load cached; when loadCachedBanners
                // returns null, the empty view appears so the user can retry.
                List<TextImage> cachedBanners = loadCachedBanners();
                if (cachedBanners == null) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    banners = cachedBanners;
                    recyclerView.setAdapter(new BannerAdapter());
                }
            }
        });
    }

    /**
     * Serializes the list to JSON and writes it to a cache file named after the API path; a write
     * error is only printed, and the list is still shown.
     */
    private void cacheBanners(List<TextImage> body) {
        String s = gson.toJson(body);
        File file = FileUtils.getCacheFile(activity, "/api/app/user/sys_banner");
        try {
            FileUtils.writeString(s, file, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed cached list, or null when the file is absent or an IOException occurs
     * while reading.
     */
    private List<TextImage> loadCachedBanners() {
        try {
            File file = FileUtils.getCacheFile(activity, "/api/app/user/sys_banner");
            String string = FileUtils.readString(file, "utf-8");
            if (file.exists()) {
                // TypeToken keeps the generic List<TextImage> type so that Gson builds TextImage
                // elements rather than generic maps.
                Type listType = new TypeToken<List<TextImage>>() {}.getType();
                return gson.fromJson(string, listType);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because of this cast the fragment can only be attached to a UserInfoActivity; any other
        // host throws ClassCastException here.
        this.activity = (UserInfoActivity) activity;
        // Without this call onCreateOptionsMenu would not be called, and the Save item would never
        // be added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is shown again each time the screen comes back
        // to the front.
        activity.setTitle(R.string.choose_sys_banner);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Save consumes the click by returning true; pressed before any tap, it passes back
        // selectedUrl, which still equals the initial url.
        MenuItem item = menu.add(R.string.save).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                saveSelection();
                return true;
            }
        });
        // The item sits in the action bar with its text when there is room, otherwise in the
        // overflow menu.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
    }

    private void saveSelection() {
        // The activity pops this fragment and applies the url only when it is not empty.
        activity.saveSysBanner(selectedUrl);
    }

    /**
     * Every row is rebound, not only the tapped one, because the previously checked row must lose
     * its check mark.
     */
    private void selectBanner(int position) {
        selectedUrl = banners.get(position).url;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Row holder; it is static, so it keeps an explicit fragment reference for click handling
     * instead of an implicit one.
     */
    static class VH extends RecyclerView.ViewHolder {

        @Bind(R.id.banner)
        ImageView bannerView;
        @Bind(R.id.checkbox)
        View checkView;
        @Bind(R.id.title)
        TextView titleView;

        /**
         * Written at each bind and read by the click listener at tap time, so a recycled holder
         * selects its current row.
         */
        int position;
        SysBannerFragment fragment;

        public VH(View itemView, SysBannerFragment fragment) {
            super(itemView);
            this.fragment = fragment;
            ButterKnife.bind(this, itemView);

            // One listener is set per holder when it is created, not at each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VH.this.fragment.selectBanner(position);
                }
            });
        }
    }

    /**
     * Inner class, so it reads the fragment's banners, selectedUrl and initialUrl directly.
     */
    private class BannerAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_banner_item, parent, false);
            return new VH(view, SysBannerFragment.this);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            TextImage banner = banners.get(position);
            holder.position = position;
            // Glide is tied to the activity; the default banner drawable shows while the resolved
            // url loads and stays if the load fails.
            Glide.with(activity).load(CommonUtils.resolveUrl(banner.url))
                    .placeholder(R.drawable.default_hfx_banner)
                    .error(R.drawable.default_hfx_banner)
                    .into(holder.bannerView);

            // With selectedUrl empty, a row is checked only if initialUrl is non-empty and equals
            // its url; otherwise the rows whose url equals selectedUrl are checked. For example,
            // with selectedUrl "b" only the row with url "b" shows the check.
            if (TextUtils.isEmpty(selectedUrl)) {
                boolean selected = !TextUtils.isEmpty(initialUrl) && initialUrl.equals(banner.url);
                holder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
            } else {
                boolean selected = selectedUrl.equals(banner.url);
                holder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
            holder.titleView.setText(banner.name);
        }

        @Override
        public int getItemCount() {
            // banners is assigned before each adapter is created, so it is non-null here.
            return banners.size();
        }
    }
}
