/*
 * Shows class score items in a RecyclerView, one row per ScoreItem with its description, a score
 * and a comparison with the class average. Each bind calls the holder's updateScore, which reads
 * the item at the holder's adapter position. Two flags decide what is shown: whether the current
 * user, found in the room by the app's uid, is an instructor, and whether the adapter was built in
 * team mode. An item with explain text gets a question icon, and tapping it sends that text to the
 * listener set by setListener.
 */
package com.jalrorix.wangxiao.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.util.AppUtils;
import com.tencent.qcloud.common.R;
import com.jalrorix.wangxiao.bean.ClassScore;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.callback.ResultCallback;

import java.util.List;

/**
 * 评分显示
 */
public class ScoreAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * For non-instructors, team mode hides the gap text and all three trend arrows.
     */
    private boolean teamMode;
    private List<ClassScore.ScoreItem> scoreItems;
    private ResultCallback<String> listener;

    /**
     * Used to look up the current user's role. A null room makes every viewer a non-instructor.
     */
    private Room room;

    public void setListener(ResultCallback<String> listener) {
        this.listener = listener;
    }

    public ScoreAdapter(Context context, boolean teamMode, List<ClassScore.ScoreItem> scoreItems, Room room) {
        this.context = context;
        this.teamMode = teamMode;
        this.scoreItems = scoreItems;
        this.room = room;
    }

    @NonNull
    public ScoreViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View userView = LayoutInflater.from(context).inflate(R.layout.layout_item_score, parent, false);
        return new ScoreViewHolder(userView);
    }

    /**
     * position is not used here; updateScore reads getAdapterPosition instead.
     */
    public void bindHolder(@NonNull ScoreViewHolder holder, int position) {
        holder.updateScore();
    }

    public ClassScore.ScoreItem getScoreItem(int position) {
        return scoreItems.get(position);
    }

    @Override
    public int getItemCount() {
        return scoreItems == null ? 0 : scoreItems.size();
    }


    class ScoreViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView gapView;
        ImageView ascendView;
        ImageView descendView;
        ImageView equalView;
        TextView valueView;
        ImageView questionView;
        View frameView;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.wx_ke_hou_score_item_name);
            gapView = itemView.findViewById(R.id.wx_ke_hou_score_gap);
            ascendView = itemView.findViewById(R.id.wx_ke_hou_score_ascend);
            descendView = itemView.findViewById(R.id.wx_ke_hou_score_descend);
            equalView = itemView.findViewById(R.id.wx_ke_hou_score_equal);
            valueView = itemView.findViewById(R.id.wx_ke_hou_score_value);
            questionView = itemView.findViewById(R.id.ivQuestion);
            frameView = itemView.findViewById(R.id.scoreNameFrame);
        }

        private void updateScore() {
            SimplifySpanBuild spanBuilder = new SimplifySpanBuild(context, gapView);
            final ClassScore.ScoreItem item = getScoreItem(getAdapterPosition());
            // Only the last row's name is bold. The flag is reset on the other rows because
            // holders are reused.
            if (scoreItems.size() - 1 == getAdapterPosition()) {
                nameView.getPaint().setFakeBoldText(true);
            } else {
                nameView.getPaint().setFakeBoldText(false);
            }
            nameView.setText(item.desc);
            long uid = AppUtils.getUid(context);
            boolean isteacher = room != null ? room.getUser(uid).isInstructor() : false;
            if (isteacher) {
                descendView.setVisibility(View.INVISIBLE);
                ascendView.setVisibility(View.INVISIBLE);
                equalView.setVisibility(View.INVISIBLE);
                // Instructors see "--" in place of a score and no trend arrows.
                valueView.setText("--");
            } else {
                // Non-instructors see their personal score with a plus sign, for example "+12".
                valueView.setText("+" + item.personal);
            }

            // The question icon and click handler are set only when explain is non-empty, and are
            // hidden and cleared otherwise. A click passes explain to the listener if one is set.
            if (!TextUtils.isEmpty(item.explain)) {
                questionView.setVisibility(View.VISIBLE);
                frameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.accept(item.explain);
                        }
                    }
                });
            } else {
                questionView.setVisibility(View.GONE);
                frameView.setOnClickListener(null);
            }

            // Personal minus average. For example, personal 30 and average 25 give 5, so outside
            // team mode the row shows 比班级平均分高 followed by a red 5 and the ascend arrow.
            int scroreDiffValue = item.personal - item.average;
            if (isteacher) {
                // Instructors see the class average as plain text, for example 班级平均分25.
                gapView.setText("班级平均分" + item.average);
            } else if (teamMode) {
                gapView.setVisibility(View.INVISIBLE);
                descendView.setVisibility(View.INVISIBLE);
                ascendView.setVisibility(View.INVISIBLE);
                equalView.setVisibility(View.INVISIBLE);
            } else {
                if (scroreDiffValue < 0) {
                    // For the 团队胜利学分 item, fixed messages replace the difference: 恭喜你队获得胜利 when
                    // above average and 胜利可获得40学分 otherwise.
                    if ("团队胜利学分".equals(item.desc)) {
                        spanBuilder.append("胜利可获得40学分");
                    } else {
                        spanBuilder.append("比班级平均分低").append(new SpecialTextUnit(Math.abs(scroreDiffValue) + "").setTextColor(0xffff0036));
                    }
                    descendView.setVisibility(View.VISIBLE);
                    ascendView.setVisibility(View.INVISIBLE);
                    equalView.setVisibility(View.INVISIBLE);
                } else if (scroreDiffValue > 0) {
                    if ("团队胜利学分".equals(item.desc)) {
                        spanBuilder.append("恭喜你队获得胜利");
                    } else {
                        spanBuilder.append("比班级平均分高").append(new SpecialTextUnit(Math.abs(scroreDiffValue) + "").setTextColor(0xffff0036));
                    }
                    descendView.setVisibility(View.INVISIBLE);
                    ascendView.setVisibility(View.VISIBLE);
                    equalView.setVisibility(View.INVISIBLE);
                } else {
                    if ("团队胜利学分".equals(item.desc)) {
                        spanBuilder.append("胜利可获得40学分");
                    } else {
                        spanBuilder.append("与班级平均分持平");
                    }
                    descendView.setVisibility(View.INVISIBLE);
                    ascendView.setVisibility(View.INVISIBLE);
                    equalView.setVisibility(View.VISIBLE);
                }
                // The span built above is applied only in this branch, for non-instructors outside
                // team mode.
                gapView.setText(spanBuilder.build());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ScoreViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
