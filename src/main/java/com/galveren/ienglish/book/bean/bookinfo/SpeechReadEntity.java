package com.galveren.ienglish.book.bean.bookinfo;

/** One sentence area of a page for reading aloud: its audio, its place in the reading order and its translation; sorted top to bottom, then left to right. */
public class SpeechReadEntity extends PageAreaEntity implements Comparable<SpeechReadEntity> {
    private String mp3;
    private int sequenced;
    private String translate;

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public int getSequenced() {
        return sequenced;
    }

    public void setSequenced(int sequenced) {
        this.sequenced = sequenced;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    @Override
    public int compareTo(SpeechReadEntity other) {
        return y != other.y ? Integer.compare(y, other.y) : Integer.compare(x, other.x);
    }
}
