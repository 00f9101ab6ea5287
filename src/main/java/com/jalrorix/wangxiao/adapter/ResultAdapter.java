/*
 * Lists each user's exercise result: avatar, name, time used and a mark for right, wrong or mixed.
 * The results list starts as null, and the list stays empty until setResults supplies one and
 * refreshes the whole view. The framework callbacks hand off to createHolder and bindHolder, which
 * inflate the item layout and fill a ResultViewHolder.
 */
package com.jalrorix.wangxiao.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.common.R;
import com.jalrorix.wangxiao.bean.UserResultInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 结果列表adapter
 */
public class ResultAdapter extends RecyclerView.Adapter {

    private List<UserResultInfo> results;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ResultViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setResults(List<UserResultInfo> results) {
        this.results = results;
        // Replacing the whole list calls for a full refresh, because no per-item changes are
        // known.
        notifyDataSetChanged();
    }


    @NonNull
    public ResultViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View userView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wx_interupt_finish_exercises_item, parent, false);
        return new ResultViewHolder(userView);
    }

    public void bindHolder(@NonNull ResultViewHolder holder, int position) {
        UserResultInfo info = results.get(position);
        Glide.with(holder.itemView.getContext()).load(info.headImage).into(holder.avatarView);
        holder.nameView.setText(info.userName);
        DecimalFormat df = new DecimalFormat("0.0");
        // consumeTime is divided by 1000 to give seconds with one decimal. For example, 1500 gives
        // "1.5s" and 2000 gives "2.0s".
        String time = df.format(info.consumeTime / 1000f) + "s";
        holder.timeView.setText(time);
        // A result of 0 selects the right icon, 1 selects the wrong icon, and any other value
        // selects the right-and-wrong icon.
        holder.correctView.setImageResource(info.result == 0 ? R.drawable.wx_group_right : info.result == 1 ? R.drawable.wx_group_wrong : R.drawable.wx_group_right_wrong);
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        ImageView correctView;

        ResultViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            correctView = itemView.findViewById(R.id.iv_correct);
        }
    }
}
