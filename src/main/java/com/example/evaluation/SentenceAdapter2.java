/*
 * Shows one cell per sentence: a graded result icon where a sentence has a result, otherwise its
 * 1-based number, plus a top marker on the selected cell. Holders are recorded by position as they
 * are bound, so the marker can be hidden without a rebind. Tapping a cell asks the hosting
 * activity to scroll to it and then selects it, so the list must be hosted in an
 * EvaluationActivity.
 */
package com.example.evaluation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.evaluation.model.SentenceBean;

class SentenceAdapter2 extends RecyclerView.Adapter {
    /**
     * A null entry means the sentence has no result yet; the array length fixes the item count and
     * the size of holders.
     */
    private SentenceBean[] sentences;
    private EvaluationActivity activity;
    /**
     * -1 means no marker is showing; selectedPosition starts at 0, so until a selection is made
     * the first cell shows the marker.
     */
    private int highlightedPosition = -1;
    /**
     * Holder most recently bound at each position, used when clearing the marker.
     */
    private SentenceHolder[] holders;
    private int selectedPosition;

    SentenceAdapter2(SentenceBean[] sentences) {
        this.sentences = sentences;
        holders = new SentenceHolder[sentences.length];
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SentenceHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SentenceHolder createHolder(ViewGroup parent, int viewType) {
        // Takes the hosting activity from the parent's context; the cast throws ClassCastException
        // if the list lives in another kind of context.
        activity = (EvaluationActivity) parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluation_layout_index, parent, false);
        return new SentenceHolder(view);
    }

    public void bindHolder(SentenceHolder holder, int position) {
        SentenceBean sentence = sentences[position];
        holders[position] = holder;
        if (sentence != null) {
            //展示结果图标
            holder.numberView.setVisibility(View.GONE);
            holder.resultView.setVisibility(View.VISIBLE);
            int score = sentence.getOverall();
            // Overall score bands: 85 and above is excellent, 60 to 84 fine, below 60 fail; an
            // overall of 72 picks the fine icon.
            if (score >= 85) {
                holder.resultView.setBackgroundResource(R.drawable.evaluation_score_exl);
            } else if (score >= 60) {
                holder.resultView.setBackgroundResource(R.drawable.evaluation_score_fine);
            } else {
                holder.resultView.setBackgroundResource(R.drawable.evaluation_score_fail);
            }
        } else {
            //展示句子序号
            holder.resultView.setVisibility(View.GONE);
            holder.numberView.setVisibility(View.VISIBLE);
            // Numbers start at 1, so position 0 shows "1".
            holder.numberView.setText(String.valueOf(position + 1));
            holder.numberView.setBackgroundResource(R.drawable.evaluation_bg_sentence_number);
        }
        updateHighlight(holder, position);
    }

    private void updateHighlight(SentenceHolder holder, int position) {
        if (selectedPosition == position) {
            holder.topIndex.setVisibility(View.VISIBLE);
        } else {
            holder.topIndex.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return sentences.length;
    }

    /**
     * Selecting a new position rebinds all items so only that cell shows the marker; selecting 3
     * while 3 is highlighted does nothing. Passing -1 hides the marker on the recorded holder
     * alone, without a rebind, and leaves selectedPosition as it was.
     */
    void setSelectedPosition(int selectedPosition) {
        if (selectedPosition != -1) {
            if (selectedPosition != highlightedPosition) {
                this.selectedPosition = selectedPosition;
                highlightedPosition = selectedPosition;
                notifyDataSetChanged();
            }
        } else {
            if (highlightedPosition != -1) {
                holders[highlightedPosition].topIndex.setVisibility(View.INVISIBLE);
            }
            highlightedPosition = -1;
        }
    }

    class SentenceHolder extends RecyclerView.ViewHolder {
        FrameLayout resultContainer;
        FrameLayout topIndex;
        TextView numberView;
        ImageView resultView;
        SentenceHolder(View itemView) {
            super(itemView);
            resultContainer = itemView.findViewById(R.id.flResultContainer);
            topIndex = itemView.findViewById(R.id.fl_top_index);
            numberView = itemView.findViewById(R.id.tvNumber);
            resultView = itemView.findViewById(R.id.ivResult);
            resultContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    activity.scrollToItem(position);
                    // Scrolls first, then moves the marker to the tapped cell.
                    setSelectedPosition(position);
                }
            });
        }
    }
}
