/*
 * Renders a card whose body is a vertical list of document rows, one per entry in the page's list.
 * Each bind stores the page list in a shared field and attaches a new inner adapter, which copies
 * that reference when it is constructed and then drives row creation and binding. Each row loads a
 * rounded cover image, wires the cover and the whole row to two separate actions, shows tags, and
 * hides the divider on the last row. The title is set as plain text first, and an icon bitmap is
 * appended after it only if that load completes while the view still belongs to the same bind.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.CardItem;
import com.valletix.jalrorix.nativepage.model.CardListPage;
import com.valletix.jalrorix.utils.FillSpaceTransformation;
import com.valletix.jalrorix.view.CommonTagLayout;
import com.jalrorix.commonlib.ImageLoader;
import com.jalrorix.commonlib.fragment.AbsFragment;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.SpecialGravity;
import cn.iwgang.simplifyspan.unit.SpecialImageUnit;
import com.jalrorix.util.AppUtils;

import java.util.List;

public class DocumentsBinder extends BaseNativeItem<CardListPage, DocumentsBinder.DocumentsListHolder> {
    private List<CardItem> documents;

    public DocumentsBinder(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    protected DocumentsListHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected DocumentsListHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.native_page_item_study_documents, parent, false);
        return new DocumentsListHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull DocumentsListHolder holder, @NonNull CardListPage data) {
        // Each adapter keeps the list this field holds when it is created. Each bind replaces it and attaches a
        // fresh adapter and layout manager.
        this.documents = data.list;
        holder.list.setAdapter(new DocumentsAdapter());
        holder.list.setLayoutManager(new LinearLayoutManager(holder.list.getContext()));
    }

    class DocumentsAdapter extends RecyclerView.Adapter {
        /**
         * Captured once, so later binds that replace the outer field do not change what this
         * adapter shows.
         */
        private final List<CardItem> documents = DocumentsBinder.this.documents;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindDocument((DocumentHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return buildHolder(parent, viewType);
        }

        @NonNull
        public DocumentHolder buildHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_page_item_study_ducoment, parent, false);
            return new DocumentHolder(view);
        }

        public void bindDocument(@NonNull DocumentHolder holder, final int position) {
            final CardItem item = documents.get(position);
            // Cover image corners are rounded with a radius of 5 dp, converted to pixels for the
            // device.
            loadRoundImage(holder.tagIcon, item.img, AppUtils.dpToPx(holder.tagIcon.getContext(), 5));
            // A tap on the cover runs the item's left_action, while a tap elsewhere on the row
            // runs its action, so the two can lead to different places.
            holder.tagIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(item.left_action);
                }
            });
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(item.action);
                }
            });
            // The title is prefixed with one space, and this same string is used both for the
            // plain text and for the text the icon is appended to.
            String title = " " + item.title;
            loadTitleIcon(holder.titleView.getContext(), holder.titleView, item.icon, title);
            holder.tags.setTags(item.tags);
            // Only the last row hides its divider. With three documents, positions 0 and 1 show it
            // and position 2 gets INVISIBLE, which keeps its space in the layout, unlike GONE.
            holder.divider.setVisibility(position == documents.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // A page with a null list yields an empty list here.
            return documents == null ? 0 : documents.size();
        }
    }

    /**
     * Holder for the outer card; it only exposes the nested list view, which is told not to take
     * focus in touch mode.
     */
    static class DocumentsListHolder extends RecyclerView.ViewHolder {

        RecyclerView list;

        DocumentsListHolder(View itemView) {
            super(itemView);
            list = itemView.findViewById(R.id.studyDocumentsList);
            list.setFocusableInTouchMode(false);
        }
    }

    /**
     * Per-row view references, looked up once when the row is inflated and reused on every rebind.
     */
    class DocumentHolder extends RecyclerView.ViewHolder {
        ImageView tagIcon;
        TextView titleView;
        CommonTagLayout tags;
        View divider;
        View root;

        DocumentHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.itemRoot);
            tagIcon = (ImageView) itemView.findViewById(R.id.native_page_ivItemTag);
            titleView = (TextView) itemView.findViewById(R.id.native_page_tvTitle);
            tags = (CommonTagLayout) itemView.findViewById(R.id.tagLayout);
            divider = itemView.findViewById(R.id.native_page_divider2);
        }
    }

    /**
     * Measures the pixel height of the ink bounds of the given text at the given text size, using
     * a throwaway Paint. The result depends on the actual glyphs, so a title with descenders
     * measures taller than one without.
     */
    private int measureTextHeight(float size, String text) {
        Paint p = new Paint();
        p.setTextSize(size);
        Rect bounds = new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    private void loadTitleIcon(final Context context, final TextView titleView, String url, final String title) {
        titleView.setText(title);
        // A fresh token is tagged onto the view on every call; since recycled rows reuse the same
        // TextView, the latest call's token replaces any earlier one.
        final Object token = new Object();
        titleView.setTag(R.id.native_page_tvTitle, token);
        // The icon is resized by FillSpaceTransformation to the title's measured height minus 3
        // pixels, and only the source data is cached on disk. For a title measuring 40 pixels, the
        // target is 37.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(new FillSpaceTransformation(measureTextHeight(titleView.getTextSize(),title) - 3)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
        ImageLoader.with(context).asBitmap().load(url).apply(options).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

            // On failure nothing changes, so the plain title set above stays.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

            }

            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                // A mismatched tag means this row has been rebound since the request started, so
                // the bitmap is dropped rather than placed after the wrong title.
                if (titleView.getTag(R.id.native_page_tvTitle) != token) {
                    return;
                }
                // The span keeps the title text and appends the bitmap after it, vertically
                // centered on the line.
                SimplifySpanBuild spanBuilder = new SimplifySpanBuild(context,titleView,title);
                spanBuilder.append(new SpecialImageUnit(context, resource).setGravity(SpecialGravity.CENTER));
                titleView.setText(spanBuilder.build());
            }
        });

    }
}
