/*
 * Binds a section header row with a title and an optional "more" control on the right. The title
 * shows HTML text if present, otherwise plain text, and is hidden if neither is set. The more
 * control shows rich text if present, otherwise an image, and nothing if neither is set. Both more
 * views run the same action, taken from the header stored in the holder at bind time.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.SectionHeader;
import com.valletix.jalrorix.utils.RichTextUtils;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.AppUtils;

public class SectionBinder extends BaseNativeItem<SectionHeader, SectionBinder.SectionHolder> {
    public SectionBinder(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    protected SectionHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return buildHolder(inflater, parent);
    }

    @NonNull
    protected SectionHolder buildHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.native_page_item_section, parent, false);
        // Horizontal padding is 24 dp on tablets and 12 dp elsewhere, applied once when the view
        // is created.
        int padding = AppUtils.dpToPx(parent.getContext(), AppUtils.isTablet(parent.getContext()) ? 24 : 12);
        view.setPadding(padding, 0, padding, 0);
        return new SectionHolder(view, this);
    }

    @Override
    protected void onBindViewHolder(@NonNull SectionHolder holder, @NonNull SectionHeader item) {
        // The header gives the bottom margin in dp; it is converted to pixels on each bind, so
        // rebinding with a different header updates it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
        lp.bottomMargin = AppUtils.dpToPx(holder.title.getContext(), item.bottomMargin);
        holder.title.setLayoutParams(lp);
        // htmltitle wins over title even when both are set, and an empty string counts the same as
        // null.
        if (!TextUtils.isEmpty(item.htmltitle)) {
            holder.title.setVisibility(View.VISIBLE);
            RichTextUtils.setRichText(holder.title, item.htmltitle);
        } else if (!TextUtils.isEmpty(item.title)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.title);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        // Text and icon exclude each other: whichever is chosen, the other is hidden, so a
        // recycled row does not show both.
        if (!TextUtils.isEmpty(item.moretitle)) {
            holder.moreTitle.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.GONE);
            RichTextUtils.setRichText(holder.moreTitle, item.moretitle);
        } else if (!TextUtils.isEmpty(item.more)) {
            holder.moreTitle.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            loadImageWithOptions(holder.moreIcon, item.more, null);
        } else {
            holder.moreTitle.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.GONE);
        }
        // The click listeners read this field when tapped, so they act on the most recently bound
        // header.
        holder.data = item;
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView moreIcon;
        TextView moreTitle;
        SectionHeader data;

        /**
         * Listeners are attached once here rather than on each bind; they reach the binder passed
         * in to run the action.
         */
        SectionHolder(View itemView, final SectionBinder binder) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            moreIcon = itemView.findViewById(R.id.more);
            moreTitle = itemView.findViewById(R.id.moretitle);
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binder.handleAction(data.action);
                }
            });
            moreTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binder.handleAction(data.action);
                }
            });
        }
    }
}
