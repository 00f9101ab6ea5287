/*
 * Lists scored words: each row shows the word in a text color chosen by grade and its numeric
 * score on a badge of the matching grade, with a null list shown as empty.
 */
package com.example.evaluation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.evaluation.model.WordBean;

import java.util.List;

class WordAdapter extends RecyclerView.Adapter {

    private final List<WordBean> words;

    /**
     * Taken from the parent in createHolder, which always runs before a holder is bound, so
     * bindHolder resolves colors against the RecyclerView's context.
     */
    private Context context;

    WordAdapter(List<WordBean> words) {
        this.words = words;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WordHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public WordHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.evaluation_layout_word, parent, false);
        return new WordHolder(view);
    }

    public void bindHolder(WordHolder holder, int position) {
        WordBean word = words.get(position);
        int score = word.getScore();

        int color;
        // Bands: 85 and up is excellent, 60 to 84 pass, below 60 fail; a score of 59 gets the fail
        // color and fail badge.
        if (score >= 85) {
            color = context.getResources().getColor(R.color.evaluation_score_exl);
            holder.scoreView.setBackgroundResource(R.drawable.evaluation_word_exl);
        } else if (score >= 60) {
            color = context.getResources().getColor(R.color.evaluation_score_fine);
            holder.scoreView.setBackgroundResource(R.drawable.evaluation_word_pass);
        } else {
            color = context.getResources().getColor(R.color.evaluation_score_fail);
            holder.scoreView.setBackgroundResource(R.drawable.evaluation_word_fail);
        }
        holder.wordView.setText(word.getWord());
        holder.wordView.setTextColor(color);
        // The score is shown as plain integer text on the grade badge.
        holder.scoreView.setText(String.valueOf(score));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so bindHolder is never called against it.
        return words == null ? 0 : words.size();
    }

    class WordHolder extends RecyclerView.ViewHolder {
        TextView wordView;
        TextView scoreView;

        WordHolder(View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.tvWord);
            scoreView = itemView.findViewById(R.id.tvWordScore);
        }
    }

}
