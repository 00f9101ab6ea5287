/*
 * Creates the score table if it is missing. When the current lesson has no record yet, it seeds
 * one row per sentence with score -1 and an empty record file. Each row's testId is userId +
 * courseId + bookId + unitId + sentence text, joined with no separator, the same key
 * RoleTalkSaveScoreTask looks up later.
 */
package com.galveren.ienglish.speech.activity;

import com.iss.access.db.sqlite.Selector;
import com.iss.access.exception.DbException;
import com.galveren.ienglish.speech.db.TalkScore;

class RoleTalkInitDbTask implements Runnable {
    final RoleTalkActivity activity;

    RoleTalkInitDbTask(RoleTalkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.db
                    .execNonQuery("create table if not exists com_galveren_ienglish_db_xutilsDB_score_TalkScore (id integer primary key autoincrement, score integer, recordFile text,testId text,point text,pointCnt text,bookId text,sentence text)");
            String lessonKey = activity.lessons.get(activity.lessonIndex).getBookId();
            // 获取单元编号
            String unitId = activity.lessons.get(activity.lessonIndex).getUnitId();
            // Only the first sentence's key is checked, so if that row exists no rows are added
            // for the others; talkList needs at least one item, or get(0) throws.
            TalkScore score = activity.db.findFirst(Selector.from(TalkScore.class).where(
                    "testId", "=",
                    activity.userId + activity.courseId + lessonKey + unitId + activity.talkList.getItems().get(0).getText()));
            // 还没有记录时为每句话初始化一条成绩记录
            if (score == null) {
                for (int i = 0; i < activity.talkList.getItems().size(); i++) {
                    TalkScore newScore = new TalkScore();
                    newScore.setBookId(activity.userId + activity.courseId + lessonKey + unitId);
                    newScore.setTestId(activity.userId + activity.courseId + lessonKey + unitId + activity.talkList.getItems().get(i).getText());
                    // With the -1 placeholder, the first successful evaluation, with any score of
                    // 0 or more, passes the save task's not-lower check.
                    newScore.setScore(-1);
                    newScore.setSentence(activity.talkList.getItems().get(i).getText());
                    newScore.setRecordFile("");
                    activity.db.saveOrUpdate(newScore);
                }
            }
        } catch (DbException e) {
        }
    }
}
