package com.galveren.ienglish.speech.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.model.TalkLesson;

/** The lesson row of the role-talk and video lists: module, title and mm:ss, with a note after the time. */
public class LessonRow {

    public static View bind(Context context, View convertView, TalkLesson lesson, String timeNote) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ienglish_item_video, null);
        }
        ((TextView) convertView.findViewById(R.id.video_item_module)).setText(lesson.getName() + " " + lesson.getMainTitle());
        ((TextView) convertView.findViewById(R.id.video_item_title)).setText(lesson.getTitle());
        long seconds = lesson.getDuration() / 1000;
        ((TextView) convertView.findViewById(R.id.video_item_time)).setText(String.format("%02d:%02d", seconds / 60, seconds % 60) + timeNote);
        return convertView;
    }
}
