package com.galveren.ienglish.speech.model;

import java.io.Serializable;

/**
 * One role-talk video of a module's lesson list. The module's alias is its name in downloads and data paths
 * ("data/&lt;alias&gt;/mp4/..."), which the screens read as the lesson's module and book key.
 */
public class TalkLesson implements Serializable {
    private int moduleNo;
    private String name, aliasName, mainTitle, video, title;
    private long duration;

    public void setModuleNo(int moduleNo) {
        this.moduleNo = moduleNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getModuleNo() {
        return moduleNo;
    }

    public String getName() {
        return name;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    /** The module the lesson's files download with. */
    public String getModuleName() {
        return aliasName;
    }

    /** The module folder of the lesson's data paths. */
    public String getBookId() {
        return aliasName;
    }

    public String getVideoFile() {
        return video;
    }

    /** The unit of the lesson's scores: its video within the module. */
    public String getUnitId() {
        return video;
    }
}
