/*
 * Feeds the tape list to a sticky-header list view. Each row shows one track, and consecutive
 * items with the same getIndex() share a header that names the module and offers a download icon.
 * Row labels and the playing highlight come from two flag lists kept parallel to items; the
 * setters only swap the lists and do not refresh the view. Section starts are computed once in the
 * constructor from items as they were then.
 */
package com.galveren.ienglish.recorde;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galveren.ienglish.recorde.module.TapeItem;
import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TapeListAdapter extends BaseAdapter implements
        SectionIndexer, StickyListHeadersAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] sectionNames;
    private int[] sectionPositions;
    ArrayList<TapeItem> items;
    /**
     * Per position: true shows A, false shows B, and null shows no label.
     */
    private List<Boolean> labelFlags = new ArrayList<>();
    /**
     * Per position; entries must be non-null, since getView unboxes them.
     */
    private List<Boolean> playingFlags = new ArrayList<>();
    private com.iss.access.DbUtils dao;
    private String accountId;

    public TapeListAdapter(Context context, ArrayList<TapeItem> items,
                           List<Boolean> labelFlags, List<Boolean> playingFlags, String aid) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        // Starts must be computed before names, because computeSectionNames reads
        // sectionPositions.
        this.sectionPositions = computeSectionStarts();
        this.sectionNames = computeSectionNames();
        this.labelFlags = labelFlags;
        this.playingFlags = playingFlags;

        this.dao = com.iss.access.DbUtils.create(DBManager.getDaoConfig(context));

        this.accountId = aid;
    }

    public void setLabelFlags(List<Boolean> labelFlags) {
        this.labelFlags = labelFlags;
    }

    public void setPlayingFlags(List<Boolean> playingFlags) {
        this.playingFlags = playingFlags;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        // Rows are recycled: a view and holder are created only when none is passed in; otherwise
        // the holder stored as the tag is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ienglish_lv_tape, null);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.title = (TextView) convertView.findViewById(R.id.tv_danyuan2);
            itemViewHolder.label = (TextView) convertView.findViewById(R.id.tvAB);
            itemViewHolder.playingIcon = (ImageView) convertView.findViewById(R.id.ivPlaying);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        itemViewHolder.title.setTag(position);
        //填充数据
        itemViewHolder.title.getPaint();
        itemViewHolder.title.setText(items.get(position).getDisplayName());

        // Both flag lists need at least getCount() entries, or get(position) throws.
        if (labelFlags.get(position) != null){
            itemViewHolder.label.setText(labelFlags.get(position) ? "A" : "B");
        } else {
            itemViewHolder.label.setText("");
        }

        itemViewHolder.playingIcon.setTag(position);
        itemViewHolder.playingIcon.setVisibility(playingFlags.get(position) ? View.VISIBLE : View.GONE);

        // Playing rows show the icon and a blue title; other rows hide the icon and use dark grey.
        itemViewHolder.title.setTextColor(Color.parseColor(playingFlags.get(position) ? "#037BFF" : "#333333"));
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections, every section maps to position 0.
        if (sectionPositions.length == 0) {
            return 0;
        }

        // Ensure we don't go out-of-bounds
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }

        // With starts [0, 3, 7], section 5 is clamped to 2 and returns 7, and section -1 returns
        // 0.
        return sectionPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first start past position and returns the section before it; with starts [0,
        // 3, 7], position 5 stops at 7 and returns 1.
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }

        // Positions at or after the last start belong to the last section; with no sections this
        // returns -1.
        return sectionPositions.length - 1;
    }

    /**
     * Binds the header of the group that holds position: the module name plus the title of that
     * item, and a download icon shown only while the SDK reports the module as not downloaded for
     * accountId.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.ienglish_layout_header, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tvTypeName);
            holder.downloadIcon = (ImageView) convertView.findViewById(R.id.ivDownload);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getModuleName() + " " + items.get(position).getTitle());

        holder.downloadIcon.setTag(position);

        holder.downloadIcon.setVisibility(SDKClient.getService(SdkApi.class).isModuleDownloaded(context, accountId, items.get(position).getAliasName()) ? View.GONE : View.VISIBLE);
        // A new listener is set on each bind, so a recycled header acts on its current position.
        holder.downloadIcon.setOnClickListener(new TapeItemClickListener(this, position));

        return convertView;
    }

    /**
     * The header id groups rows: the sticky list starts a new header wherever consecutive ids
     * differ.
     */
    @Override
    public long getHeaderId(int position) {
        return items.get(position).getIndex();
    }

    private static class HeaderViewHolder {
        TextView title;
        ImageView downloadIcon;
    }

    private static class ItemViewHolder {
        TextView title, label;
        ImageView playingIcon;
    }

    /**
     * Records each position whose getIndex() differs from the item before it; indices [1, 1, 2, 2,
     * 2, 1] give starts [0, 2, 5], because an earlier index that comes back still opens a new
     * section.
     */
    private int[] computeSectionStarts() {
        List<Integer> positions = new ArrayList<>();
        int lastType = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIndex() != lastType) {
                lastType = items.get(i).getIndex();
                positions.add(i);
            }
        }

        int[] ret = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            ret[i] = positions.get(i);
        }

        return ret;
    }

    /**
     * Takes the file name of the first item in each section, indexed the same way as
     * sectionPositions.
     */
    private String[] computeSectionNames() {
        String[] ret = new String[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            ret[i] = items.get(sectionPositions[i]).getFileName();
        }

        return ret;
    }
}
