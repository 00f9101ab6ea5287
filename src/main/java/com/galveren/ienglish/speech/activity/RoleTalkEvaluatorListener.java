/*
 * Receives the speech evaluator's callbacks for one dialogue sentence, given by itemIndex. Start
 * of speech arms the record button with a countdown, and end of speech locks it. The last result
 * either marks the sentence for retry or stores its score and highlighted text, and then starts a
 * RoleTalkSaveScoreTask thread for the database record. Errors and rejected or empty results all
 * take the same retry path: failure tip, retryIndex set to this sentence, selection cleared.
 */
package com.galveren.ienglish.speech.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.galveren.flippedjxb.utils.FlippedjxbUtils;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.parser.SpeechUiHelper;

class RoleTalkEvaluatorListener implements EvaluatorListener {
    final RoleTalkActivity activity;
    final int itemIndex;
    final String referenceText;
    final long durationMillis;

    RoleTalkEvaluatorListener(RoleTalkActivity activity, int itemIndex, String text, long duration) {
        this.activity = activity;
        this.itemIndex = itemIndex;
        this.referenceText = text;
        this.durationMillis = duration;
    }

    @Override
    public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
        // This runs for partial results too, so recording stops on the first result delivered;
        // only the last one is parsed.
        activity.stopRecording();
        if (isLast) {
            // 解析评测结果
            activity.resultText = evaluatorResult.getResultString() + "";
            if (!TextUtils.isEmpty(activity.resultText)) {
                activity.evaluateResult = new XmlResultParser().parse(activity.resultText);
                if (activity.evaluateResult.is_rejected) {
                    activity.resultTip.showFailure();
                    activity.retryIndex = itemIndex;
                    FlippedjxbUtils.showToast(activity, "检测到无音量或音量小", 1000);
                    activity.selectItem(-1);
                } else {
                    // 获取高亮部分数据
                    activity.resultTip.showSuccess();
                    activity.highlightInfo = activity.parseSentences(activity.evaluateResult.sentences);

                    // total_score is scaled by 20, so 4.37 gives 87.4, truncated to 87.
                    activity.score = (int) (activity.evaluateResult.total_score * 20);

                    // 只有一个分值时直接用它计算分数
                    String[] arr = activity.highlightInfo[1].split(",");
                    if (arr.length == 1) {
                        activity.score = (int) (Float.parseFloat(arr[0]) * 20);
                    }
                    activity.talkList.getItems().get(itemIndex).setScore(activity.score);
                    SpannableStringBuilder style = SpeechUiHelper
                            .highlightResult(activity.talkList.getItems().get(itemIndex).getText(), activity.highlightInfo);
                    activity.talkList.getItems().get(itemIndex).setStyle(style);
                    // 评测成功就保存分数
                    RoleTalkSaveScoreTask runnable = new RoleTalkSaveScoreTask(this);
                    activity.scoreThread = new Thread(runnable);
                    activity.scoreThread.start();
                }
                activity.adapter.notifyDataSetChanged();
            } else {
                activity.resultTip.showFailure();
                activity.adapter.notifyDataSetChanged();
                activity.retryIndex = itemIndex;
                activity.selectItem(-1);
            }
        }
    }

    @Override
    public void onError(SpeechError speechError) {
        activity.resultTip.showFailure();
        activity.retryIndex = itemIndex;
        activity.selectItem(-1);
        // Error code 11401 gets the same low-volume toast as a rejected result; any other error
        // shows its own description.
        if (speechError.getErrorCode() == 11401) {
            FlippedjxbUtils.showToast(activity, "检测到无音量或音量小", 1000);
        } else {
            FlippedjxbUtils.showToast(activity, "出错了，" + speechError.getErrorDescription(), 1000);
        }
    }

    @Override
    public void onEndOfSpeech() {
        activity.stopRecording();
        activity.recordButton.setBackgroundResource(R.drawable.ienglish_btn_littlerecording);
        activity.recordButton.stopCountdown();
        // With the click listener removed, the button cannot be pressed while the result is being
        // evaluated.
        activity.recordButton.setOnClickListener(null);
        FlippedjxbUtils.showToast(activity, "正在评测", 800);
    }

    @Override
    public void onBeginOfSpeech() {
        FlippedjxbUtils.showToast(activity, "请朗读", 800);
        activity.recordButton.setBackgroundResource(R.drawable.ienglish_btn_record);
        // The countdown is durationMillis / 1000 in whole seconds, so 4500 ms gives 4.
        activity.recordButton.startCountdown((int) (durationMillis / 1000));
        activity.recordButton.setVisibility(View.VISIBLE);
        // The activity becomes the button's click handler, so a tap during the countdown reaches
        // the activity.
        activity.recordButton.setOnClickListener(activity);
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
