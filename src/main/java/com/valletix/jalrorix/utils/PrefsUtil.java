/*
 * Static accessors over several private SharedPreferences files: page flags, access tokens and
 * their error messages, push switches, notification counters, user auth strings, the selected
 * grade, per-user sign-in and reward data, and video progress maps. Getters fall back to a default
 * for a missing key: true for page state, false for push, 0 for counts, and an empty string or
 * null otherwise. Setters write with apply, which persists asynchronously but updates the
 * in-memory preferences at once, so a get right after a set in the same process sees the new
 * value. Objects are stored as Gson JSON strings.
 */
package com.valletix.jalrorix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.model.RewardInfo;
import com.valletix.jalrorix.model.SignInfo;
import com.jalrorix.util.AppUtils;

import java.util.HashMap;

public class PrefsUtil {

	public static boolean getPageState(Context context, String pageName){
		// Unknown pages default to true, so a page counts as on until setPageState stores false.
		return context.getSharedPreferences(
				"page_state",  Context.MODE_PRIVATE).getBoolean(pageName, true);
	}
	
	public static void setPageState(Context context, String pageName, boolean b){
		context.getSharedPreferences(
				"page_state",  Context.MODE_PRIVATE).edit().putBoolean(
						pageName, b).apply();
	}

	public static String getAccessToken(Context ctx,String invitecode,String packName,String version){
		// The key joins the three parts with underscores, e.g. "ab", "com.x" and "2" give
		// "ab_com.x_2". access_token_errmsg uses the same key shape, so a token and its error
		// message share a key.
		return ctx.getSharedPreferences("access_token", Context.MODE_PRIVATE).getString(
				invitecode + "_" + packName + "_" + version, "");
	}

	public static void setAccessToken(Context ctx,String invitecode,String packName,String version,String result){
		ctx.getSharedPreferences("access_token", Context.MODE_PRIVATE).edit().putString(
				invitecode + "_" + packName + "_" + version, result).apply();
	}

	public static boolean getPushEnabled(Context ctx,String field){
		// Push switches stay off until explicitly set.
		return ctx.getSharedPreferences(
				"app_push",  Context.MODE_PRIVATE).getBoolean(field, false);
	}

	public static void setPushEnabled(Context ctx,String field,boolean result){
		ctx.getSharedPreferences(
				"app_push",  Context.MODE_PRIVATE).edit().putBoolean(field, result).apply();
	}

	public static String getAccessTokenError(Context ctx,String invitecode,String packName,String version){
		return ctx.getSharedPreferences("access_token_errmsg", Context.MODE_PRIVATE).getString(
				invitecode + "_" + packName + "_" + version, "");
	}

	public static void setAccessTokenError(Context ctx,String invitecode,String packName,String version,String result){
		ctx.getSharedPreferences("access_token_errmsg", Context.MODE_PRIVATE)
				.edit().putString(invitecode + "_" + packName + "_" + version, result).apply();
	}

	public static int getNotificationCount(Context context, int item) {
		// Each item has its own key, e.g. item 3 reads notification_3, and defaults to 0.
		return context.getSharedPreferences("notification_number", Context.MODE_PRIVATE).getInt("notification_"+item, 0);
	}

	public static void setNotificationCount(Context context, int item,int count) {
		context.getSharedPreferences("notification_number", Context.MODE_PRIVATE).edit().putInt("notification_"+item, count).apply();
	}

	/**
	 * 获取用户认证信息
	 *
	 * @param context
	 * @param userId
	 * @return
	 */
	public static String getUserAuth(Context context, String userId) {
		// The key is the user id plus _userAuth, so each user has a separate entry. A null id
		// yields the key null_userAuth.
		return context.getSharedPreferences("user_auth", Context.MODE_PRIVATE).getString(userId + "_userAuth", "");
	}

	/**
	 * 保存用户认证信息
	 *
	 * @param context
	 * @param userId
	 * @param userAuth
	 */
	public static void setUserAuth(Context context, String userId, String userAuth) {
		context.getSharedPreferences("user_auth", Context.MODE_PRIVATE).edit().putString(userId + "_userAuth", userAuth).apply();
	}

	public static AppConfig.GradeOption getSelectedGrade(Context context) {
		// The preferences file and the key inside it share the same name.
		final String selected_cache_key = "sp_select_grade_item";
		SharedPreferences select_item = context.getSharedPreferences(selected_cache_key, Context.MODE_PRIVATE);
		String grade = select_item.getString(selected_cache_key, null);
		// Missing or empty JSON returns null rather than a default grade.
		if(!TextUtils.isEmpty(grade)){
			Gson gson = new Gson();
			return gson.fromJson(grade, AppConfig.GradeOption.class);
		}
		return null;
	}

	public static void setSelectedGrade(Context context, AppConfig.GradeOption grade) {
		final String selected_cache_key = "sp_select_grade_item";
		Gson gson = new Gson();
		String jsonString = gson.toJson(grade);
		SharedPreferences select_item = context.getSharedPreferences(selected_cache_key, Context.MODE_PRIVATE);
		select_item.edit().putString(selected_cache_key, jsonString).apply();
	}

	public static String getUserSignTime(Context context) {
		final String user_sign_time = "sp_user_sign_time_%s";
		SharedPreferences sign_time = context.getSharedPreferences("user_sign_sp", Context.MODE_PRIVATE);
		// The key pattern and the current user id are combined through AppUtils.format, so sign
		// time, sign info and reward info are kept per user in user_sign_sp.
		return sign_time.getString(AppUtils.format(user_sign_time, AppUtils.getUserId(context)), "");
	}

	public static void setUserSignTime(Context context, String time) {
		final String user_sign_time = "sp_user_sign_time_%s";
		SharedPreferences sign_time = context.getSharedPreferences("user_sign_sp", Context.MODE_PRIVATE);
		sign_time.edit().putString(AppUtils.format(user_sign_time, AppUtils.getUserId(context)), time).apply();
	}

	public static void setUserSignRequestTime(Context context, String time) {
		// Uses the same user_sign_sp file but a key pattern without the sp_ prefix, so it stays
		// separate from the sign time that setUserSignTime writes.
		final String user_sign_time = "user_sign_request_time_%s";
		SharedPreferences sign_time = context.getSharedPreferences("user_sign_sp", Context.MODE_PRIVATE);
		sign_time.edit().putString(AppUtils.format(user_sign_time, AppUtils.getUserId(context)), time).apply();
	}

	public static SignInfo getUserSignInfo(Context context) {
		final String cache_key = "sp_user_sign_info_%s";
		SharedPreferences sign_sp = context.getSharedPreferences("user_sign_sp", Context.MODE_PRIVATE);
		// A null default lets TextUtils.isEmpty treat a missing key and an empty stored string
		// alike; both return null.
		String sign = sign_sp.getString(AppUtils.format(cache_key, AppUtils.getUserId(context)), null);
		if(!TextUtils.isEmpty(sign)){
			Gson gson = new Gson();
			return gson.fromJson(sign, SignInfo.class);
		}
		return null;
	}

	public static void setUserSignInfo(Context context, SignInfo signInfo) {
		final String cache_key = "sp_user_sign_info_%s";
		Gson gson = new Gson();
		String jsonString = gson.toJson(signInfo);
		SharedPreferences sign_sp = context.getSharedPreferences("user_sign_sp", Context.MODE_PRIVATE);
		sign_sp.edit().putString(AppUtils.format(cache_key, AppUtils.getUserId(context)), jsonString).apply();
	}

	public static RewardInfo getUserAwardInfo(Context context){
		final String cache_key = "sp_user_award_info_%s";
		SharedPreferences sign_sp = context.getSharedPreferences("user_sign_sp", Context.MODE_PRIVATE);
		String reward = sign_sp.getString(AppUtils.format(cache_key, AppUtils.getUserId(context)), null);
		if (!TextUtils.isEmpty(reward)) {
			Gson gson = new Gson();
			return gson.fromJson(reward, RewardInfo.class);
		}
		return null;
	}

	public static void setUserAwardInfo(Context context, RewardInfo rewardInfo){
		final String cache_key = "sp_user_award_info_%s";
		Gson gson = new Gson();
		String jsonString = gson.toJson(rewardInfo);
		SharedPreferences sign_sp = context.getSharedPreferences("user_sign_sp", Context.MODE_PRIVATE);
		sign_sp.edit().putString(AppUtils.format(cache_key, AppUtils.getUserId(context)), jsonString).apply();
	}

	/**
	 * 设置提示登录时间
	 * @param context
	 * @param time
     */
	public static void setUnloginNoticeTime(Context context, String time) {
		// Unlike the sign entries, this key carries no user id, so one value is shared by all
		// users.
		final String cache_key = "sp_user_unlogin_notice_time";
		SharedPreferences sign_sp = context.getSharedPreferences("user_sign_sp", Context.MODE_PRIVATE);
		sign_sp.edit().putString(cache_key, time).apply();
	}

	public static HashMap<String, Double> getVideoProgress(Context context) {
		final String cache_key = "video_progress";
		SharedPreferences video_progress = context.getSharedPreferences("video_progress", Context.MODE_PRIVATE);
		String videoProgressInFo = video_progress.getString(cache_key, null);
		// Only a missing entry is caught here; a stored empty string reaches Gson, which returns
		// null for it. With a raw HashMap target, Gson's default decoding turns JSON numbers into
		// Double, matching the declared value type.
		if (videoProgressInFo != null) {
			Gson gson = new Gson();
			return gson.fromJson(videoProgressInFo, HashMap.class);
		} else {
			return null;
		}
	}

	/**
	 * The whole map is serialized and replaces the previous JSON, so callers must pass the full
	 * map, not just the changed entries.
	 */
	public static void setVideoProgress(Context context, HashMap<String, Double> progressMap) {
		final String cache_key = "video_progress";
		Gson gson = new Gson();
		String jsonString = gson.toJson(progressMap);
		SharedPreferences bar_progress = context.getSharedPreferences("video_progress", Context.MODE_PRIVATE);
		bar_progress.edit().putString(cache_key, jsonString).apply();
	}

	/**
	 * 获取在线课程作业真实学习的时间
	 *
	 * @param context
	 * @return
	 */
	public static HashMap<String, String> getActualWatchProgress(Context context) {
		final String cache_key = "actual_watch_progress_app2";
		// One name serves as both the file and the key. Values were written as JSON strings, so
		// they decode back as String.
		SharedPreferences video_progress = context.getSharedPreferences(cache_key, Context.MODE_PRIVATE);
		String videoProgressInFo = video_progress.getString(cache_key, null);
		if (videoProgressInFo != null) {
			Gson gson = new Gson();
			return gson.fromJson(videoProgressInFo, HashMap.class);
		} else {
			return null;
		}
	}

	/**
	 * 设置在线课程作业真实学习的时间
	 *
	 * @param context
	 * @param progressMap
	 */
	public static void setActualWatchProgress(Context context, HashMap<String, String> progressMap) {
		final String cache_key = "actual_watch_progress_app2";
		Gson gson = new Gson();
		String jsonString = gson.toJson(progressMap);
		SharedPreferences bar_progress = context.getSharedPreferences(cache_key, Context.MODE_PRIVATE);
		bar_progress.edit().putString(cache_key, jsonString).apply();
	}
}
