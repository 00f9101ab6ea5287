/*
 * Lays out one list as header holders, then dataCount data rows inflated from a single layout,
 * then footer holders, then optional load-more rows, and encodes each section in the view type.
 * getItemViewType maps an adapter position to one of those types, and createHolder turns the type
 * back into a holder, reusing the stored header and footer holders. bindViewHolder binds data rows
 * only, shifting the position past the headers before calling the subclass's bindItem. The item
 * count reads the attached CRecyclerView's more flag, so attach must run first;
 * CRecyclerView.setAdapter calls it. Subclasses publish their row count through setDataCount.
 */
package com.jalrorix.commonlib.view.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorix.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装RecyclerView.Adapter
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private int layoutId = -1;
    private ArrayList<BaseViewHolder> headers = new ArrayList<>();
    private ArrayList<BaseViewHolder> footers = new ArrayList<>();

    /**
     * Number of extra load-more rows appended after the footers while the attached view allows
     * loading more.
     */
    protected int loadMoreSlots = 1;
    private CRecyclerView recyclerView;

    /**
     * Receives a data-relative index, that is the adapter position minus the header count, so
     * index 0 is the first data row.
     */
    protected abstract void bindItem(BaseViewHolder holder, int position);

    /**
     * Partial bind used only when the payload list is non-empty; it does nothing unless
     * overridden.
     */
    protected void bindItem(BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindViewHolder((BaseViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public BaseRecyclerAdapter(Context context, int layoutId) {
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    // 负数为header，正数为footer或加载更多，0为普通item
    public BaseViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        if (viewType < 0) {
            return headers.get(viewType - Integer.MIN_VALUE);
        } else if (viewType > 0) {
            if (viewType <= footers.size()) {
                return footers.get(viewType - 1);
            } else {
                View view = inflater.inflate(R.layout.rv_item_footer, viewGroup, false);
                return new BaseViewHolder(view);
            }
        } else {
            View view = inflater.inflate(layoutId, viewGroup, false);
            return new BaseViewHolder(view);
        }

    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        // Headers, footers and load-more rows are left unbound. Exceptions from the subclass are
        // printed and swallowed, so one failing row does not abort the bind.
        if (itemType == 0) {
            try {
                bindItem(holder, position - headers.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void bindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            try {
                // An empty payload list means a full rebind, following the RecyclerView payload
                // contract.
                if (payloads.size() == 0) {
                    bindItem(holder, position - headers.size());
                } else {
                    bindItem(holder, position - headers.size(), payloads);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int headerSize = headers.size();
        if (position < headerSize) {
            // Headers take the most negative types, so they cannot collide with 0 (data) or the
            // positive footer types.
            return Integer.MIN_VALUE + position;
        } else if (headerSize <= position && position < headerSize + dataCount) {
            return 0;
        } else {
            // Example: with 1 header and 5 data rows, position 6 gives 6+1-1-5 = 1, the first
            // footer. With no footers, type 1 is the load-more row.
            return position + 1 - headerSize - dataCount;
        }
    }

    protected int dataCount;

    @Override
    public int getItemCount() {
        int headerSize = headers.size();
        if (footers.size() > 0) {
            // Requires attach to have run, since recyclerView is dereferenced here without a null
            // check.
            if (recyclerView.getMoreAble()) {
                return headerSize + dataCount + footers.size() + loadMoreSlots;
            } else {
                return headerSize + dataCount + footers.size();
            }
        } else {
            if (recyclerView.getMoreAble())
                return headerSize + dataCount + loadMoreSlots;
            else
                return headerSize + dataCount;
        }
    }

    public void setDataCount(int count) {
        this.dataCount = count;
        notifyDataSetChanged();
        // Refresh gating is re-evaluated only when a view is attached, because this can be called
        // before setAdapter.
        if (recyclerView != null) {
            recyclerView.updateRefreshEnabled();
        }
    }

    protected void attach(CRecyclerView recyclerView) {
        // Links the adapter to its view so getItemCount can read the load-more flag.
        this.recyclerView = recyclerView;
    }
}
