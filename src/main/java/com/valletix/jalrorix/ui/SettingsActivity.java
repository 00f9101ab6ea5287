package com.valletix.jalrorix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.base.DelegatePreferenceActivity;
import com.valletix.jalrorix.common.event.CleanCacheEvent;
import com.valletix.jalrorix.utils.AppHelper;
import com.galveren.flippedjxb.sdk.FlippedjxbConfig;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ProgressTask;
import com.valletix.jalrorix.common.event.ExitEvent;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.tools.OssUploader;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.DownloadConfig;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

public class SettingsActivity extends DelegatePreferenceActivity implements Preference.OnPreferenceChangeListener {

	private Preference cleanCachePref;
    private Preference saveBrightnessPref;
	private Preference downloadPathPref;
	private boolean calculatingCache;
	private boolean sendingLog;
	private boolean logSent;
	private long lastLogSendTime;
	private AlertDialog messageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getCompatActionBar().setDisplayHomeAsUpEnabled(true);
		getCompatActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

		addPreferencesFromResource(R.xml.pref_general);
		refreshNoDisturbSummary();

		Preference preference = findPreference("pref_wifi_update");
		preference.setOnPreferenceChangeListener(this);
		preference = findPreference("pref_detect_switcher");
		findPreference("pref_detect_guide").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				IntentUtil.openUrl(AppHelper.getHttpsBaseUrl(SettingsActivity.this) + "/v/push/d/jct3content/004415");
				return true;
			}
		});
		preference.setOnPreferenceChangeListener(this);
		ListPreference listPreference = (ListPreference) findPreference("pref_save_time");
		listPreference.setSummary(listPreference.getEntry());
		listPreference.setOnPreferenceChangeListener(this);
		saveBrightnessPref = findPreference("pref_save_brightness");
		int start = PrefUtils.getInt(this, "safe_brightness_start", 4);
		int end = PrefUtils.getInt(this, "safe_brightness_end", 6);
		// Stored values are range-bar tick indices from 0 to 10, each worth 10%. The defaults 4
		// and 6 read as "40%到60%".
		saveBrightnessPref.setSummary(start * 10 + "%到" + end * 10 + "%");
		preference = findPreference("pref_check_update");
		preference.setSummary(getString(R.string.current_version, "5.2") + "(18174)");
		downloadPathPref = findPreference("pref_download_path");
		String downloadPath = FileUtils.getDownloadPath(this);
		downloadPathPref.setSummary(downloadPath);

		cleanCachePref = findPreference("pref_clean_cache");
		cleanCachePref.setSummary(getString(R.string.size_calculate));
		Preference sysInfo = findPreference("pref_sys_info");
		ListPreference listPref = (ListPreference) findPreference("pref_env_type");
		PreferenceCategory otherCategory = (PreferenceCategory) getPreferenceScreen().findPreference("pref_other");
		// These entries are taken off the screen. pref_env_type is still wired below, but is no
		// longer shown from here.
		otherCategory.removePreference(sysInfo);
		otherCategory.removePreference(listPref);
		otherCategory.removePreference(findPreference("pref_accept_all_ssl"));
		otherCategory.removePreference(findPreference("pref_stetho"));
		listPref.setSummary(listPref.getEntry());
		listPref.setOnPreferenceChangeListener(this);
		loadCacheSize();

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void exit(ExitEvent event) {
		finish();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true for every key lets the framework persist the new value. These two keys
		// need nothing more.
		if (preference.getKey().equals("pref_sign_notify") || preference.getKey().equals("pref_wifi_update")) {
			
		} else if(preference.getKey().equals("pref_env_type")){
			ListPreference listPref = (ListPreference) preference;
		    // The listener runs before the new value is stored, so the summary is built from
		    // newValue and not from getEntry().
		    int index = listPref.findIndexOfValue((String)newValue);
		    preference.setSummary(listPref.getEntries()[index]);
		    showRestartDialog();
		} else if(preference.getKey().equals("pref_save_time")){
			ListPreference listPref = (ListPreference) preference;
			int index = listPref.findIndexOfValue((String)newValue);
			preference.setSummary(listPref.getEntries()[index]);
		} else if(preference.getKey().equals("pref_detect_switcher")){
			// The switch is mirrored to "is_detect" as well as to its own preference key.
			PrefUtils.putBoolean(this, "is_detect", (Boolean) newValue);
		}
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
	}
	
	private void loadCacheSize() {
		// Set before the async read and cleared in onError or onComplete. While it is true,
		// download-path and clean-cache taps are swallowed.
		calculatingCache = true;
		Observable.fromCallable(new Callable<Long>() {
			@Override
			public Long call() throws Exception {
				return AppHelper.getCacheSize(SettingsActivity.this);
			}
		}).subscribeOn(Schedulers.b())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.observers.DisposableObserver<Long>() {
                    @Override
                    public void onNext(@NonNull Long size) {
                        // The callback arrives on the main thread after the read, and only touches
                        // the preference if it exists.
                        if (cleanCachePref != null) {
                            cleanCachePref.setSummary(getString(R.string.cache_size, AppUtils.formatSize(size)));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        calculatingCache = false;
                    }

                    @Override
                    public void onComplete() {
						calculatingCache = false;
					}
                });
	}

	private void cleanCache() {
		// The dialog cannot be cancelled, so it must be closed in both onError and onComplete.
		showMessage(R.string.clean_ing);
		Observable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				AppHelper.clearCache(SettingsActivity.this);
				return true;
			}
		})
				.retry(1)
				.subscribeOn(Schedulers.b())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.observers.DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean success) {
						AppUtils.showToast(SettingsActivity.this, R.string.clean_success);
						// Both the summary and the stored "cache_size" are reset to zero after a
						// successful clean.
						cleanCachePref.setSummary(getString(R.string.cache_size, "0B"));
						PrefUtils.putLong(SettingsActivity.this, "cache_size", 0L);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        AppUtils.showToast(SettingsActivity.this, R.string.clean_fail);
                        dismissMessageDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissMessageDialog();
                    }
                });
	}

	private void showMessage(int resid) {
		showMessageText(getString(resid));
	}

    private void showMessageText(String message) {
        // Each call replaces messageDialog. dismissMessageDialog only closes the most recent one.
        messageDialog = new AlertDialog.Builder(this).setMessage(message)
                .setCancelable(false)
                .create();
        messageDialog.show();
    }

    private void dismissMessageDialog() {
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @android.support.annotation.NonNull Preference preference) {
		if (preference.getKey().equals("pref_download_path")) {
			if (calculatingCache) return true;
			showDownloadPathDialog();
		} else if (preference.getKey().equals("pref_clean_cache")) {
			if (calculatingCache) return true;
			showCleanCacheDialog();
		} else if (preference.getKey().equals("pref_check_update")) {
			SysConfigTask.checkUpdate(this);
		} else if (preference.getKey().equals("pref_score")) {
			AppUtils.openScorePage(this);
		} else if (preference.getKey().equals("pref_log")) {
			sendLog();
			// The log upload runs regardless. Device info is reported only when log upload is
			// allowed.
			if (AppUtils.isLogUploadAllowed(this)) {
				AppHelper.reportDeviceInfo(this);
			}
		} else if (preference.getKey().equals("pref_test")) {
			// This screen is closed once the network check opens.
			startActivity(new Intent(this, CheckNetActivity.class));
			finish();
		} else if (preference.getKey().equals("pref_no_disturb_time")) {
            showNoDisturbDialog();
		} else if (preference.getKey().equals("pref_sign_notify_time")) {
		} else if (preference.getKey().equals("pref_sys_info")) {
			showSystemInfo();
		} else if (preference.getKey().equals("pref_save_brightness")) {
            showSafeBrightnessDialog();
        }
		// Every key, handled or not, still goes through the superclass.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	private void sendLog() {
		if (sendingLog) return;
		// The window restarts on every attempt that passes the throttle, including ones later
		// refused for a missing wx_ws_url. A tap within 30 000 ms of it, for example 12 s later,
		// only gets the warning toast.
		if (System.currentTimeMillis() - lastLogSendTime < 30 * 1000) {
			AppUtils.showToastMessage(this, "请不要频繁发送日志");
			return;
		}
		lastLogSendTime = System.currentTimeMillis();
		final String wxWsUrl = PrefUtils.getString(this, "wx_ws_url", null);
		if (TextUtils.isEmpty(wxWsUrl)) {
			AppUtils.showToastMessage(this, "没有进入过网校，无日志可发送");
			return;
		}
		AppUtils.showToastMessage(this, "正在发送日志...");
		sendingLog = true;
		// onNext fires once per save_log response, and there can be up to three. Resetting logSent
		// here makes the "done" toast appear once per send, not once per file.
		logSent = false;
		// This fetches one upload token for the "vschool/applog" prefix and fans it out into one
		// token per file. Each file is uploaded, and every finished upload is then reported to
		// save_log with its object key.
		ApiFactory.createDefaultService(this).getOssToken("vschool/applog")
				.subscribeOn(Schedulers.b())
				.flatMap(new Function<OssToken, Flowable<OssToken>>() {
					@Override
					public Flowable<OssToken> apply(OssToken token) throws Exception {
						// The app log is always sent. SSError.txt and crash.txt are added only
						// when they exist in the external files dir, so between one and three
						// uploads run.
						List<OssToken> tokens = new ArrayList<>();
						// Every entry starts from token.clone() rather than the shared token, so
						// one file's "/…" suffix is not appended onto another file's objectKey.
						OssToken logToken = token.clone();
						logToken.objectKey += "/" + AppUtils.getLogKey(SettingsActivity.this, wxWsUrl);
						logToken.uploadFile = AppUtils.getLogFile();
						tokens.add(logToken);
						File file = new File(getExternalFilesDir(null), "SSError.txt");
						if (file.exists()) {
							logToken = token.clone();
							logToken.objectKey += "/" + AppUtils.getDeviceTag(SettingsActivity.this) + "_SSError.txt";
							logToken.uploadFile = file;
							tokens.add(logToken);
						}
						file = new File(getExternalFilesDir(null), "crash.txt");
						if (file.exists()) {
							logToken = token.clone();
							logToken.objectKey += "/" + AppUtils.getDeviceTag(SettingsActivity.this) + "_crash.txt";
							logToken.uploadFile = file;
							tokens.add(logToken);
						}
						return Flowable.a(tokens);
					}
				})
				.c(new Function<OssToken, Publisher<OssEvent>>() {
					@Override
					public Publisher<OssEvent> apply(OssToken token) throws Exception {
						return OssUploader.upload(SettingsActivity.this, token);
					}
				})
				.flatMap(new Function<OssEvent, Flowable<ResponseBody>>() {
					@Override
					public Flowable<ResponseBody> apply(OssEvent ossEvent) throws Exception {
						// Only RESULT events carry a finished object key. Every other event type
						// maps to an empty stream and triggers no save_log request.
						if (ossEvent.type == OssEvent.OssEventType.RESULT) {
							String url = AppHelper.getHttpBaseUrl(SettingsActivity.this) + "/vschool/save_log?image_dir=" + ossEvent.objectKey;
							return ApiFactory.createDefaultService(SettingsActivity.this).requestUrl(url);
						} else {
							return Flowable.b();
						}
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new io.reactivex.observers.DisposableObserver<ResponseBody>() {
					@Override
					public void onNext(ResponseBody responseBody) {
						if (!logSent) {
							logSent = true;
							AppUtils.showToastMessage(SettingsActivity.this, "发送日志完毕");
						}
						try {
							Logger2.e("result:" + responseBody.string());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable t) {
						AppUtils.showToastMessage(SettingsActivity.this, "发送日志失败");
						// sendingLog is cleared on both error and completion. Otherwise the early
						// return at the top of sendLog would block every later send.
						sendingLog = false;
						t.printStackTrace();
					}

					@Override
					public void onComplete() {
						sendingLog = false;
					}
				});
	}
	
	private void showRestartDialog() {
		new AlertDialog.Builder(this).setMessage("已切换环境，将会重启应用!（部分手机可能需要手动重启）")
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				restartApp();
			}
		})
		.create().show();

	}

	private void restartApp() {
		boolean testEnvironment = AppUtils.isTestEnvironment(this);
		// Logout is only attempted for a previous session. Its callback ignores every outcome, and
		// init below does not wait for it.
		if (ChatClient.getInstance().isLoggedInBefore()) {
			ChatClient.getInstance().logout(true, new Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(int i, String s) {

				}

				@Override
				public void onProgress(int i, String s) {

				}
			});
		}
		if (!testEnvironment) {
			ChatClient.getInstance().init(getApplicationContext(), new ChatClient.Options()
					.setAppkey("YOUR_TEST_APP_KEY")
					.setTenantId("YOUR_TEST_TENANT_ID"));
		} else {
			ChatClient.getInstance().init(getApplicationContext(), new ChatClient.Options()
					.setAppkey("YOUR_APP_KEY")
					.setTenantId("YOUR_TENANT_ID"));
		}

		// Order matters here. Prefs are wiped, then ExitEvent finishes every subscribed screen,
		// including this one. The process is killed only after a 1 s delay, so those finishes can
		// run first.
		PrefUtils.clear(this);
		EventBus.getDefault().post(new ExitEvent());

		Observable.fromCallable(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        return null;
			}
		}).delaySubscription(1, TimeUnit.SECONDS)
				.subscribe();
	}
	
	/**
	 * One row of the storage picker: the directory to store in and its "free / total" label.
	 */
	static class StoragePathItem {
		StoragePathItem(String path, String label) {
			this.path = path;
			this.label = label;
		}
		String path;
		String label;
	}
	
	/**
	 * Rows are numbered from 1, and the row whose path equals currentPath is the checked one.
	 * currentPath must be non-null.
	 */
	static class StorageAdapter extends BaseAdapter {
		ArrayList<StoragePathItem> items;
		String currentPath;
		Context context;
		
		StorageAdapter(Context context, ArrayList<StoragePathItem> items, String currentPath) {
			this.context = context;
			this.items = items;
			this.currentPath = currentPath;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.layout_select_storage_item, parent, false);
			}
			TextView textView1 = (TextView) view.findViewById(android.R.id.text1);
			TextView textView2 = (TextView) view.findViewById(android.R.id.text2);
			TextView textView3 = (TextView) view.findViewById(android.R.id.summary);
			RadioButton radioButton = (RadioButton) view.findViewById(android.R.id.checkbox);
			textView1.setText(context.getString(R.string.storage, i + 1));
			textView2.setText(items.get(i).path);
			textView3.setText(items.get(i).label);
			radioButton.setChecked(currentPath.equals(items.get(i).path));
			return view;
		}
	}
	
	private void showDownloadPathDialog() {
		ArrayList<FileUtils.StorageInfo> list = FileUtils.getStorageList(this);
		if (list == null)
			return;
		final ArrayList<StoragePathItem> items = new ArrayList<>();
		for (FileUtils.StorageInfo info : list) {
            final File file = new File(info.path);
            String state = EnvironmentCompat.getStorageState(file);
            // Only writable volumes in the mounted or unknown state are offered. The primary
            // volume uses its root path, and any other volume gets the app's sub-directory
            // appended.
            if ((state.equals(Environment.MEDIA_UNKNOWN) || state.equals(Environment.MEDIA_MOUNTED)) && file.canWrite()) {
                String total = AppUtils.formatSize(file.getTotalSpace());
                String label = getString(R.string.storage_size, AppUtils.formatSize(file.getFreeSpace()), total);
                if (FileUtils.isPrimaryStorage(file)) {
                    items.add(new StoragePathItem(info.path, label));
                } else {
                    String downloadDir = info.path + FileUtils.getStorageSubDir(SettingsActivity.this);
                    items.add(new StoragePathItem(downloadDir, label));
                }
            }
        }
		// If no volume qualifies, no dialog is shown.
		if (items.isEmpty()) {
			return;
		}
		final String currentPath = FileUtils.getDownloadPath(this);
		// The adapter's radio buttons mark the current path, whatever the checked index passed
		// here.
		new AlertDialog.Builder(this).setTitle(R.string.download_path).setSingleChoiceItems(new StorageAdapter(this, items, currentPath), 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				changeDownloadPath(currentPath, items.get(which).path);
			}
		}).create().show();
	}

	private void changeDownloadPath(final String oldPath, final String newPath) {
		// Picking the current path does nothing and skips the confirmation.
		if (oldPath.equals(newPath))
			return;
		
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
		.setMessage(R.string.change_storage_message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ChangeStorageTask(SettingsActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newPath);
			}
		})
		.setNegativeButton("取消", null)
		.create().show();
		
	}

	private void showCleanCacheDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.clean_cache)
		.setMessage(R.string.clean_cache_message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// CleanCacheEvent is posted before the clean starts.
				EventBus.getDefault().post(new CleanCacheEvent());
				cleanCache();
			}
		}).setNegativeButton("取消", null)
		.create().show();
		
	}
	
	private void showSystemInfo() {
		TextView textView = new TextView(this);
		// Padding is in raw pixels.
		textView.setPadding(32, 32, 32, 32);
		textView.setText(Html.fromHtml(
				   "<b>UA:</b><br>" + AppHelper.getUserAgent(this) 
				+ "<br><b>NETWORK:</b><br>" + NetworkUtils.getNetworkType(this) 
				+ "<br><b>APP_VERSION:</b><br>5.2"
				+ "<br><b>OS_VERSION:</b><br>" + Build.VERSION.RELEASE
				+ "<br><b>BRAND:</b><br>" + Build.BRAND
				+ "<br><b>MODEL:</b><br>" + Build.MODEL
				+ "<br><b>STORAGE:</b><br>" + FileUtils.getDownloadPath(this)));
		new AlertDialog.Builder(this).setTitle(R.string.sys_info)
		.setView(textView)
		.setNegativeButton("确定", null)
		.create().show();
	}
	
	/**
	 * Runs on the thread-pool executor: it shows a progress dialog, moves the data directory in
	 * the background, then reconfigures the SDKs on the result.
	 */
	private static class ChangeStorageTask extends ProgressTask<SettingsActivity, String, Boolean> {
		ChangeStorageTask(SettingsActivity activity) {
			super(activity);
		}
		
		@Override
		protected void onPreExecute(SettingsActivity activity) {
			if (activity == null)
				return;
			
			activity.showMessage(R.string.change_storage_ing);
		}

		@Override
		protected Boolean doInBackground(SettingsActivity activity, String... params) {
			String oldPath = FileUtils.getDownloadPath(activity);
			String newPath = params[0];
			File oldDir = AppHelper.getMainDir(activity);
			// oldDir is resolved before the path is switched and newDir after it, because
			// getMainDir follows the stored download path. Swapping these lines would make both
			// point at the same directory.
			FileUtils.setDownloadPath(activity, newPath);
			File newDir = AppHelper.getMainDir(activity);
			try {
				FileUtils.moveDir(oldDir, newDir);
				FileUtils.deleteDir(oldDir);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the stored path goes back to the old one, so the app keeps using the
				// directory it started with.
				FileUtils.setDownloadPath(activity, oldPath);
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(SettingsActivity activity, Boolean result) {
			// The task can outlive the screen. Nothing is touched once the activity is gone or
			// finishing.
			if (activity == null || activity.isFinishing())
				return;

            // This reads the path after the task ran: the new path on success, the old one after a
            // rollback. The SDK setup below and the summary therefore follow whichever directory
            // is really in use.
            String oldPath = FileUtils.getDownloadPath(activity);
            File mainDir = AppHelper.getMainDir(activity);
            // The book SDK and the jxb SDK are re-pointed at the current main dir. jxb data lives
            // in its "jxb" subfolder, and download info is synced afterwards.
            DownloadConfig downloadConfig = new DownloadConfig.Builder()
                    .setCacheDir(mainDir)
                    .build();
            BookManager.getInstance().configure(downloadConfig);
            String jxbFilePath = mainDir.getAbsolutePath() + File.separator + "jxb";
            FlippedjxbConfig jxbConfig = new FlippedjxbConfig.Builder().setSavePath(jxbFilePath)
                    .build();
            Flippedjxb.getInstance().initConfig(jxbConfig);
            Flippedjxb.getService(IFlipped.class).syncDownloadInfo(activity, null);
			activity.downloadPathPref.setSummary(oldPath);
			activity.dismissMessageDialog();
			AppUtils.showToast(activity, result ? R.string.change_storage_success : R.string.change_storage_fail);
		}
	}

    private void refreshNoDisturbSummary() {
        Preference  preference = findPreference("pref_no_disturb_time");
        preference.setSummary(AppHelper.getNoDisturbText(this));
    }

    /**
     * 设置防骚扰时间
     */
    private void showNoDisturbDialog() {
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.layout_no_disturb_time, null);
        final TextView titleText = (TextView) contentView.findViewById(R.id.title);
        final NumberPicker fromTime = (NumberPicker) contentView.findViewById(R.id.from_time);
        final NumberPicker toTime = (NumberPicker) contentView.findViewById(R.id.to_time);
        fromTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int to = toTime.getValue();
                titleText.setText("从" + newVal + "点到" + to + "点");
            }
        });
        toTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int from = fromTime.getValue();
                titleText.setText("从" + from + "点到" + newVal + "点");
            }
        });
        // Hours only, from 0 to 23, with defaults 23 and 7. "from" may be later than "to", as in
        // 23 to 7.
        int from = PrefUtils.getInt(this, "no_disturb_from", 23);
        int to = PrefUtils.getInt(this, "no_disturb_to", 7);
        // The range is set before setValue because NumberPicker keeps values inside its current
        // range.
        fromTime.setMaxValue(23);
        fromTime.setMinValue(0);
        fromTime.setValue(from);
        toTime.setMaxValue(23);
        toTime.setMinValue(0);
        toTime.setValue(to);
        titleText.setText("从" + from + "点到" + to + "点");
        new AlertDialog.Builder(this)
                .setView(contentView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int from = fromTime.getValue();
                        int to = toTime.getValue();
                        PrefUtils.putInt(SettingsActivity.this, "no_disturb_from", from);
                        PrefUtils.putInt(SettingsActivity.this, "no_disturb_to", to);
                        refreshNoDisturbSummary();
                    }
                })
                .create().show();
    }

    private void showSafeBrightnessDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_safe_brightness, null);
        RangeBar rangeBar = (RangeBar) contentView.findViewById(R.id.rangebar);
        // 11 ticks give indices 0 to 10, each worth 10% of brightness.
        rangeBar.setTickCount(11);
        final TextView titleText = (TextView) contentView.findViewById(R.id.title);
        TextView systemBrightness = (TextView) contentView.findViewById(R.id.current_brightness);
        int start = PrefUtils.getInt(this, "safe_brightness_start", 4);
        int end = PrefUtils.getInt(this, "safe_brightness_end", 6);
        // Stored indices outside 0 to 10 fall back to the defaults 4 and 6 before they reach the
        // range bar.
        if (start < 0 || start > 10) {
            start = 4;
        }
        if (end < 0 || end > 10) {
            end = 6;
        }
        rangeBar.setThumbIndices(start, end);
        titleText.setText("安全亮度范围：" + start * 10 + "%到" + end * 10 + "%");
        try {
            // If the setting is missing, the exception is only logged and the label keeps its
            // layout text.
            int mode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                systemBrightness.setText("当前系统亮度：自动调节");
            } else {
                int value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                // System brightness runs from 0 to 255 and is scaled to a percentage with integer
                // division. A value of 128 gives 50%.
                systemBrightness.setText("当前系统亮度：" + value * 100 / 255 + "%");
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftIndex, int rightIndex) {
                // Every thumb move is saved right away, and the confirm button only closes the
                // dialog.
                PrefUtils.putInt(SettingsActivity.this, "safe_brightness_start", leftIndex);
                PrefUtils.putInt(SettingsActivity.this, "safe_brightness_end", rightIndex);
                int left = 10 * leftIndex;
                int right = 10 * rightIndex;
                saveBrightnessPref.setSummary(left + "%到" + right + "%");
                titleText.setText("安全亮度范围：" + left + "%到" + right + "%");
            }
        });
        new AlertDialog.Builder(this)
                .setView(contentView)
                .setPositiveButton("确定", null)
                .create().show();
    }
}
