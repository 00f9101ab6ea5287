/*
 * Adapts a list of stored best scores for a ListView, one row per TalkScore. getView inflates a
 * row or reuses a recycled one, fills in the sentence and the score, and shows the play control
 * only when the row has a recording file. Tapping that control hands the row's recordFile to the
 * listener given at construction, so the hosting screen does the actual playback.
 */
package com.galveren.ienglish.speech.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.db.TalkScore;

import java.util.List;

/** The best score of each line with its sentence; a line with a recording plays it through the listener. */
public class BestScoreAdapter extends BaseAdapter {

    /**
     * Implemented by the hosting screen; it receives the row's recordFile string exactly as
     * stored.
     */
    public interface OnVoiceFileReadyListener {
        void onVoiceFileReady(String fileName);
    }

    private final Context context;
    /**
     * Kept by reference, not copied, so the caller's edits show up once the list is redrawn.
     */
    private final List<TalkScore> items;
    private final OnVoiceFileReadyListener listener;

    public BestScoreAdapter(Context context, List<TalkScore> items, OnVoiceFileReadyListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TalkScore getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old values, so every view below is set on each call, including
        // both visibility states.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ienglish_item_best_score, parent, false);
        }
        final TalkScore score = items.get(position);
        ((TextView) convertView.findViewById(R.id.best_score_sentence)).setText(score.getSentence());
        // -1 marks a line not scored yet.
        ((TextView) convertView.findViewById(R.id.best_score_score))
                .setText(score.getScore() < 0 ? "--" : String.valueOf(score.getScore()));
        View play = convertView.findViewById(R.id.best_score_play);
        // INVISIBLE rather than GONE, so the control still takes up its space in the row.
        play.setVisibility(TextUtils.isEmpty(score.getRecordFile()) ? View.INVISIBLE : View.VISIBLE);
        // A new listener is made on each bind and captures this row's score, so a reused view
        // never plays the previous row's file.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must not be null; it is called here without a check.
                listener.onVoiceFileReady(score.getRecordFile());
            }
        });
        return convertView;
    }
}
