/*
 * Drives the role-talk screen from messages on the activity's handler. Messages 0, 1 and 2 are
 * progress ticks for play modes 0, 1 and 2. Each tick syncs the list to the player, updates the
 * seek bar and time label, and posts itself again 100 ms later. Message 3 builds the result list
 * from activity.savedScores and the current talkList and passes it to showResult.
 */
package com.galveren.ienglish.speech.activity;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;

import com.galveren.flippedjxb.utils.TimeUtils;
import com.galveren.ienglish.speech.model.TalkItem;
import com.galveren.ienglish.speech.model.TalkList;
import com.galveren.ienglish.speech.parser.SpeechUiHelper;

import java.util.ArrayList;
import java.util.List;

class RoleTalkProgressHandler extends Handler {
    final RoleTalkActivity activity;

    RoleTalkProgressHandler(RoleTalkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A tick loop stops when the player position reaches the duration, when paused is set, or
        // when playMode no longer matches the message, since nothing re-posts it then; a new
        // message must be sent to restart it.
        if (msg.what == 0) {
            if (activity.player.getCurrentPosition() < activity.player
                    .getDuration() && !activity.paused) {
                if (activity.playMode == 0) {
                    activity.syncListenProgress();
                    activity.seekBar.setProgress(activity.player
                            .getCurrentPosition());
                    activity.timeView.setText(TimeUtils
                            .toTime(activity.player.getCurrentPosition()));
                    // At one tick per 100 ms, 30 s of playback gets about 300 list syncs.
                    activity.handler.sendEmptyMessageDelayed(0, 100);
                }
            }
        } else if (msg.what == 1) {
            if (activity.player.getCurrentPosition() < activity.player
                    .getDuration() && !activity.paused) {
                if (activity.playMode == 1) {
                    activity.syncFollowProgress();
                    activity.seekBar.setProgress(activity.player
                            .getCurrentPosition());
                    activity.timeView.setText(TimeUtils
                            .toTime(activity.player.getCurrentPosition()));
                    activity.handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        } else if (msg.what == 3) {
            // 成绩页面的数据列表
            TalkList talkList = new TalkList();
            // Each result row joins two sources at the same index: stored fields (bookId, score,
            // recordFile, testId, pointCnt, sentence, point) come from savedScores, and timing,
            // audio, text, translation and role come from talkList. savedScores must hold at least
            // as many entries, in the same order, or get(i) throws.
            talkList.setType(activity.talkList.getType());
            List<TalkItem> items = new ArrayList<TalkItem>();
            int i;
            for (i = 0; i < activity.talkList.getItems().size(); i++) {
                TalkItem item = new TalkItem();
                item.setBookId(activity.savedScores.get(i).getBookId());
                item.setScore(activity.savedScores.get(i).getScore());
                item.setRecordFile(activity.savedScores.get(i).getRecordFile());
                item.setTestId(activity.savedScores.get(i).getTestId());
                item.setPointCnt(activity.savedScores.get(i).getPointCnt());
                item.setSentence(activity.savedScores.get(i).getSentence());
                item.setPoint(activity.savedScores.get(i).getPoint());
                item.setStartTime(activity.talkList.getItems().get(i).getStartTime());
                item.setEndTime(activity.talkList.getItems().get(i).getEndTime());
                item.setDuration(activity.talkList.getItems().get(i).getDuration());
                item.setAudioFile(activity.talkList.getItems().get(i).getAudioFile());
                item.setText(activity.talkList.getItems().get(i).getText());
                item.setTranslation(activity.talkList.getItems().get(i).getTranslation());
                item.setRole(activity.talkList.getItems().get(i).getRole());
                // The stored pointCnt and point are passed as the same two-entry pair the
                // evaluator listener gives highlightResult, so saved rows are styled like fresh
                // results.
                SpannableStringBuilder style = SpeechUiHelper
                        .highlightResult(activity.talkList.getItems().get(i).getText(),
                                new String[] { item.getPointCnt(), item.getPoint() });
                item.setStyle(style);
                items.add(item);
            }
            talkList.setItems(items);
            activity.showResult(talkList);

        } else if (msg.what == 2) {
            if (activity.player.getCurrentPosition() < activity.player
                    .getDuration() && !activity.paused) {
                if (activity.playMode == 2) {
                    activity.syncRolePlayProgress();
                    activity.seekBar.setProgress(activity.player
                            .getCurrentPosition());
                    activity.timeView.setText(TimeUtils
                            .toTime(activity.player.getCurrentPosition()));
                    activity.handler.sendEmptyMessageDelayed(2, 100);
                }
            }
        }
    }
}
