/*
 * Holds the scoring result of one recorded sentence: fluency, integrity, rhythm and overall
 * scores, per-word results, the mp3 path and upload file, its position and the engine used. All
 * state is private behind plain getters and setters, except isExpertMode.
 */
package com.example.evaluation.model;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class SentenceBean implements Serializable {
    private int fluency;
    private int integrity;
    private int rhythm;
    private int overall;
    /**
     * Public with no accessor, so callers read and write it directly.
     */
    public boolean isExpertMode;
    private String mp3Path;
    /**
     * Java serialization of this bean succeeds only if the list implementation and every WordBean
     * in it are Serializable.
     */
    private List<WordBean> words;
    private int position;
    private File uploadFile;
    private String engine_used;

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public String getMp3Path() {
        return mp3Path;
    }

    public void setMp3Path(String mp3Path) {
        this.mp3Path = mp3Path;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getRhythm() {
        return rhythm;
    }

    public void setRhythm(int rhythm) {
        this.rhythm = rhythm;
    }

    public List<WordBean> getWords() {
        return words;
    }

    public void setWords(List<WordBean> words) {
        this.words = words;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(File uploadFile) {
        this.uploadFile = uploadFile;
    }

    public String getEngine_used() {
        return engine_used;
    }

    public void setEngine_used(String engine_used) {
        this.engine_used = engine_used;
    }
}
