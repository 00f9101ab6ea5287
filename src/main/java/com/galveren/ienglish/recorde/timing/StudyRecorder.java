/*
 * Times one study action at a time and stores it through FlippedJxbRecord. start records the begin
 * time and action only when the recorder is idle. stop takes the end time, saves the records
 * unless the mode is null or "preview", then clears the state so the next start is accepted. Times
 * are whole seconds since the epoch.
 */
package com.galveren.ienglish.recorde.timing;

import android.content.Context;

import com.galveren.flippedjxb.sdk.FlippedJxbRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StudyRecorder {
    private long startTime;
    private long endTime;
    private String currentAction = null;
    private String mode;
    private Context context;

    public StudyRecorder(Context context, String mode) {
        this.mode = mode;
        this.context = context;
    }

    public void start(String action) {
        // A second start before stop is ignored, so the first action and its begin time are kept.
        if (startTime == 0 && currentAction == null) {
            startTime = System.currentTimeMillis() / 1000;
            currentAction = action;
        }

    }

    public void stop(String moduleName, String tapeName) {
        // Without an earlier start this does nothing, and nothing is saved.
        if (startTime > 0 && currentAction != null) {
            endTime = System.currentTimeMillis() / 1000;
            if (mode != null && !mode.equals("preview")) {
                saveRecords(currentAction, moduleName, tapeName);
            }
            currentAction = null;
            startTime = 0;
            endTime = 0;
        }
    }

    /**
     * This reads startTime and endTime from the fields, so it gets real times only when stop calls
     * it, before they are reset to zero.
     */
    public void saveRecords(String act, String moduleName, String tapeName) {
        Date date = new Date();
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
        // Local midnight of the same local date as dateString.
        long today = FlippedJxbRecord.dayStart(date);

        FlippedJxbRecord.ACTION action = null;

        // Maps the short action codes to FlippedJxbRecord actions; an unknown code leaves action
        // null, and null is passed on to both saves. A null act throws a NullPointerException at
        // the switch.
        switch (act) {
            case "read":
                action = FlippedJxbRecord.ACTION.READ;
                break;
            case "word":
                action = FlippedJxbRecord.ACTION.WORD;
                break;
            case "audio":
                action = FlippedJxbRecord.ACTION.VOICE;
                break;
            case "mov":
                action = FlippedJxbRecord.ACTION.VIDEO;
                break;
            case "spch":
                action = FlippedJxbRecord.ACTION.EVALUATOR;
                break;
            case "tr":
                action = FlippedJxbRecord.ACTION.TRANSLATE;
                break;
            case "know":
                action = FlippedJxbRecord.ACTION.KNOW;
                break;
        }

        // The study record gets the save moment in milliseconds next to start and end in seconds.
        // The learn record gets the module and tape names and the day start instead.
        FlippedJxbRecord.saveStudyRecord(
                context,
                mode,
                "",
                startTime,
                endTime,
                date.getTime(),
                dateString,
                action
        );

        FlippedJxbRecord.saveLearnRecord(
                context,
                mode,
                moduleName,
                tapeName,
                today,
                startTime,
                endTime,
                action
        );
    }
}
