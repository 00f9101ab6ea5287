/*
 * Shows a section of article cards in a list, with a footer link below it. onCreateViewHolder
 * inflates the layout and gives its inner list a new BestZoneItemAdapter. onBindViewHolder sets
 * the footer and hands the page's article list to that adapter, which copies the list and binds
 * each card. The adapter being filled is found through the holder's list rather than through the
 * adapter field, because that field only points at the adapter made last.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.ArticlePage;
import com.valletix.jalrorix.utils.RichTextUtils;
import com.valletix.jalrorix.view.CommonTagLayout;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.recyclerview.BaseRecyclerAdapter;
import com.jalrorix.commonlib.view.recyclerview.BaseViewHolder;
import com.jalrorix.commonlib.view.recyclerview.CRecyclerView;
import com.jalrorix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BestZoneSection extends BaseNativeItem<ArticlePage, BestZoneSection.BestZoneViewHolder> {

    /**
     * Set again on every onCreateViewHolder call, so with several holders it refers only to the
     * newest one.
     */
    private BestZoneItemAdapter adapter;

    public BestZoneSection(AbsFragment fragment) {
        super(fragment);
    }

    @Override
    protected BestZoneViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.native_pager_olesson_best_zone, parent, false);
        // The inner adapter is created here, so bindHolder must run after createHolder. Each
        // holder's list keeps the adapter made for it.
        setupRecycler((CRecyclerView) itemView.findViewById(R.id.rv));
        return new BestZoneViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull BestZoneViewHolder holder, @NonNull final ArticlePage data) {
        // Expects data.footer to be set: its title labels the more link and its action runs on a
        // tap.
        holder.more.setText(data.footer.title);
        holder.more.setOnClickListener(new ActionClickListener(data.footer.action));
        ((BestZoneItemAdapter) holder.list.getAdapter()).setItems(data.list);
    }

    private void setupRecycler(CRecyclerView recyclerView) {
        adapter = new BestZoneItemAdapter(recyclerView.getContext(), R.layout.native_pager_rv_item_best_zone);
        recyclerView.setAdapter(adapter);
    }

    static class BestZoneViewHolder extends RecyclerView.ViewHolder {

        CRecyclerView list;
        TextView more;

        BestZoneViewHolder(View itemView) {
            super(itemView);
            list = itemView.findViewById(R.id.rv);
            more = itemView.findViewById(R.id.tv_more);
            list.setFocusableInTouchMode(false);
        }
    }

    class BestZoneItemAdapter extends BaseRecyclerAdapter {

        private List<ArticlePage.ArticleItem> items;

        public BestZoneItemAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        /**
         * Copies the given list into a list this adapter owns, so later changes by the caller are
         * not seen. A null list gives an empty one. The count passed to setDataCount always
         * follows the copy.
         */
        public void setItems(List<ArticlePage.ArticleItem> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            setDataCount(this.items.size());
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {

                final ArticlePage.ArticleItem item = this.items.get(position);
                ImageView cover = (ImageView) holder.findView(R.id.iv_cover);
                Context context = cover.getContext();
                ViewGroup.LayoutParams params = cover.getLayoutParams();
                // Square covers: 6 per row on a wide screen, 3 otherwise
                if (AppUtils.isPad(context)) {
                    // On a pad the row holds six covers with five 20 dp gaps between them and a
                    // page margin on each side.
                    params.width = (int) ((AppUtils.getScreenSize(context)[0] - 5 * AppUtils.dp2px(context, 20) -
                            2 * context.getResources().getDimension(R.dimen.native_page_margin)) / 6.0f);
                } else {
                    // Example: on a 1080 px wide screen where 20 dp = 60 px and the page margin is
                    // 48 px, a phone cover is (1080 - 2*60 - 2*48) / 3 = 288 px wide.
                    params.width = (int) ((AppUtils.getScreenSize(context)[0] - 2 * AppUtils.dp2px(context, 20) -
                            2 * context.getResources().getDimension(R.dimen.native_page_margin)) / 3.0f);
                }
                params.height = params.width;
                cover.setLayoutParams(params);
                BestZoneSection.this.loadImage(cover, item.cover);
                BestZoneSection.this.setTextOrHide(holder.findView(R.id.tv_title), item.title);
                BestZoneSection.this.setTextOrHide(holder.findView(R.id.tv_sub_title), item.subTitle);
                TextView priceView = (TextView) holder.findView(R.id.tv_price);
                // The price prefers the JSON rich text, then the Android HTML string, and is
                // hidden when both are empty. Because every branch sets the view, a recycled row
                // never keeps an old price.
                if (!TextUtils.isEmpty(item.html_text_json)) {
                    priceView.setVisibility(View.VISIBLE);
                    RichTextUtils.setRichText(priceView, item.html_text_json);
                } else if (!TextUtils.isEmpty(item.html_text_andriod)) {
                    priceView.setVisibility(View.VISIBLE);
                    priceView.setText(RichTextUtils.toRichText(item.html_text_andriod));
                } else {
                    priceView.setVisibility(View.GONE);
                }
                ((CommonTagLayout) holder.findView(R.id.layout_tag)).setTags(item.labels);
                // The divider shows under every card but the last.
                holder.findView(R.id.line).setVisibility(position != this.items.size() - 1 ? View.VISIBLE : View.GONE);
                holder.getItemView().setOnClickListener(new ActionClickListener(item.action));
        }
    }

    /**
     * Casts the view to TextView. A null or empty text hides it; otherwise it is shown with the
     * text, so recycled rows don't keep stale titles.
     */
    private void setTextOrHide(View view, String text) {
        TextView textView = (TextView) view;
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
