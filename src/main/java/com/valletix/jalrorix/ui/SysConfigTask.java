/*
 * Unpacks bundled web page archives from the app's assets, posts device and page-version details
 * to the server's sysconfig endpoint, saves the returned config and acts on it. fetchSysConfig is
 * the main blocking path: it runs checkLocalResources, builds the JSON body with
 * buildRequestParams (which gathers installed page versions through collectPageVersions), then
 * uses the response to download or delete pages, check the cache size, fetch ad, push, theme and
 * IM assets, and optionally pre-download an APK. It reports progress through SysConfigCallback.
 * The httpClient field is set inside fetchSysConfig and reused by downloadPage and downloadFile.
 * checkUpdate is a separate asynchronous check that only writes the config and shows a toast or
 * broadcast.
 */
package com.valletix.jalrorix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.common.event.CleanCacheEvent;
import com.valletix.jalrorix.event.ResetEvent;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.IniFile;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig.ApiClient;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.umeng.analytics.AnalyticsConfig;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SysConfigTask {
	/**
	 * Content type of the POST body that fetchSysConfig sends.
	 */
	static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
	private Context context;
	/**
	 * Null until fetchSysConfig assigns it. downloadPage and downloadFile are reached only after
	 * that assignment.
	 */
	private OkHttpClient httpClient;
	
	public SysConfigTask(Context context){
		this.context = context;
	}
	
	/**
	 * Adds one entry per direct subdirectory that contains ver.ini, mapping the folder name to the
	 * first SYSTEM/VERSION value. Later calls overwrite the same names, so in buildRequestParams a
	 * page in the update directory replaces the version read from the local directory.
	 */
	private static void collectPageVersions(File root_dir, HashMap<String, String> map) {
		for (File dir : root_dir.listFiles()) {
			if (!dir.isDirectory())
				continue;
			File sysfile = new File(dir, "ver.ini");
			if (sysfile.exists()) {
				IniFile ini = new IniFile(sysfile.getAbsolutePath());
				String ver = ini.get("SYSTEM", "VERSION").get(0);
				map.put(dir.getName(), ver);
				Logger2.debug("SysConfigTask", "read dir[" + ver + "], " + dir.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Runs once at the start of each fetch. The asset version.ini both proves the bundled assets
	 * exist and supplies the PAGE section. Dev mode uses its own preference keys, so dev and
	 * release builds track versions separately.
	 */
	private void checkLocalResources() {
		InputStream in = null;
		try {
			Logger2.debug("SysConfigTask", "checkLocalResource");
	     	in = context.getAssets().open("version.ini");
	     	
	  		if (in != null) {
	  			String key = com.jalrorix.util.AppUtils.isDevMode(context)? "page_res_version_dev" : "page_res_version";
	  			int ver = PrefUtils.getInt(context, key, 0);
	  			
	  			// When the stored value is below 18174, both downloaded page directories are
	  			// wiped. The value is stored only if both deletes succeed, so a failed delete is
	  			// retried on the next run.
	  			if (ver < 18174) {
	     			Logger2.debug("SysConfigTask", "delete download pages");
	  				boolean result1 = FileUtils.deleteFile(FileUtils.getLocalPageDir(context));
	  				boolean result2 = FileUtils.deleteFile(FileUtils.getUpdatePageDir(context));
	  				if (result1 && result2) {
	  					PrefUtils.putInt(context, key, 18174);
	  				}
	  			}
	  			
	  			// In non-dev mode, each PAGE entry maps a page name to a list whose first item is
	  			// the bundled version. For example, an entry home=3 with home enabled leads to
	  			// unzipAssetPage(localDir, "home", "3").
	  			if (!com.jalrorix.util.AppUtils.isDevMode(context)) {
	  				IniFile ini = new IniFile(in);
			  		Map<String, List<String>> map = ini.getSection("PAGE");
			  		Set<String> pages = map.keySet();
			  		
			  		for (String page: pages) {
			  			List<String> list = map.get(page);
			  			String v = list.get(0);
			  			boolean enabled = PrefsUtil.getPageState(context, page);
			  			Logger2.debug("SysConfigTask", "local page:" + page + ", " + v + ", enabled=" + enabled);
			  			if (enabled) {
			  				unzipAssetPage(FileUtils.getLocalPageDir(context), page, v);
			  			}
			  		}
	  			}
	  			
	  			// The shared cache resources are unpacked once per version. The preference is
	  			// written only on success, so a failed unpack is tried again next time.
	  			key = com.jalrorix.util.AppUtils.isDevMode(context)? "cache_res_version_dev" : "cache_res_version";
	  			ver = PrefUtils.getInt(context, key, 0);
	  			if (ver < 18174) {
	  				Logger2.debug("SysConfigTask", "unzip cache res");
	  	  			boolean result = unzipAssetPage(FileUtils.getCacheResDir(context), "r.jalrorix.com", "");
	  	  			if (result) {
	  	  				PrefUtils.putInt(context, key, 18174);
	  	  			}
	  			}
	  		}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true at once when dir/page/ver.ini already holds version v. Otherwise it copies the
	 * asset page.zip into dir, extracts it under dir/android_tmp, and moves the extracted folder
	 * named page into place. The archive must therefore contain a top-level folder with the page's
	 * own name.
	 */
	private boolean unzipAssetPage(File dir, String page, String v) {
		File new_file = new File(dir, page);
		
		if (new_file.exists()) {
			File sysfile = new File(new_file, "ver.ini");
			if (sysfile.exists()) {
				IniFile ini = new IniFile(sysfile.getAbsolutePath());
				List<String> list = ini.get("SYSTEM", "VERSION");
				if (list != null && !list.isEmpty()) {
					String ver = list.get(0);
					if (ver.equals(v)) return true;
					Logger2.debug("SysConfigTask", "unzip:" + ver + " -> " + v);
				}
			}
		}
		
		File tmp_dir = new File(dir, "android_tmp");
		File file = new File(tmp_dir, page);
		File zipfile = new File(dir, page + ".zip");
		
		try {
			Logger2.debug("SysConfigTask", "unzip from assets: " + page);
			InputStream in = context.getAssets().open(page + ".zip");
			FileUtils.copyToFile(in, zipfile);
			in.close();
			FileUtils.unzip(zipfile, tmp_dir.getAbsolutePath());
			// The copied zip is removed before the move, so only the extracted folder is left
			// behind.
			zipfile.delete();
			
			// The old folder is removed first so that the freshly extracted one replaces it
			// completely.
			if (new_file.exists()) {
				FileUtils.deleteFile(new_file);
			}
			
			return FileUtils.moveFile(file, new_file);
		} catch (Exception e) {
			e.printStackTrace();
			if (file.exists()) {
				FileUtils.deleteFile(file);
			}
			return false;
		}
	}
	
	/**
	 * Returns null if any step throws. fetchSysConfig passes true to include installed page
	 * versions, and checkUpdate passes false.
	 */
	private static Map<String, Object> buildRequestParams(Context context, boolean withPageInfo) {
		try {
	  		Map<String, Object> params = new HashMap<>();
	  		String channel = AnalyticsConfig.getChannel(context);
	  		if (!TextUtils.isEmpty(channel)) {
	  			params.put("channel", channel);
	  		}
	  		// The fixed version matches the 18174 gates used for resources and the config file
	  		// name.
	  		int version = 18174;
	  		params.put("version", version);
	  		int apilevel = Build.VERSION.SDK_INT;
	  		params.put("apilevel", apilevel);
	  		
	  		String province = PrefUtils.getString(context, "user_province", null);
	  		if (!TextUtils.isEmpty(province)) params.put("province", province);
	  		String city = PrefUtils.getString(context, "user_city", null);
	  		if (!TextUtils.isEmpty(city)) params.put("city", city);
	  		String latitude = PrefUtils.getString(context, "user_latitude", null);
	  		String longitude = PrefUtils.getString(context, "user_longitude", null);
	  		// Location is sent only when both coordinates are stored, formatted as "{lat,lng}",
	  		// for example "{30.5,114.3}".
	  		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
	  			String location = "{" + latitude + "," + longitude + "}";
	  			params.put("location", location);
	  		}
	  		WindowManager windowmanager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	  		int width = windowmanager.getDefaultDisplay().getWidth();
	  		int height = windowmanager.getDefaultDisplay().getHeight();
	  		params.put("screen_width", width);
	  		params.put("screen_height", height);
	  		
	  		// Each identifier can come back empty when it is unavailable. The keys are still sent.
	  		String androidid = getAndroidId(context);
	  		params.put("androidid", androidid);
	  		String imei = getImei(context);
	  		params.put("imei", imei);
	  		String mac = getMacAddress(context);
	  		params.put("mac", mac);
	  		
	  		// The update directory is read after the local one, so its versions win for duplicate
	  		// page names.
	  		if (withPageInfo) {
				HashMap<String, String> map = new HashMap<>();
				params.put("app_page", map);
				
				File root_dir = FileUtils.getLocalPageDir(context);
				collectPageVersions(root_dir, map);
				
				root_dir = FileUtils.getUpdatePageDir(context);
				collectPageVersions(root_dir, map);
	  		}
	  		return params;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static String getAndroidId(Context mContext) {
	    return Settings.Secure.getString(
	    		mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns an empty string when READ_PHONE_STATE is not granted or the lookup throws.
	 */
	static String getImei(Context mContext) {
		String imei = "";
		try {
	    	if (mContext.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
	    		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    		imei = tm.getDeviceId();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return imei;
	}

	/**
	 * Returns an empty string when there is no connection info, no address, or an exception.
	 */
	static String getMacAddress(Context mContext) {
		String mac = "";
	    try {
	    	WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wifiManager.getConnectionInfo();
	        if (info != null && info.getMacAddress() != null){
	        	mac = info.getMacAddress();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return mac;
	}
	
	/**
	 * New and updated pages go through the same download path. Deletes run last, so a page listed
	 * in both the update and delete lists ends up removed.
	 */
	private void handlePageChanges(AppConfig.AppPages app_page) {
		if (app_page.app_new != null) {
			for (AppConfig.AppPage page:app_page.app_new) {
				updatePage(page);
			}
		}
		if (app_page.app_update != null) {
			for (AppConfig.AppPage page:app_page.app_update) {
				updatePage(page);
			}
		}
		if (app_page.app_delete != null) {
			for (AppConfig.AppPage page:app_page.app_delete) {
				deletePage(page);
			}
		}
	}
	
	private void updatePage(AppConfig.AppPage page) {
		// The result is only logged, so one failed page does not stop the others.
		boolean result = downloadPage(FileUtils.getUpdatePageDir(context), page.url, page.page);
		Logger2.debug("SysConfigTask", "update page: " + page.page + ", ver=" + page.version + ", result=" + result);
	}
	
	/**
	 * Removes the page from both directories, each only if its canonical path stays inside that
	 * directory. The page is also marked disabled, so checkLocalResources stops unpacking it from
	 * assets.
	 */
	private void deletePage(AppConfig.AppPage page) {
		Logger2.debug("SysConfigTask", "delete page: " + page.page);
		File updateDir = FileUtils.getUpdatePageDir(context);
		File file = new File(updateDir, page.page);
		if (isInsideDir(updateDir, file) && file.exists()) {
			FileUtils.deleteFile(file);
		}
		File localDir = FileUtils.getLocalPageDir(context);
		file = new File(localDir, page.page);
		if (isInsideDir(localDir, file) && file.exists()) {
			FileUtils.deleteFile(file);
		}
		PrefsUtil.setPageState(context, page.page, false);
	}
	
	/**
	 * Compares canonical paths with a trailing separator added. This keeps "/data/pages2" from
	 * counting as inside "/data/pages", and rejects "../x" (canonical "/data/x") and "." (equal to
	 * the directory itself). An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Validates the page name before touching any files, then downloads root_dir/page.zip with the
	 * shared httpClient. It extracts the zip into android_tmp, replaces the target folder and
	 * marks the page enabled. Returns false on a rejected name, a failed download or a failed
	 * move.
	 */
	private boolean downloadPage(File root_dir, String url, String page) {
		boolean result = true;
		File new_file = new File(root_dir, page);
		File zipfile = new File(root_dir, page + ".zip");
		File tmp_dir = new File(root_dir, "android_tmp");
		File file = new File(tmp_dir, page);
		
		if (!isInsideDir(root_dir, new_file) || !isInsideDir(root_dir, zipfile)
				|| !isInsideDir(tmp_dir, file)) {
			Logger2.error("SysConfigTask", "invalid page name: " + page);
			return false;
		}
		
		try {
			result = NetworkUtils.download(httpClient, url, zipfile);
			
			if (result) {
				FileUtils.unzip(zipfile, tmp_dir.getAbsolutePath());
				zipfile.delete();
				
				if (new_file.exists())
					FileUtils.deleteFile(new_file);
				
				result = FileUtils.moveFile(file, new_file);
				if (result) {
					// An enabled page also gets its bundled asset version unpacked by
					// checkLocalResources on later runs.
					PrefsUtil.setPageState(context, page, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			if (file.exists()) {
				FileUtils.deleteFile(file);
			}
		}
		return result;
	}
	
	/**
	 * Returns true only when a new file was actually downloaded. It returns false for an empty
	 * URL, an already cached file, or a failed download. The theme loop relies on this to tell
	 * whether anything new arrived.
	 */
	private boolean downloadFile(String url) {
		if (TextUtils.isEmpty(url)) return false;
		File file = FileUtils.getUrlCacheFile(context, url);
		//文件已存在时不再下载
		if (!file.exists()) {
			Logger2.debug("SysConfigTask", "downloadFile:" + url);
			return NetworkUtils.download(httpClient, url, file);
		} else {
			return false;
		}
	}

	/**
	 * The name carries the dev prefix and the version, so dev and release builds, and each
	 * version, keep separate cached configs.
	 */
	private static File getSysConfigFile(Context context) {
		return new File(context.getFilesDir(),
				com.jalrorix.util.AppUtils.isDevMode(context)? "dev_sysconfig_file_18174" : "sysconfig_file_18174");
	}
	
	/**
	 * Returns null until a fetch has written the file.
	 */
	public static AppConfig getCachedConfig(Context context) {
		File file = getSysConfigFile(context);
		if (file.exists()) {
			return com.jalrorix.util.AppUtils.parseJsonFile(file, AppConfig.class);
		} else {
			return null;
		}
	}
	
	/**
	 * Callbacks run on the main thread, so toasts and the broadcast are safe there. Unlike
	 * fetchSysConfig, it saves the config re-serialized by Gson instead of the raw response text.
	 */
	public static void checkUpdate(final Context context) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			com.jalrorix.util.AppUtils.showToast(context, "当前无网络");
			return;
		}
		Map<String, Object> params = buildRequestParams(context, false);
		if (params == null) {
			com.jalrorix.util.AppUtils.showToast(context, "检测更新失败");
			return;
		}
		ApiFactory.createDefaultService(context).getSysConfig(AppUtils.getHttpsBaseUrl(context) + "/app/sysconfig", params).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AppConfig>() {
			@Override
			public void onSubscribe(@NonNull Disposable disposable) {
			}

			@Override
			public void onNext(@NonNull AppConfig config) {
				if (config != null) {
					try {
						FileUtils.writeString(new Gson().toJson(config), getSysConfigFile(context), "utf-8");
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Both flags are false when update_info is missing. The silent flag is stored
					// even when there is no update.
					boolean has_update = config.update_info != null && config.update_info.has_update;
					boolean silent = config.update_info != null && config.update_info.silent;
					PrefUtils.putBoolean(context, "pref_silent_update", silent);
					if (has_update) {
						Intent intent = new Intent("com.valletix.jalrorix.ACTION_SHOW_UPDATE");
						context.sendBroadcast(intent);
						return;
					}
				}
				com.jalrorix.util.AppUtils.showToast(context, "未检测到更新");
			}

			@Override
			public void onError(@NonNull Throwable e) {
				e.printStackTrace();
				com.jalrorix.util.AppUtils.showToast(context, "未检测到更新");
			}

			@Override
			public void onComplete() {
			}
		});
	}
	
	/**
	 * Runs the full fetch on an io thread with no callback. With autoBook false, the 10-second
	 * wait and the book update are skipped.
	 */
	public static void prefetchSysConfig(final Context context) {
		Observable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				SysConfigTask task = new SysConfigTask(context);
				task.fetchSysConfig((SysConfigCallback) null, false);
				return true;
			}
		}).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe();
	}
	
	/**
	 * onFailure covers no network, an HTTP error, an unparseable body, or an exception. On
	 * success, onSuccess comes first, then onUpdateAvailable if an update exists, then onFinished.
	 * A failed APK pre-download gives onFinished without onUpdateAvailable.
	 */
	public interface SysConfigCallback {
		void onSuccess();
		void onFailure(String reason);
		void onFinished();
		void onUpdateAvailable();
	}
	
	/**
	 * Blocks on network calls, sleep and downloads, so it must run off the main thread. The
	 * network check comes after the local unpacking, so bundled pages are prepared even when
	 * offline.
	 */
	public void fetchSysConfig(SysConfigCallback callback, boolean autoBook) {
		Logger2.info("SysConfigTask", "sysConfig begin");
		checkLocalResources();
		
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger2.error("SysConfigTask", "no network");
			if (callback != null) {
				callback.onFailure("no network");
			}
			return;
		}

		String json = new Gson().toJson(buildRequestParams(context, true));
		RequestBody body = RequestBody.create(JSON_TYPE, json);
		Request request = new Request.Builder()
				.post(body)
				.cacheControl(CacheControl.FORCE_NETWORK)
				.url(AppUtils.getHttpsBaseUrl(context) + "/app/sysconfig").build();
		// A new client is built on every call with a 5 s connect timeout and 10 s read and write
		// timeouts. It is kept in the field for the page and file downloads that follow.
		httpClient = ApiClient.newBuilder().connectTimeout(5000, TimeUnit.MILLISECONDS)
				.readTimeout(10000, TimeUnit.MILLISECONDS).writeTimeout(10000, TimeUnit.MILLISECONDS).build();
		try {
			Response response = httpClient.newCall(request).execute();
			// On a non-2xx status the body is closed and the HTTP status message becomes the
			// failure reason.
			if (!response.isSuccessful()) {
				if (response.body() != null) response.body().close();
				if (callback != null) callback.onFailure(response.message());
				return;
			}
			
			// The whole body is read as UTF-8 first. The raw text is what gets saved, so
			// getCachedConfig reads exactly what the server returned.
			String check_str = new String(response.body().bytes(), "utf-8");
			if (response.body() != null) response.body().close();
			
			// When parsing fails, the reason passed on is still the HTTP status message, not a
			// parse error.
			AppConfig config = com.jalrorix.util.AppUtils.parseJson(check_str, AppConfig.class);
			if (config == null) {
				Logger2.error("SysConfigTask", "error response");
				if (callback != null) callback.onFailure(response.message());
				Logger2.info("SysConfigTask", "sysConfig finish");
				return;
			}
			
			Logger2.info("SysConfigTask", "response success");
			FileUtils.writeString(check_str, getSysConfigFile(context), "utf-8");
			
			if (config.domain_https != null) {
				ApiClient.getInstance().setHttpsDomain(config.domain_https);
			}
			// An absent theme colour is stored as an empty string, so an old value does not
			// linger.
			PrefUtils.putString(context, "theme_color", config.theme_color == null ? "" : config.theme_color);
			com.jalrorix.util.AppUtils.saveHttpDns(context, config.httpdns);
			
			// onSuccess fires before the page and asset downloads, so the caller can continue
			// while this thread keeps downloading.
			if (callback != null) callback.onSuccess();
			if (config.app_page != null) {
				handlePageChanges(config.app_page);
			}
				
			updateCacheSize();
			
			if (config.ads != null) {
				for (AppConfig.Ad ad: config.ads) {
					downloadFile(ad.img);
					downloadFile(ad.video_url);
				}
			}
				
			if (config.apppush != null) {
				if (!TextUtils.isEmpty(config.apppush.b_image)) {
					downloadFile(config.apppush.b_image);
				}
				if (!TextUtils.isEmpty(config.apppush.s_image)) {
					downloadFile(config.apppush.s_image);
				}
				if (!TextUtils.isEmpty(config.apppush.s_image_bg)) {
					downloadFile(config.apppush.s_image_bg);
				}
			}
			
			// The download call comes before || update, so every file is still fetched after the
			// flag turns true. For example, a new background sets update, and the tab icons are
			// still downloaded.
			if (config.theme != null) {
				boolean update = false;
				for (AppConfig.Theme theme : config.theme) {
					if (downloadFile(theme.theme_bg) || update) {
						update = true;
					}
					for (AppConfig.Tab tab : theme.tabs) {
						if (downloadFile(tab.normal_icon) || update)
							update = true;
						if (downloadFile(tab.select_icon) || update)
							update = true;
						if (downloadFile(tab.back_icon) || update)
							update = true;
						if (downloadFile(tab.select_back_icon) || update)
							update = true;
					}
				}
				// ResetEvent is posted only if at least one new theme file was downloaded.
				if (update) {
					EventBus.getDefault().post(new ResetEvent());//如果有新资源，发送刷新事件
				}
			}

			// Every value in the map is treated as a URL to cache before the map is handed to
			// IMHelper.
			if (config.IM_animationtext != null) {
				for(String key: config.IM_animationtext.keySet()){
					downloadFile(config.IM_animationtext.get(key));
				}
				IMHelper.getInstance().setKeyWordMap(config.IM_animationtext);
			}
			
			// The Wi-Fi preference defaults to true. With autoBook set, this thread waits 10
			// seconds before starting the book update.
			boolean hasWifi = PrefUtils.getBoolean(context, "pref_wifi_update", true);
			if (autoBook && hasWifi) {
				try {
					Thread.sleep(10*1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				BookDownloadUtils.autoUpdate(context);
			}

			boolean has_update = config.update_info != null && config.update_info.has_update;
			boolean silent = config.update_info != null && config.update_info.silent;
			// The APK is pre-downloaded only on Wi-Fi, and only for a full update (no diff_url) or
			// a silent one. diff_url is preferred when present. For example, diff_url set and not
			// silent means no download, but onUpdateAvailable still fires. An APK file that
			// already exists is not downloaded again.
			if (has_update) {
				if ((TextUtils.isEmpty(config.update_info.diff_url) || silent) && NetworkUtils.isWifiConnected(context)) {
					String update_url = TextUtils.isEmpty(config.update_info.diff_url)?
							config.update_info.url : config.update_info.diff_url;
					File file = UpdateDialogActivity.getApkFile(update_url);
					// The download goes to a separate "_tmp" path first.
					File tmp_file = new File(file.getAbsolutePath() + "_tmp");
					if (!file.exists()) {
						boolean result = NetworkUtils.downloadWithTemp(ApiClient.getDownloadClient(), update_url, file, tmp_file);
						// On a failed download, onFinished is called without onUpdateAvailable and
						// the method returns early.
						if (!result) {
							if (callback != null) {
								callback.onFinished();
							}
							Logger2.info("SysConfigTask", "sysConfig finish");
							return;
						}
					}
				}
				if (callback != null) {
					callback.onUpdateAvailable();
				}
			}
			if (callback != null)
				callback.onFinished();

		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) callback.onFailure(e.getMessage());
		}
    	Logger2.info("SysConfigTask", "sysConfig finish");
	}
	
	/**
	 * Compares the current cache size with the size stored by the previous run. On the first run
	 * the stored -1 never triggers a clean. The new size is always saved for the next comparison.
	 */
	private void updateCacheSize() {
		long cacheSizeOld = PrefUtils.getLong(context, "cache_size", -1L);
		long cacheSizeNew = AppUtils.getCacheSize(context);
		if (shouldCleanCache(cacheSizeOld, cacheSizeNew)) {
			Logger2.debug("SysConfigTask", "should clean webview cache");
			EventBus.getDefault().post(new CleanCacheEvent());
		}
		Logger2.debug("SysConfigTask", "current cache size:" + cacheSizeNew);
		PrefUtils.putLong(context, "cache_size", cacheSizeNew);
	}
	
	// 缓存变小时，按旧大小算出的百分比阈值判断是否清理（300M 以下在 90%~99% 之间）
	private boolean shouldCleanCache(long cacheSizeOld, long cacheSizeNew) {
		// A cache that grew or stayed the same never triggers a clean.
		if (cacheSizeNew >= cacheSizeOld) {
			return false;
		}
		// Guards the divisions below against a zero old size.
		if (cacheSizeOld <= 0) {
			return false;
		}
		// At 300 MiB or more the threshold is fixed at 99 percent. For example, old 400 MiB and
		// new 395 MiB gives 98, which cleans, while 396 MiB gives 99, which does not.
		if (cacheSizeOld >= 300 * 1024 * 1024) {
			return (cacheSizeNew * 100 / cacheSizeOld) < 99;
		}
		// Below 300 MiB the threshold grows with the old size. For example, old 100 MiB gives 90 +
		// 3 = 93, so a new size of 92 MiB (92 percent) cleans and 95 MiB does not.
		return (cacheSizeNew * 100 / cacheSizeOld) < (90 + cacheSizeOld * 9 / (300 * 1024 * 1024));
	}
}
