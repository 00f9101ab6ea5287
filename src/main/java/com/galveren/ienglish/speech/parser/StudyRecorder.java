/*
 * Times one study activity at a time and saves it as both a study record and a learn record.
 * startRecording notes the start in seconds and the type, and stopRecording notes the end.
 * stopRecording saves unless the mode is "preview" or null, then clears the state so the next
 * start is accepted.
 */
package com.galveren.ienglish.speech.parser;

import android.content.Context;

import com.galveren.flippedjxb.sdk.FlippedJxbRecord;
import com.galveren.flippedjxb.sdk.FlippedJxbRecord.ACTION;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 学习记录
 *
 */
public class StudyRecorder {
	private long startTime;
	private long endTime;
	private String recordType = null;
	private String mode;
	private Context context;

	public StudyRecorder(Context context, String mode){
		this.mode = mode;
		this.context = context;
	}

	/**
	 * 记录开始
	 */
	public void startRecording(String recordType){
		// A start while a session is open is ignored, so the first type and start time hold until
		// stopRecording.
		if(startTime == 0 && this.recordType == null){
			startTime = System.currentTimeMillis()/1000;
			this.recordType = recordType;
		}
	}

	/**
	 * 记录结束
	 * @param bookId 书籍Id
	 * @param pageId 页面Id
	 */
	public void stopRecording(String bookId, String pageId){
		// A stop with no prior start does nothing.
		if(startTime > 0 && this.recordType != null){
			endTime = System.currentTimeMillis()/1000;
			if(this.mode != null && !this.mode.equals("preview")){
				saveRecord(recordType, bookId, pageId);
			}
			this.recordType = null;
			this.startTime = 0;
			this.endTime = 0;
		}
	}

	/**
	 * startTime and endTime come from the fields, which hold epoch seconds only between
	 * startRecording and the reset in stopRecording.
	 */
	public void saveRecord(String recordType, String bookId, String pageId){
		Date day = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String today = df.format(day);
		// This is local midnight of the same local date as the date text.
		long dayTimestamp = FlippedJxbRecord.dayStart(day);

		ACTION action = null;
		// A type outside these seven leaves action null, and it is still passed to both save
		// calls.
		switch (recordType){
			case "audio":{
				action = ACTION.VOICE;
				break;
			}
			case "tr":{
				action = ACTION.TRANSLATE;
				break;
			}
			case "spch":{
				action = ACTION.EVALUATOR;
				break;
			}
			case "mov":{
				action = ACTION.VIDEO;
				break;
			}
			case "read":{
				action = ACTION.READ;
				break;
			}
			case "word":{
				action = ACTION.WORD;
				break;
			}
			case "know":{
				action = ACTION.KNOW;
				break;
			}
		}

		// The date text and the current time in milliseconds are passed alongside the session's
		// start and end seconds.
		FlippedJxbRecord.saveStudyRecord(context, this.mode, "", startTime, endTime, day.getTime(), today, action);
		FlippedJxbRecord.saveLearnRecord(context, this.mode, bookId, pageId, dayTimestamp, startTime, endTime, action);

	}

}
