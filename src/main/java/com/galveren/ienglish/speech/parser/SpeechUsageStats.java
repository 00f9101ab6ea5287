/*
 * Counts speech-evaluation requests, successes and failures in one process-wide instance and
 * uploads them as a per-hour record. upload fetches the current hour's record through the SDK and
 * adds the local counts to it, or builds a new record. It then sets the app and user IDs from the
 * current user, sends the record and zeroes the counters.
 */
package com.galveren.ienglish.speech.parser;

import android.content.Context;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.db.SpeechTj;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class SpeechUsageStats {
	
    private static Logger logger = Logger.getLogger(SpeechUsageStats.class);
	
	/**
	 * 请求次数
	 */
	private int requestCount = 0;
	
	/**
	 * 成功次数
	 */
	private int successCount = 0;
	
	/**
	 * 失败次数
	 */
	private int failCount = 0;
	private Context context;
	
	private static SpeechUsageStats instance = null;
	
	
	/**
	 * 获取单例
	 */
	public static SpeechUsageStats getInstance(Context context){
		// The context from the first call is kept; contexts passed later are ignored.
		if(instance == null){
			instance = new SpeechUsageStats();
			instance.context = context;
		}
		return instance;
	}
	
	public void countRequest(){
		requestCount++;
	}
	
	public void countSuccess(){
		successCount++;
	}
	
	public void countFail(){
		failCount++;
	}
	
	public void reset(){
		requestCount = 0;
		successCount = 0;
		failCount = 0;
	}
	
	private SpeechTj buildRecord(){
		SpeechTj speechTj = new SpeechTj();
		speechTj.setRequestFrequency(requestCount);
		speechTj.setFailFrequency(failCount);
		speechTj.setSuccessFrequency(successCount);
		return speechTj;
	}
	
	public void upload(){
		// Nothing is sent while all three counters are zero.
		if(requestCount != 0 || successCount != 0 || failCount != 0){//有数据则上传记录
			long currentTime = System.currentTimeMillis();
			currentTime = toHourTimestamp(currentTime);
			SpeechTj st = SDKClient.getService(SdkApi.class).cxyytj(currentTime, context);
			// When a record for this hour comes back, the local counts are added to its own, so it
			// carries the sum.
			if(st != null){
				st.setSuccessFrequency(st.getSuccessFrequency() + successCount);
				st.setFailFrequency(st.getFailFrequency() + failCount);
				st.setRequestFrequency(st.getRequestFrequency() + requestCount);
				st.setXunfeiTimestamp(currentTime);
				logger.info("[语音使用统计]："+"存在相同时间节点");
			}else{
				logger.info("[语音使用统计]："+"不存在相同时间节点");
				st = buildRecord();
				st.setXunfeiTimestamp(currentTime);
			}
			logger.info("[语音使用统计]："+"]userid："+SDKClient.getService(SdkApi.class).getCurrentUser(context).getUserID());
			st.setAppId(SDKClient.getService(SdkApi.class).getCurrentUser(context).getAppID());
			st.setUserId(SDKClient.getService(SdkApi.class).getCurrentUser(context).getUserID());
			SDKClient.getService(SdkApi.class).yytj(st, context);
			// The counters are cleared after sending, so the same counts are not added twice.
			reset();
		}
	}
	
	
	/**
	 * Formatting to "yyyy-MM-dd HH" and parsing back drops minutes, seconds and milliseconds in
	 * the default time zone, so 14:37:22.500 becomes 14:00:00.000. A parse failure yields 0.
	 */
	private long toHourTimestamp(long currentTime) {
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH");  
		String data=simpleDateFormat.format(currentTime);
		try {
			currentTime = simpleDateFormat.parse(data).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			currentTime = 0;
		}
		return currentTime;
	}
}
