/*
 * Saves one sentence's successful evaluation; RoleTalkEvaluatorListener runs it on its own thread.
 * It finds the row seeded by RoleTalkInitDbTask under the same testId key. If the new score is at
 * least the stored one, it copies the recording and writes the score, file path and highlight data
 * back.
 */
package com.galveren.ienglish.speech.activity;

import com.iss.access.db.sqlite.Selector;
import com.iss.access.exception.DbException;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.FileUtil;
import com.galveren.ienglish.speech.db.TalkScore;

class RoleTalkSaveScoreTask implements Runnable {
    final RoleTalkEvaluatorListener resultListener;

    RoleTalkSaveScoreTask(RoleTalkEvaluatorListener parent) {
        this.resultListener = parent;
    }

    @Override
    public void run() {
        try {
            String lessonKey = resultListener.activity.lessons.get(
                    resultListener.activity.lessonIndex).getBookId();
            // 获取单元编号
            String unitId = resultListener.activity.lessons.get(
                    resultListener.activity.lessonIndex).getUnitId();
            TalkScore score = resultListener.activity.db
                    .findFirst(Selector.from(TalkScore.class).where(
                            "testId",
                            "=",
                            resultListener.activity.userId
                                    + resultListener.activity.courseId + lessonKey + unitId
                                    + resultListener.activity.talkList.getItems().get(resultListener.itemIndex)
                                    .getText()));
            // 不用保存文件
            if (score == null) {
                // A missing row means nothing was seeded for this sentence, so neither the file
                // nor the score is written.
                return;
            }
            // 当分数不低于本地记录时才保存新成绩
            if (resultListener.activity.score >= score.getScore()) {
                // 保存录音本地文件夹
                String copyFilePath = resultListener.activity.recordRoot
                        + SDKClient.getService(SdkApi.class)
                        .c16(lessonKey) + "/yypc/"
                        + resultListener.activity.talkList.getItems().get(resultListener.itemIndex)
                        .getText() + "copy.pcm";
                FileUtil.copyFile(resultListener.referenceText, copyFilePath);
                score.setScore(resultListener.activity.score);
                score.setRecordFile(copyFilePath);
                // highlightInfo[1] is stored as point and highlightInfo[0] as pointCnt;
                // RoleTalkProgressHandler passes them back to highlightResult as pointCnt, point.
                score.setPoint(resultListener.activity.highlightInfo[1]);
                score.setPointCnt(resultListener.activity.highlightInfo[0]);
                // 存储到数据库
                resultListener.activity.db.saveOrUpdate(score);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
