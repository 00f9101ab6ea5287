/*
 * Shows a feedback row for a PlaceholderModel item and passes each tap on its layout to the
 * FeedbackListener supplied in the constructor. It extends the list library's ItemViewBinder
 * directly, so it has no fragment and no shared image or action helpers.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.PlaceholderModel;

import me.drakeet.multitype.ItemViewBinder;

public class FeedbackBinder extends ItemViewBinder {
    /**
     * The listener is stored as given; onClick calls it without a null check, so a null listener
     * throws on the first tap.
     */
    public FeedbackBinder(FeedbackListener listener) {
        this.listener = listener;
    }

    private FeedbackListener listener;

    /**
     * Callback that receives feedback taps; it carries no data about the item.
     */
    public interface FeedbackListener{
       void onFeedbackClick();
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createFeedbackHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindFeedback((FeedbackHolder)holder, (PlaceholderModel)item);
    }

    static class FeedbackHolder extends RecyclerView.ViewHolder{
        LinearLayout feedbackLayout;
        FeedbackHolder(View itemView) {
            super(itemView);
            feedbackLayout = (LinearLayout)itemView.findViewById(R.id.ll_feedback);
        }
    }

    @NonNull
    protected FeedbackHolder createFeedbackHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.native_page_click_read_feedback, parent, false);
        return new FeedbackHolder(view);
    }

    /**
     * The model is never read; binding only attaches the click listener.
     */
    protected void bindFeedback(@NonNull final FeedbackHolder holder, @NonNull PlaceholderModel foot) {
        holder.feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFeedbackClick();
            }
        });
    }
}
