/*
 * Shows the user's works for one step as a plain text list. newInstance stores the step in the
 * arguments, onCreateView builds the list and starts load, and each pull on the refresh layout
 * loads again. load asks the works API for the step asynchronously. show then ends the refresh
 * spinner, redraws the list and shows the frame only when the list is empty.
 */
package com.jalrorix.hfx.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrorix.hfx.R;
import com.jalrorix.hfx.api.RetrofitFactory;
import com.jalrorix.hfx.bean.Work;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** One tab of the works list: the user's works of one step, pulled down to refresh; the frame shows when there are none. */
public class BaseWorkFragment extends Fragment {
    RecyclerView recyclerview;
    SwipyRefreshLayout swipyrefreshlayout;
    FrameLayout frameLayout;

    private final List<Work.Item> works = new ArrayList<>();

    /**
     * The step goes into the arguments bundle, which Android keeps when it recreates the fragment,
     * and load reads it from there on every request.
     */
    public static BaseWorkFragment newInstance(String step) {
        BaseWorkFragment fragment = new BaseWorkFragment();
        Bundle args = new Bundle();
        args.putString("step", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hfx_fragment_work, container, false);
        ButterKnife.bind(this, view);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each row is a bare TextView with 32 px padding on every side, showing the work's
                // name.
                TextView text = new TextView(parent.getContext());
                text.setPadding(32, 32, 32, 32);
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(works.get(position).name);
            }

            @Override
            public int getItemCount() {
                return works.size();
            }
        });
        // A pull in either direction reloads the whole list.
        swipyrefreshlayout.setOnRefreshListener(direction -> load());
        load();
        return view;
    }

    private void load() {
        RetrofitFactory.createApi().getMyWorks(getArguments().getString("step")).enqueue(new Callback<Work>() {
            @Override
            public void onResponse(Call<Work> call, Response<Work> response) {
                // The list is replaced, not appended to; a null body or a null works field leaves
                // it empty, so the empty frame shows.
                works.clear();
                if (response.body() != null && response.body().works != null) works.addAll(response.body().works);
                show();
            }

            @Override
            public void onFailure(Call<Work> call, Throwable t) {
                // On failure the previous list is kept, and only the spinner and the views are
                // reset.
                show();
            }
        });
    }

    private void show() {
        // Skipped while recyclerview is null, for example when a reply arrives with no view in
        // place.
        if (recyclerview == null) return;
        swipyrefreshlayout.setRefreshing(false);
        recyclerview.getAdapter().notifyDataSetChanged();
        // The frame is visible only while the list is empty.
        frameLayout.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
