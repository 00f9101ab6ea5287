/*
 * A mutable bean for one role-talk line. RoleTalkAdapter reads the role, the text or style, the
 * translation and the score from it. Times are longs in video milliseconds, and the setters take
 * any value without checks. The second group of string fields has the same names and types as
 * TalkScore's, so a stored best score can sit on the line shown in the result list. It is not
 * Serializable.
 */
package com.galveren.ienglish.speech.model;

/** One line of a role-talk video: who says it, when (ms in the video), its audio, text, translation and score. */
public class TalkItem {
    private String role, audioFile, text, translation;
    /**
     * Nothing ties duration to endTime minus startTime; each is set on its own.
     */
    private long startTime, endTime, duration;
    /**
     * Defaults to 0 until set; RoleTalkAdapter shows it only when a style is set and the value is
     * at least 0.
     */
    private int score;
    /** From the line's stored best score (TalkScore) on the result list. */
    private String bookId, recordFile, testId, point, pointCnt, sentence;
    /**
     * A CharSequence so it can carry colour spans; while it is null, RoleTalkAdapter falls back to
     * the plain text and hides the score.
     */
    private CharSequence style;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
    /**
     * These accessors, down to getSentence, mirror TalkScore's fields one for one.
     */
    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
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

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    /** The text coloured by word score, once the line is scored. */
    public CharSequence getStyle() {
        return style;
    }

    public void setStyle(CharSequence style) {
        this.style = style;
    }
}
