package com.galveren.ienglish.speech.db;

import com.cyvadex.access.db.annotation.Table;

/**
 * The best score of one role-talk line: testId is userId + courseId + module + unit + line text, bookId the same
 * key without the text; recordFile is the copy of that attempt's recording, point/pointCnt its word scores and words.
 */
@Table(name = "com_galveren_ienglish_db_xutilsDB_score_TalkScore")
public class TalkScore {
    private int id;
    private int score;
    private String recordFile, testId, point, pointCnt, bookId, sentence;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPointCnt() {
        return pointCnt;
    }

    public void setPointCnt(String pointCnt) {
        this.pointCnt = pointCnt;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }
}
