/*
 * Shows a fixed list of five report reasons and tracks the one the user picked. choosePosition is
 * the single selection shared by all rows, with -1 meaning none. A row click stores its position
 * and rebinds every row so only the chosen one is highlighted. getReason turns the selection back
 * into its reason text.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.common.R;

import java.util.ArrayList;
import java.util.List;

public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonVH> {

    /**
     * Filled once in the constructor in a fixed order. choosePosition is an index into this list,
     * so reordering it changes which reason a saved position means.
     */
    List<String> reasons=new ArrayList<>();
    private Context context;
    private int choosePosition=-1;

    public ReasonAdapter(Context context) {
        this.context = context;
        reasons.add("涉黄");
        reasons.add("骂人");
        reasons.add("刷屏");
        reasons.add("无意义文字");
        reasons.add("其他");
    }

    @Override
    public ReasonVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReasonVH(LayoutInflater.from(context).inflate(R.layout.layout_abuse_reason_item,parent,false),this);
    }

    @Override
    public void onBindViewHolder(ReasonVH vh, int position) {
        // Every row except the chosen one gets the unchosen background with opaque light-gray
        // text, and every row does when choosePosition is -1.
        if(choosePosition==-1||!(choosePosition==position)){
            vh.reason.setBackground(ContextCompat.getDrawable(context,R.drawable.tim_reason_unchoosed));
            vh.reason.setTextColor(0xffcccccc);
        }else{
            vh.reason.setBackground(ContextCompat.getDrawable(context,R.drawable.tim_reason_choosed));
            vh.reason.setTextColor(Color.WHITE);
        }
        String reasonText=reasons.get(position);
        vh.reason.setText(reasonText);
    }

    public String getReason(){
        // Returns "" when nothing is chosen. A position outside 0..4 would make reasons.get throw.
        if(choosePosition==-1)
            return "";
        return reasons.get(choosePosition);
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    public int getChoosePosition() {
        return choosePosition;
    }

    /**
     * Does not refresh any row, so callers must notify the adapter, as ReasonVH's click handler
     * does.
     */
    public void setChoosePosition(int choosePosition) {
        this.choosePosition = choosePosition;
    }

    public class ReasonVH extends RecyclerView.ViewHolder {

        TextView reason;
        ReasonAdapter reasonAdapter;

        public ReasonVH(View view, final ReasonAdapter adapter) {
            super(view);
            reasonAdapter=adapter;
            reason=(TextView)view.findViewById(R.id.reason);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is -1, so a click during a pending layout clears the selection.
                    // The full refresh is needed because the previously chosen row must also lose
                    // its highlight.
                    reasonAdapter.setChoosePosition(getAdapterPosition());
                    reasonAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
