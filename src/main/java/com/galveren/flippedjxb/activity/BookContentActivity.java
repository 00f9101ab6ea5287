/*
 * Hosts the page-flipping reader for one book. It finds the book's files from a DownloadInfo row,
 * parses book.xml and units.xml, restores or creates a signed ReadHistoryInfo record, and feeds a
 * fragment pager. Loading starts in onCreate when a module string and a stored user already exist;
 * otherwise onServerState or onModuleResult starts it later, and isLoadingDocs limits it to one
 * run. Mode tabs, the catalog popup, the page-jump controls and a four-item context menu drive
 * navigation, and each mode change restarts the current fragment's overlay. Loader, speech and
 * module callbacks show dialogs through the one messageDialog field. onCreate registers a
 * connectivity receiver and a daemon timer; exitBook saves the page, and it and onDestroy release
 * them through stopTimersAndReceiver.
 */
package com.galveren.flippedjxb.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvadex.access.DbHelper;
import com.cyvadex.access.db.query.QueryBuilder;
import com.cyvadex.access.exception.DatabaseException;
import com.galveren.flippedjxb.adapter.YWBookPageAdapter;
import com.galveren.flippedjxb.dialog.LoadingDialog;
import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.flippedjxb.dialog.ModuleDownloadDialog;
import com.galveren.flippedjxb.listener.BookLoadListener;
import com.galveren.flippedjxb.listener.ModuleStateListener;
import com.galveren.flippedjxb.listener.MusicStateListener;
import com.galveren.flippedjxb.listener.ServerStateListener;
import com.galveren.flippedjxb.listener.YuanWenListener;
import com.galveren.flippedjxb.loader.BookLoader;
import com.galveren.flippedjxb.popup.CatalogPopup;
import com.galveren.flippedjxb.sdk.Help.CacheHelp;
import com.galveren.flippedjxb.sdk.R;
import com.galveren.flippedjxb.sdk.player.AudioPlayer;
import com.galveren.flippedjxb.sdk.config.DbConfig;
import com.galveren.flippedjxb.sdk.bean.bookinfo.ReadHistoryInfo;
import com.galveren.ienglish.book.bean.bookinfo.BookInfo;
import com.galveren.ienglish.book.bean.bookinfo.ModuleEntity;
import com.galveren.flippedjxb.sdk.config.BookConfig;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.data.BookInfoState;
import com.galveren.flippedjxb.sdk.data.FlippedjxbFile;
import com.galveren.flippedjxb.sdk.data.SpeechReadMode;
import com.galveren.flippedjxb.sdk.manager.ModuleManager;
import com.galveren.flippedjxb.sdk.manager.SdkManager;
import com.galveren.flippedjxb.sdk.manager.UserStore;
import com.galveren.flippedjxb.sdk.task.TokenRefreshTask;
import com.galveren.flippedjxb.sdk.util.DataCache;
import com.galveren.flippedjxb.sdk.util.ReadTimer;
import com.galveren.flippedjxb.sdk.util.UiUtils;
import com.galveren.flippedjxb.sdk.util.FileUtils;
import com.galveren.flippedjxb.utils.DateUtils;
import com.galveren.flippedjxb.utils.NetUtils;
import com.galveren.flippedjxb.view.HackyViewPager;
import com.galveren.flippedjxb.view.MoveRelative;
import com.galveren.flippedjxb.view.MusicRelaitive;
import com.galveren.flippedjxb.view.SpeechRelative;
import com.galveren.flippedjxb.view.YuanWenRelaitive;
import com.galveren.ienglish.book.utils.XmlParser;
import com.galveren.ienglish.book.utils.XmlUnits;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 书本内容页面
 */

public class BookContentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
								View.OnClickListener, BookLoadListener, ModuleStateListener, ServerStateListener,
								YuanWenListener, MusicStateListener, SpeechRelative.ModeChangeListener,
								OnMenuItemClickListener, Runnable {
	/**
	 * 滑动内容
	 */
	HackyViewPager viewPager;
	/**
	 * 书本单元信息
	 */
	
	private List<ModuleEntity> modules;
	
	/**
	 * Path of book.xml inside the download folder, set in loadBookDocuments and parsed as read by
	 * loadBookData.
	 */
	private String bookXmlPath;

	/**
	 * Path of units.xml; unlike book.xml, its contents pass through FileUtils.decode before
	 * parsing.
	 */
	private String unitsXmlPath;
	
	/**
	 * Directory two levels above the download save path, ending in a separator; used by the book
	 * loader and by the three catalog lists.
	 */
	private String bookRootPath;

	private MusicRelaitive musicView;
	
	private YuanWenRelaitive yuanWenView;
	
	private SpeechRelative speechView;
	
	private RelativeLayout picContainer;
	
	/**
	 * Floating translation view placed in picContainer by the TRANSLATE speech mode; null while
	 * none is shown, and any old one is removed before a new one is added.
	 */
	private MoveRelative moveView;
	/**
	 * 当前页码
	 */
	private int currentPage;
	/**
	 * 是否重新加载
	 */
	public static boolean isFirstLoad;
	
	/**
	 * Set just before finish in exitBook so later back presses or clicks return at once; onCreate
	 * clears it.
	 */
	boolean exiting = false;
	/**
	 * 页面跳转类
	 */
	LinearLayout jumpSubmitLayout;
	
	/**
	 * Opener for page entry; onPageSelected shows it again and hides jumpSubmitLayout after every
	 * page change.
	 */
	LinearLayout jumpOpenLayout;
	/**
	 * 展示跳转页码
	 */
	private TextView pageCounter;
	/**
	 * 输入跳转页码
	 */
	EditText pageInput;
	
	private Button confirmButton;
	
	private Button cancelButton;
	/**
	 * 样式转换相关View
	 */
	private ImageView xxmsImage;
	
	private TextView xxmsText;
	
	private ImageView speechImage;

	private TextView speechText;
	
	private ImageView fyImage;
	
	private TextView fyText;
	
	private ImageView chImage;
	
	private TextView chText;
	
	private ImageView yyzsImage;
	
	private TextView yyzsText;
	
	/**
	 * 当前所在的书本状态
	 */
	public static BookInfoState bookInfoState;
	
	/**
	 * Content frame of the window; both guide overlays are added to it and removed from it by tag.
	 */
	FrameLayout rootLayout;
	
	/**
	 * Shown only while onUpdateVisibilityChanged reports a visible update.
	 */
	Button updateButton;
	
	/**
	 * Comma-separated module string from ModuleManager or onModuleResult. Documents load only when
	 * it is non-empty, and stopAllDownloads treats every entry after the first as a unit id.
	 */
	String useModule;
	
	String bookID;
	
	/**
	 * Serial passed to downloads, to ModuleDownloadDialog and, under the "bookID" key, to the
	 * spend-time broadcast.
	 */
	String bookSn;

	String phoneNum;
	
	/**
	 * Database holding the DownloadInfo and ReadHistoryInfo rows this class reads and writes.
	 */
	private DbHelper dbManager;

	/**
	 * Reading record keyed by phone number, book id and app id; loadBookData loads it or creates
	 * and saves a new one.
	 */
	private ReadHistoryInfo readHistoryInfo;
	/**
	 * 书本资源加载类
	 */
	private BookLoader bookLoader;
	
	YWBookPageAdapter pagerAdapter;
	
	/**
	 * Module id stored by onUpdateVisibilityChanged; onResourceMissing clears it before the
	 * redownload path hands it to ModuleDownloadDialog.
	 */
	String moduleId;

	/**
	 * Name of the missing resource from onResourceMissing, passed to ModuleDownloadDialog.
	 */
	String resourceName;

	public static boolean isFromShelf = false;
	
	private Thread loadThread;
	/**
	 * 页面管理类
	 */
	private FragmentManager fragmentManager;
	
	LoadingDialog loadingDialog;
	
	ProgressDialog progressDialog;
	
	AlertDialog messageDialog;
	
	/**
	 * Stores the "guide_first" and "guide_sun" flags; a missing key means that guide overlay has
	 * not been dismissed yet.
	 */
	DataCache dataCache;
	
	/**
	 * Cached "guide_sun" flag; null until the scroll guide is dismissed, after which
	 * onPageScrollStateChanged stops adding it.
	 */
	String guideSun;
	
	private ContextMenuDialogFragment contextMenu;

	/**
	 * Index of the last catalog row chosen; reopening the catalog highlights it.
	 */
	int catalogPosition = 0;
	
	/**
	 * Main-thread handler: a message whose what is 1 reruns loadBookData; any other code is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadBookData();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Parsed book.xml; its cover page total offsets every page number shown to the user and every
	 * catalog jump.
	 */
	BookInfo bookInfo;
	
	/**
	 * Set at the start of loadBookDocuments and not cleared in this class, so onServerState and
	 * onModuleResult start document loading at most once.
	 */
	private boolean isLoadingDocs = false;

	/**
	 * Static, so shared by every instance. loadBookData sets it when the record's lost date is
	 * later than one day ago. update_bn and menu item 1 then take the update path instead of
	 * requesting the module directly.
	 */
	public static boolean hasUpdate = false;

	/**
	 * Read by exitBook: with downloads running it either asks before leaving or stops every unit
	 * download.
	 */
	public static boolean hasDownloading = false;//是否有正在下载的资源
	
	/**
	 * Daemon timer created in onCreate that runs scheduledTask; stopTimersAndReceiver cancels and
	 * nulls it.
	 */
	Timer timer;
	
	TokenRefreshTask scheduledTask;

	/**
	 * Always false here, so initViews hides debug_logo.
	 */
	private boolean isDebugMode = false;

	/**
	 * Module config stored when the update button is shown.
	 */
	BookConfig bookModule;
	
	/**
	 * Starts true; onBindResult clears it for codes 303, 1000 and 9004. After that, exitBook no
	 * longer asks about running downloads and stops them directly.
	 */
	private boolean isBindOk = true;//判定当前是否已新绑定设备
	
	/**
	 * Catalog lists rebuilt on each open: level 1 and level 3 feed the popup, and level 2 holds
	 * page offsets parsed as integers when a row is picked.
	 */
	private ArrayList<String> catalogLevel1;
	ArrayList<String> catalogLevel2;
	private ArrayList<String> catalogLevel3;
	
	CatalogPopup picCatalog;

	CatalogPopup.CatalogAdapter catalogAdapter;
	
    /**
     * Position given to each new translation view in onSpeechModeChanged.
     */
    int lastX;
    int lastY;
    /**
     * 网络状态监听，当网络监听触发时进行相关操作
     */
	private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);

	/**
	 * Reads the book ids from the intent and resets the static mode flags. It then loads at once,
	 * waits behind a loading dialog, or shows a dialog that closes the screen. The receiver and
	 * token timer are set up on all three paths.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ienglish_bookcontent);
		ReadTimer.start();
		bookID = getIntent().getStringExtra("bookID");
		bookSn = getIntent().getStringExtra("bookSN");
		phoneNum = SdkManager.getInstance().getPhoneNum();
		dbManager = DbHelper.create(DbConfig.create(this));
		dataCache = DataCache.getInstance(BookContentActivity.this);
		// Each opening starts in CLICKREAD mode, matching the xxms tab that initViews selects.
		bookInfoState = BookInfoState.CLICKREAD;
		isFirstLoad = false;
		SdkManager.getInstance().setDeviceId(UiUtils.getDeviceId(BookContentActivity.this));
		useModule = ModuleManager.getUseModule(this, bookID);
		// With a module string and a stored user, documents load now. Otherwise, with a network
		// type other than 0, a loading dialog waits for onServerState or onModuleResult to call
		// loadBookDocuments. With type 0 and nothing stored, the screen can only close.
		if((!TextUtils.isEmpty(useModule) && UserStore.getUser(phoneNum) != null) || NetUtils.getNetWorkType(BookContentActivity.this) != 0) {
			if(!TextUtils.isEmpty(useModule) && UserStore.getUser(phoneNum) != null) {
				loadBookDocuments();
			}else {
				loadingDialog = new LoadingDialog(BookContentActivity.this);
				loadingDialog.show();
			}
		}else {
			// The single messageDialog field is reused throughout; a visible dialog is dismissed
			// first so two never stack.
			if(messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg(getResources().getString(R.string.app_net))
			.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			messageDialog.show();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
		// The SDK token is refreshed every ten minutes while the book is open; exitBook cancels it.
		timer = new Timer(true);
		scheduledTask = new TokenRefreshTask(this, this);
		timer.schedule(scheduledTask, 10 * 60 * 1000, 10 * 60 * 1000);
		exiting = false;
	}

	/**
	 * Builds the file paths from the DownloadInfo row, then the views and pager, then starts the
	 * resource loader, and finally runs the deadline checks. A database error skips the view
	 * setup, but the deadline checks still run.
	 */
	private void loadBookDocuments() {
		isLoadingDocs = true;
		try {
			// The compared name is bookID without its last two characters, then a percent sign,
			// then the SDK file suffix; for bookID "ab12" that is "ab%" followed by the suffix.
			DownloadInfo downloadInfo = (DownloadInfo) dbManager.findFirst(QueryBuilder.from(DownloadInfo.class)
					.where("fileName", "=", bookID.substring(0, bookID.length() - 2)+"%"+SdkManager.getInstance().getFileSuffix()));
			bookXmlPath = downloadInfo.getFileSavePath() + UiUtils.toFileName("book.xml");
			unitsXmlPath = downloadInfo.getFileSavePath() + UiUtils.toFileName("units.xml");
			// Two parents above the save path: for "/s/books/x/y" the root is "/s/books/" once the
			// separator is appended.
			bookRootPath = new File(downloadInfo.getFileSavePath()).getParentFile().getParentFile().toString() + File.separator;
			initViews();
			loadBookData();
			// pagerAdapter is set only when loadBookData parses both XML files, so a broken file
			// leaves the resource loader unstarted.
			if (pagerAdapter != null) {
				showBookSource(bookRootPath);
			}
		} catch (DatabaseException e1) {
			e1.printStackTrace();
		}
		String deadLine = CacheHelp.getmAcache().getAsString("appDeadLine");
		try {
			// At network type 0, a deadline more than a day past shows a non-cancelable dialog
			// that finishes the activity. If the deadline parses to the start of day D, this
			// triggers once the clock reaches the start of day D+1.
			if(deadLine != null && NetUtils.getNetWorkType(this) == 0 && DateUtils.stringToLong(deadLine, "yyyy-MM-dd") <= System.currentTimeMillis()-24*60*60*1000) {
				if (messageDialog != null && messageDialog.isShowing()) {
					messageDialog.dismiss();
				}
				messageDialog = new AlertDialog(BookContentActivity.this)
				.builder()
				.setMsg(getResources().getString(R.string.app_net))
				.setCancelable(false)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				messageDialog.show();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// With no cached deadline and network type 0, the same closing dialog is shown, so offline
		// use needs a stored deadline.
		if(deadLine == null && NetUtils.getNetWorkType(this) == 0){
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg(getResources().getString(R.string.app_net))
			.setCancelable(false)
			.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			messageDialog.show();
		}
	}

	/**
	 * 展示书本资源信息
	 */
	private void showBookSource(String bookPath) {
		// Hands the root path and book id to the BookLoader made in loadBookData, with this
		// activity as its listener.
		bookLoader.loadBookSource(this, bookPath, bookID, BookContentActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loading dialog is dropped whenever the activity pauses and is not shown again on
		// resume.
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	/**
	 * 加载书本资源信息
	 */
	private void loadBookData() {
		// A fresh BookLoader for each load; it also signs and verifies the history record below.
		bookLoader = new BookLoader();
		try {
			// book.xml is parsed as read and units.xml after FileUtils.decode. Any failure shows a
			// toast and returns before the pager is built.
			bookInfo = XmlParser.getBookXml(FileUtils.readFile(bookXmlPath));
			modules = XmlParser.getUnitXml(FileUtils.decode(FileUtils.readFile(unitsXmlPath)));

		} catch (Exception e) {
			UiUtils.showToast(BookContentActivity.this, "文件破损，需要重新下载", Toast.LENGTH_SHORT);
			return;
		}
		try {
			readHistoryInfo = (ReadHistoryInfo) dbManager.findFirst(QueryBuilder.from(ReadHistoryInfo.class)
					.where("phoneNum", "=", phoneNum).and("bookId", "=", bookID).and("appID", "=", SdkManager.getInstance().getAppId()));
			// An existing record must pass signature verification over its lost date, book id and
			// phone number; a failed check ends the activity.
			if(readHistoryInfo != null) {
				if(bookLoader.verifySign(readHistoryInfo.getLostDate(), readHistoryInfo.getBookId(), phoneNum, readHistoryInfo.getSign())) {
					// The lost date is compared with one day before now: a lost date of today
					// passes and marks an update available, while one two days ago does not.
					if(DateUtils.stringToLong(readHistoryInfo.getLostDate(), "yyyy-MM-dd") > System.currentTimeMillis()-24*60*60*1000) {
						hasUpdate = true;
					}
					// Restores the saved page, which setCurrentItem opens below.
					currentPage = readHistoryInfo.getEndReadNum();
					// A bound record read at network type 0 shows the device-binding dialog, which
					// closes the screen.
					if(readHistoryInfo.isBind() && NetUtils.getNetWorkType(BookContentActivity.this) == 0) {
						if (messageDialog != null && messageDialog.isShowing()) {
							messageDialog.dismiss();
						}
						messageDialog = new AlertDialog(BookContentActivity.this)
						.builder()
						.setMsg(getResources().getString(R.string.device_bing_message))
						.setCancelable(false)
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
						messageDialog.show();
					}
				}else {
					UiUtils.showToast(BookContentActivity.this, "数据被篡改，终止使用！", Toast.LENGTH_SHORT);
					finish();
				}
			}else {
				// First visit: a new unbound record is saved with the SDK's current lost date and
				// a signature over that date, book id and phone, so later loads can verify it.
				readHistoryInfo = new ReadHistoryInfo();
				readHistoryInfo.setBookId(bookID);
				readHistoryInfo.setLostDate(SdkManager.getInstance().getLostDate());
				readHistoryInfo.setPhoneNum(phoneNum);
				readHistoryInfo.setAppID(SdkManager.getInstance().getAppId());
				readHistoryInfo.setBind(false);
				String md5Sign = bookLoader.createSign(SdkManager.getInstance().getLostDate(), bookID, phoneNum);//利用书的ID、用户手机号和截止日期生成数字签名
				readHistoryInfo.setSign(md5Sign);
				dbManager.save(readHistoryInfo);
			}
		} catch (DatabaseException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 获取当前模块信息
		pagerAdapter = new YWBookPageAdapter(fragmentManager, modules, bookInfo, bookID, bookSn, useModule);
		viewPager.setAdapter(pagerAdapter);
		// Opens the restored page, 0 on a first visit, before the page listener is attached, so no
		// onPageSelected fires for it and bindPageControls sets the counter instead.
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(BookContentActivity.this);
		bindPageControls();
	}
	/**
	 * 初始化View
	 */
	private void initViews() {
		//获取跟布局
		rootLayout = (FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content);
		//初始化ViewPager
		viewPager = (HackyViewPager) findViewById(R.id.id_viewpager);
		//初始化跳转控制
		jumpSubmitLayout = (LinearLayout) findViewById(R.id.ll_tiaozhuan_1);
		jumpOpenLayout = (LinearLayout) findViewById(R.id.ll_tiaozhuan_0);
		pageCounter = (TextView) findViewById(R.id.tv_page);
		pageInput = (EditText) findViewById(R.id.et_page);
		confirmButton = (Button) findViewById(R.id.btn_true);
		cancelButton = (Button) findViewById(R.id.btn_false);
		updateButton = (Button) findViewById(R.id.update_bn);
		musicView = (MusicRelaitive) findViewById(R.id.listen_music);
		speechView = (SpeechRelative) findViewById(R.id.speech_read);
		//压测日志显示
		if(isDebugMode) {
			findViewById(R.id.debug_logo).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.debug_logo).setVisibility(View.GONE);
		}
		findViewById(R.id.xxms_layout).setOnClickListener(this);
		findViewById(R.id.fy_layout).setOnClickListener(this);
		findViewById(R.id.ch_layout).setOnClickListener(this);
		findViewById(R.id.speech_layout).setOnClickListener(this);
		LinearLayout yylc = (LinearLayout) findViewById(R.id.yyzs_layout);
		yylc.setOnClickListener(this);
		speechView.setListener(this);
		speechView.setOnClickListener(this);

		findViewById(R.id.fyyl_img).setOnClickListener(this);
		findViewById(R.id.back_shelf).setOnClickListener(BookContentActivity.this);
		findViewById(R.id.activity_bookcontent_more).setOnClickListener(this);
		updateButton.setOnClickListener(this);
		
		xxmsImage = (ImageView) findViewById(R.id.xxms_img);
		speechImage = (ImageView) findViewById(R.id.speech_img);
		fyImage = (ImageView) findViewById(R.id.fy_img);
		chImage = (ImageView) findViewById(R.id.ch_img);
		yyzsImage = (ImageView) findViewById(R.id.yyzs_img);

		xxmsText = (TextView) findViewById(R.id.xxms_text);
		speechText = (TextView) findViewById(R.id.speech_text);
		fyText = (TextView) findViewById(R.id.fy_text);
		chText = (TextView) findViewById(R.id.ch_text);
		yyzsText = (TextView) findViewById(R.id.yyzs_text);

		// The xxms tab starts selected, matching the CLICKREAD state set in onCreate.
		xxmsImage.setSelected(true);
		xxmsText.setSelected(true);
		
		//bookID 包含1l 或者3l 时隐藏该入口
		if(bookID.contains("1l") || bookID.contains("3l")) {
			yylc.setVisibility(View.GONE);
		}
		
		guideSun = dataCache.get("guide_sun");
		
		// The first-use guide appears until its dismissal stores "guide_first".
		String firstUse = dataCache.get("guide_first");
		if(firstUse == null) {
			showGuideOverlay();
		}
		yuanWenView = (YuanWenRelaitive) findViewById(R.id.activity_ienglish_bookcontent_yuanwen);
		picContainer = (RelativeLayout) findViewById(R.id.pic_ll);
		//初始化ContextMenu
		initContextMenu();
	}
	/**
	 * 初始化右上角菜单
	 */
	private void initContextMenu() {
		// fragmentManager is assigned here, so both the pager adapter and the context menu depend
		// on this method having run.
		fragmentManager = getSupportFragmentManager();
        MenuParams menuParams = new MenuParams();
        menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.ienglish_tool_bar_height));
        menuParams.setMenuObjects(buildMenuItems());
        menuParams.setClosableOutside(false);
        contextMenu = ContextMenuDialogFragment.newInstance(menuParams);
        contextMenu.setItemClickListener(this);
	}
	/**
	 * 创建右上角菜单
	 * @return
	 */
	private List<MenuObject> buildMenuItems() {

        // The add order sets the positions onMenuItemClick receives: 0 close, 1 whole-book
        // download, 2 common questions, 3 about.
        List<MenuObject> menuObjects = new ArrayList<>();

        MenuObject close = new MenuObject();
        close.setResource(R.drawable.ienglish_icn_close);
        close.setBgColor(Color.parseColor("#30324b"));
        close.setTextColor(R.color.ienglish_black);

        MenuObject update = new MenuObject("整书下载");
        update.setResource(R.drawable.ienglish_download);
        update.setBgColor(Color.parseColor("#30324b"));
        update.setTextColor(R.color.ienglish_black);

        MenuObject question = new MenuObject("常见问题");
        question.setResource(R.drawable.ienglish_activity_bookcontent_question);
        question.setBgColor(Color.parseColor("#30324b"));
        question.setTextColor(R.color.ienglish_black);

        MenuObject aboutUs = new MenuObject("关于数字教材");
        aboutUs.setResource(R.drawable.ienglish_activity_bookcontent_about_us);
        aboutUs.setBgColor(Color.parseColor("#30324b"));
        aboutUs.setTextColor(R.color.ienglish_black);

        menuObjects.add(close);
        menuObjects.add(update);
        menuObjects.add(question);
        menuObjects.add(aboutUs);
        return menuObjects;
    }
	
	/**
	 * Full-screen guide tagged "1". Tapping it stores "guide_first" and removes the first view
	 * tagged "1" from the root.
	 */
	private void showGuideOverlay() {
		ImageView overlayGuide = new ImageView(this);
		overlayGuide.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		overlayGuide.setScaleType(ImageView.ScaleType.FIT_XY);
		overlayGuide.setImageResource(R.drawable.ienglish_img_navigate1);
		overlayGuide.setTag("1");
		overlayGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataCache.put("guide_first", "Y");
				rootLayout.removeView(rootLayout.findViewWithTag("1"));
			}
		});
		rootLayout.addView(overlayGuide);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Any page change folds the jump input back to its opener and refreshes the counter.
	 */
	@Override
	public void onPageSelected(int pos) {
		jumpOpenLayout.setVisibility(View.VISIBLE);
		jumpSubmitLayout.setVisibility(View.GONE);
		currentPage = pos;
		updatePageText();
	}

	/**
	 * Stops the current fragment's overlay on every scroll state change. While settling, with
	 * guideSun unset, it adds the scroll guide once the page is at least two past the covers; with
	 * 2 cover pages that means index 4 or later.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		pagerAdapter.getCurrentFragment().stopOverlay();
		if(state == ViewPager.SCROLL_STATE_SETTLING) {//滚动时
			if (guideSun == null && currentPage - bookInfo.getCoverPageTotal() >= 2) {
				ImageView guide3Image = new ImageView(this);
				guide3Image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				guide3Image.setScaleType(ImageView.ScaleType.FIT_XY);
				guide3Image.setImageResource(R.drawable.ienglish_img_navigate5);
				// Shares tag "1" with the first-use guide, so each removal takes whichever tagged
				// view findViewWithTag returns first.
				guide3Image.setTag("1");
				guide3Image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dataCache.put("guide_sun", "Y");
						guideSun = "Y";
						rootLayout.removeView(rootLayout.findViewWithTag("1"));
					}
				});
				rootLayout.addView(guide3Image);
			}
		}
	}
	
	/**
	 * 页面内控件点击监听
	 */
	@Override
	public void onClick(View v) {
		// Each mode tab clears all tab highlights, selects its own image and text, sets the shared
		// bookInfoState and restarts the current overlay; only the speech tab shows speechView.
		int id = v.getId();
		if (id == R.id.xxms_layout) {
			speechView.setVisibility(View.GONE);
			clearTabSelection();
			xxmsImage.setSelected(true);
			xxmsText.setSelected(true);
			bookInfoState = BookInfoState.CLICKREAD;
			// pagerAdapter is null until book data loads, so a mode tap before then changes only
			// the state and highlights.
			if (pagerAdapter != null) pagerAdapter.getCurrentFragment().startOverlay();
		} else if (id == R.id.speech_layout) {
			speechView.setVisibility(View.VISIBLE);
			clearTabSelection();
			speechImage.setSelected(true);
			speechText.setSelected(true);
			bookInfoState = BookInfoState.CONCATEREADE;
			if (pagerAdapter != null) pagerAdapter.getCurrentFragment().startOverlay();
		} else if (id == R.id.fy_layout) {
			speechView.setVisibility(View.GONE);
			clearTabSelection();
			bookInfoState = BookInfoState.TRANSLATE;
			fyImage.setSelected(true);
			fyText.setSelected(true);
			if (pagerAdapter != null) pagerAdapter.getCurrentFragment().startOverlay();
		} else if (id == R.id.ch_layout) {
			speechView.setVisibility(View.GONE);
			clearTabSelection();
			bookInfoState = BookInfoState.WORD;
			chImage.setSelected(true);
			chText.setSelected(true);
			if (pagerAdapter != null) pagerAdapter.getCurrentFragment().startOverlay();
		} else if (id == R.id.yyzs_layout) {
			speechView.setVisibility(View.GONE);
			clearTabSelection();
			bookInfoState = BookInfoState.LANGUAGE;
			yyzsImage.setSelected(true);
			yyzsText.setSelected(true);
			if (pagerAdapter != null) pagerAdapter.getCurrentFragment().startOverlay();
		} else if (id == R.id.fyyl_img) {
			//目录
			if(picCatalog != null) {
				picCatalog.close();
			}
			// Any open catalog is closed, then all three lists are rebuilt on each open.
			catalogLevel1 = XmlUnits.getMainList(1, bookID, bookRootPath);
			catalogLevel2 = XmlUnits.getMainList(2, bookID, bookRootPath);
			catalogLevel3 = XmlUnits.getMainList(3, bookID, bookRootPath);
			
			picCatalog = new CatalogPopup(BookContentActivity .this, 
					R.layout.ienglish_picsearch_catalog, R.id.pic_ll, catalogLevel1, catalogPosition, "目录", catalogLevel3);
			picCatalog.open();
			catalogAdapter = picCatalog.getCatalogAdapter();
			catalogAdapter.setSelectedPosition(catalogPosition);
			picCatalog.getCatalogList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
					// Picking a row stores it as catalogPosition and jumps to its level-2 entry
					// plus the cover total; entry "10" with 2 covers moves the pager to item 12.
					catalogAdapter.setSelectedPosition(catalogPosition = position);
					catalogAdapter.notifyDataSetChanged();
					//翻到该行的起始页
					picCatalog.close();
					viewPager.setCurrentItem(Integer.parseInt(catalogLevel2.get(position)) + bookInfo.getCoverPageTotal());
				}
			});
		} else if (id == R.id.update_bn) {
			// With hasUpdate set, the user confirms first; otherwise a cancelable spinner shows
			// and the module is requested directly.
			if (hasUpdate) {
				if (messageDialog != null && messageDialog.isShowing()) {
					messageDialog.dismiss();
				}
				messageDialog = new AlertDialog(BookContentActivity.this).builder()
						.setMsg("检测到该单元有最新数据包,是否更新?")
						.setPositiveButton("立即更新", new UpdateConfirmListener(BookContentActivity.this))
						.setNegativeButton("取消", new UpdateCancelListener(BookContentActivity.this));
				messageDialog.show();
			} else {
				progressDialog = new ProgressDialog(BookContentActivity.this,
						R.style.my_dialog);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.module_toast));
				progressDialog.setCancelable(true);
				progressDialog.show();
				downloadModule();
			}
		} else if (id == R.id.activity_bookcontent_more) {
			//更多菜单
			Fragment fragment = fragmentManager.findFragmentByTag(ContextMenuDialogFragment.TAG);
            if (fragment == null) {//防止快速点击重叠出现两个ContextMenu
                if(!UiUtils.isFastClick()) {
                	contextMenu.show(fragmentManager, ContextMenuDialogFragment.TAG);
				}
            }
		} else if (id != R.id.speech_read) {
			exitBook();
		}
	}
	//点击取消清除原文上添加的View
	private void clearTranslateView() {
		// Re-enables paging, removes any translation view and restarts the overlay.
		viewPager.setScrollble(true);
		if(moveView != null) {
			picContainer.removeView(moveView);
			moveView = null;
		}
		pagerAdapter.getCurrentFragment().startOverlay();
	}
	//退出书本，退出同时判定是否有单元正在下载
	final void exitBook() {
		if (exiting) {
			return;
		}
		// Playback is stopped before leaving.
		MediaPlayer mediaPlayer = AudioPlayer.getPlayer();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		try {
			// Saves currentPage to the history record. Any failure, including a missing record, is
			// ignored so leaving still proceeds.
			ReadHistoryInfo info = (ReadHistoryInfo) dbManager.findFirst(QueryBuilder.from(ReadHistoryInfo.class)
					.where("phoneNum", "=", phoneNum).and("bookId", "=", bookID).and("appID", "=", SdkManager.getInstance().getAppId()));
			info.setEndReadNum(currentPage);
			dbManager.update(info);
		} catch (Exception e) {
			//表示没有读到数据
		}
		if (loadThread != null) {
			loadThread.interrupt();
            loadThread = null;
		}
		// The "still downloading" dialog keeps the timer and receiver so returning to the book works.
		if(!(isBindOk && hasDownloading)) {
			stopTimersAndReceiver();
		}
		// Three outcomes. Bound with downloads running asks the user and keeps the activity open.
		// Unbound with downloads running stops them and finishes. No downloads just finishes.
		// exiting is set only on the two finishing paths.
		if(isBindOk && hasDownloading) {
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg("当前课本有单元正在下载，退出课本会暂停所有单元下载！")
			.setPositiveButton("继续退出", new ExitConfirmListener(BookContentActivity.this))
			.setNegativeButton("返回课本", new ExitCancelListener(BookContentActivity.this));
			messageDialog.show();
		}else if (hasDownloading) {
			stopAllDownloads();
			exiting = true;
			finish();
		}else {
			exiting = true;
			finish();
		}
	}
	//退出课本停止所有正在下载
	final void stopAllDownloads() {
		// Entries after the first are unit ids: for "a,u1,u2" it stops u1 and u2 and skips a.
		String[] units = useModule.split(",");
		for (int i = 1; i < units.length; i++) {
			FlippedjxbFile downloadFlippedjxbFile = new FlippedjxbFile(bookSn, units[i]);
			downloadFlippedjxbFile.stopDownload(BookContentActivity.this);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the read timer, then sends the spent time in a local broadcast with bookSn under
		// the "bookID" key, before releasing the timer and receiver.
		ReadTimer.stop();
		Intent intent = new Intent();
		intent.setAction("com.galveren.flippedjxb.SPEND_TIME");
		intent.putExtra("spendTime", ReadTimer.getSpendTime());
		intent.putExtra("bookID", bookSn);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		stopTimersAndReceiver();
		super.onDestroy();
	}

	/** Stops the timers and unregisters the network receiver; a second call finds nothing left to stop. */
	private void stopTimersAndReceiver() {
		if(timer != null) {
			timer.cancel();
			timer = null;
        }
		if(scheduledTask != null) {
			scheduledTask.cancel();
			scheduledTask = null;
		}
		if(connectivityReceiver != null) {
			try {
				unregisterReceiver(connectivityReceiver);
				// Nulled after unregistering so a later onDestroy does not unregister twice.
				// The catch absorbs the error thrown for a receiver that is not registered.
				connectivityReceiver = null;
			} catch (Exception e) {}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitBook, which may show a dialog instead of finishing; super is not
		// called, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBook();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 清除左侧样式按钮选中状态
	 */
	private void clearTabSelection() {
		xxmsImage.setSelected(false);
		xxmsText.setSelected(false);
		
		speechImage.setSelected(false);
		speechText.setSelected(false);
		
		fyImage.setSelected(false);
		fyText.setSelected(false);
		
		chImage.setSelected(false);
		chText.setSelected(false);
		
		yyzsImage.setSelected(false);
		yyzsText.setSelected(false);
	}
	/**
	 * 更新页面跳转显示信息
	 */
	private void updatePageText() {
		// Pages up to and including the cover total show as 0; with 3 covers and currentPage 5,
		// the counter reads 2 over the shown total.
		if (currentPage <= bookInfo.getCoverPageTotal()) {
			pageCounter.setText("0/" + bookInfo.getShowPagerToal());
			pageInput.setText("0");
		} else {
			pageCounter.setText((currentPage - bookInfo.getCoverPageTotal())
					+ "/" + bookInfo.getShowPagerToal());
			pageInput.setText("" + (currentPage - bookInfo.getCoverPageTotal()));
		}
	}

	/**
	 * 跳转控制器相关逻辑
	 */
	public void bindPageControls() {
		// Sets the counter once for the restored page, then wires the jump controls. Only pages
		// before the cover total read 0 here, but at currentPage equal to the cover total both
		// formulas give 0.
		if (currentPage - bookInfo.getCoverPageTotal() < 0) {
			pageCounter.setText("0/" + bookInfo.getShowPagerToal());
			pageInput.setText("0");
		} else {
			pageCounter.setText((currentPage - bookInfo.getCoverPageTotal())
					+ "/" + bookInfo.getShowPagerToal());
			pageInput.setText("" + (currentPage - bookInfo.getCoverPageTotal()));
		}
		//开启跳转页码
		jumpOpenLayout.setOnClickListener(new JumpOpenListener(BookContentActivity.this));
		//页面确认按钮
		confirmButton.setOnClickListener(new JumpConfirmListener(BookContentActivity.this));
		//取消跳转按钮
		cancelButton.setOnClickListener(new JumpCancelListener(BookContentActivity.this));
		//输入框完成按钮，收起软键盘跳转
		pageInput.setOnEditorActionListener(new PageEditorActionListener(BookContentActivity.this));
	}
	/**
	 * 控制单元更新按键是否显示
	 * @param visible
	 * @param module
	 * @param id
	 */
	@Override	
	public void onUpdateVisibilityChanged(boolean visible, BookConfig module,
			String id) {
		// When shown, the module config and id are kept for the update flow.
		if (visible) {
			bookModule = module;
			moduleId = id;
			updateButton.setVisibility(View.VISIBLE);
		} else {
			updateButton.setVisibility(View.GONE);
		}
	}
	//原音
	@Override
	public void onMusicChanged(boolean visible, String musicPath) {
		// Shows the music view and starts it with the given path; hiding stops playback only if
		// the view was visible.
		if (visible) {
			musicView.setVisibility(View.VISIBLE);
			musicView.setMusicpath(musicPath);
			musicView.start(BookContentActivity.this);
		} else {
			if(musicView.getVisibility() == View.VISIBLE){
				musicView.setVisibility(View.GONE);
				musicView.stop();
			}
		}
	}
	//原文
	@Override
	public void onOriginalText(String text) {
		// Non-null text builds the original-text view sized from picContainer's current width and
		// height; null hides the view if it exists.
		if (text != null) {
			yuanWenView.setText(text);
			yuanWenView.setListener(BookContentActivity.this);
			yuanWenView.setVisibility(View.VISIBLE);
			yuanWenView.setScreenHeight(picContainer.getHeight());
			yuanWenView.setScreenWidth(picContainer.getWidth());
			yuanWenView.buildContent();
		} else {
			if(yuanWenView != null) {
				yuanWenView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Records the missing resource and clears moduleId. A deleted resource asks before
	 * redownloading; otherwise checkReadPermission with position 1 opens the retry module dialog
	 * when the network allows.
	 */
	@Override
	public void onResourceMissing(String missSource, boolean isDelete) {
		//记录资源信息，用于提示重新下载
		resourceName = missSource;
		moduleId = null;
		if(isDelete) {
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg("未找到资源文件，可能是第三方软件误删造成，需要重新下载。确定重新下载该单元吗？")
			.setPositiveButton("重新下载", new RedownloadConfirmListener(BookContentActivity.this))
			.setNegativeButton("取消", new RedownloadCancelListener(BookContentActivity.this));
			messageDialog.show();
		}else {
			checkReadPermission(1);
		}
	}

	@Override
	public void onErrorMap(Map<String, String> errorMsg) {
		// Passes the loader's error map to the adapter and refreshes its pages.
		pagerAdapter.setErrorMap(errorMsg);
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void run() {

	}
	//服务器状态
	@Override
	public void onServerState(int code) {
		// Codes 2, 1 and 4 each show a non-cancelable dialog unless finishing. Any other case
		// loads documents if loading has not started and a module string and stored user exist.
		if (code == 2 && !isFinishing()) {
			if(messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg(getResources().getString(R.string.app_lost))
			.setCancelable(false)
			.setPositiveButton("确定", new AppLostConfirmListener(BookContentActivity.this));
			messageDialog.show();
		} else if (code == 1 && !isFinishing()) {
			if(messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg("你的账号已在别的设备登录，如不是你本人操作，请更改密码！")
			.setCancelable(false)
			.setPositiveButton("确定", new OtherLoginConfirmListener(BookContentActivity.this));
			messageDialog.show();
		} else if (code == 4 && !isFinishing()) {
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg("服务器繁忙，请返回重试")
			.setCancelable(false)
			.setPositiveButton("确定", new ServerBusyConfirmListener(BookContentActivity.this));
			messageDialog.show();
		} else if ((!isLoadingDocs && !TextUtils.isEmpty(useModule) && UserStore.getUser(SdkManager.getInstance().getPhoneNum())!=null)) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadBookDocuments();
		}
	}
	//设备绑定失败
	@Override
	public void onBindResult(int code, String msg) {
		// Codes 303 and 9004 show non-cancelable dialogs, and 1000 marks the stored record unbound
		// without a dialog. All three clear isBindOk; other codes change nothing.
		if (code == 303) {
			isBindOk = false;
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg(getResources().getString(R.string.device_bing_error))
			.setCancelable(false)
			.setPositiveButton("确定", new BindErrorConfirmListener(BookContentActivity.this));
			messageDialog.show();
		}else if(code == 1000) {
			isBindOk = false;
			try {
				ReadHistoryInfo updateInfo = (ReadHistoryInfo) dbManager.findFirst(QueryBuilder.from(ReadHistoryInfo.class)
						.where("phoneNum", "=", phoneNum).and("bookId", "=", bookID).and("appID", "=", SdkManager.getInstance().getAppId()));
				updateInfo.setBind(false);
				dbManager.update(updateInfo);
			} catch (DatabaseException e) {
				e.printStackTrace();
			}
		}else if(code == 9004) {
			isBindOk = false;
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg(getResources().getString(R.string.device_local_time))
			.setCancelable(false)
			.setPositiveButton("确定", new LocalTimeConfirmListener(BookContentActivity.this));
			messageDialog.show();
		}
	}
	
	@Override
	public void onModuleResult(int code, String message) {
		// Code 1000 with a non-empty message supplies the module string and starts loading at most
		// once; an empty message asks the user to re-enter. 9001 only shows a toast, and any other
		// code shows the message in a dialog.
		if(code == 1000) {
			if(TextUtils.isEmpty(message)) {
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (messageDialog != null && messageDialog.isShowing()) {
					messageDialog.dismiss();
				}
				messageDialog = new AlertDialog(BookContentActivity.this)
				.builder()
				.setMsg("服务器繁忙，请重进书本！")
				.setCancelable(false)
				.setPositiveButton("确定", new ReenterConfirmListener(BookContentActivity.this));
				messageDialog.show();
			}else {
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				useModule = message;
				if ((!isLoadingDocs && UserStore.getUser(SdkManager.getInstance().getPhoneNum())!=null)) {
					loadBookDocuments();
				}
			}
		}else if(code == 9001) {
			UiUtils.showToast(BookContentActivity.this, message, Toast.LENGTH_SHORT);
		}else {
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg(message)
			.setCancelable(false)
			.setPositiveButton("确定", new ModuleMessageConfirmListener(BookContentActivity.this));
			messageDialog.show();
		}
	}
	//点击更多列表
	@Override
	public void onMenuItemClick(View clickedView, int position) {
		switch (position) {
		// Position 1 is the whole-book download item; position 0 and unknown positions do nothing.
		case 1:
			if(hasUpdate) {
				checkReadPermission(0);
				break;
			}
			progressDialog = new ProgressDialog(BookContentActivity.this, R.style.my_dialog);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.module_toast));
			progressDialog.setCancelable(true);
			progressDialog.show();
			downloadModule();
			break;
		case 2:
			Intent questionWeb = new Intent(BookContentActivity.this, WebViewActivity.class);
			questionWeb.putExtra("url", SdkManager.getInstance().getQuestionUrl());
            questionWeb.putExtra("title", "常见问题");
			startActivity(questionWeb);
			break;
		case 3:
			Intent discoveryWeb = new Intent(BookContentActivity.this, WebViewActivity.class);
			discoveryWeb.putExtra("url", SdkManager.getInstance().getAboutUrl());
            discoveryWeb.putExtra("title", "关于蓝桥版数字教材");
			startActivity(discoveryWeb);
			break;
		default:
		}
	}
	//下载Module
	public void downloadModule() {
		// Requests this book's module; ModuleRequestCallback receives the result.
		ModuleManager.requestModule(this, bookID, new ModuleRequestCallback(this));
	}
	//提示购买后阅读
	@Override
	public void onPurchaseRequired() {
		showPurchaseDialog("阅读");
	}
	//检测权限后打开单元下载
	@Override
	public void onDownloadRequired() {
		// Position 0 makes the permission check open the download activity when the network
		// allows.
		checkReadPermission(0);
	}
	//发音控制
	@Override
	public void onSpeechModeChanged(SpeechReadMode type, String data) {
		// TRANSLATE replaces any translation view, adding a new one only for non-empty data. FLIPP
		// advances one page. ERROR and DISMISS clear the translation and show the data as a toast.
		switch (type) {
		case TRANSLATE:
			if(moveView != null) {
				picContainer.removeView(moveView);
				moveView = null;
			}
			if(data == null || TextUtils.isEmpty(data)) {
				return;
			}
			moveView =  new MoveRelative(BookContentActivity.this);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			moveView.setLayoutParams(rllp);
			moveView.setTranlate(data);
			moveView.setPosition(lastX, lastY);
			moveView.setLayoutParamsListener(new TranslateLayoutListener(BookContentActivity.this));
			picContainer.addView(moveView);
			break;
		case FLIPP:
			// The pre-increment updates currentPage before the pager moves, and onPageSelected
			// then sets it to the same index.
			viewPager.setCurrentItem(++currentPage);
			pagerAdapter.getCurrentFragment().startOverlay();
			break;
		case ERROR:
		case DISMISS:
			clearTranslateView();
			UiUtils.showToast(BookContentActivity.this, data, Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onModeChanged() {
		// Restarts the overlay after the speech view changes mode; the adapter must already exist.
		pagerAdapter.getCurrentFragment().startOverlay();
	}
	//检测阅读权限
	private void checkReadPermission(int position) {
		// Network type 2 asks first and continues with the same position; type 0 shows the timeout
		// dialog. Otherwise, position 0 opens the download activity and any other position opens a
		// retry ModuleDownloadDialog with the stored module id and resource name.
		int netStatus = NetUtils.getNetWorkType(this);
		if(netStatus == 2) {
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg(getString(R.string.dialog_download_toast_hint))
			.setPositiveButton(getString(R.string.continue_download),new ContinueDownloadListener(this, position))
			.setNegativeButton(getString(R.string.closed_download), new CloseDownloadListener(this));
			messageDialog.show();
		}else if(netStatus == 0) {
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			messageDialog = new AlertDialog(BookContentActivity.this)
			.builder()
			.setMsg(getResources().getString(R.string.timeout))
			.setPositiveButton("确定", new TimeoutConfirmListener(BookContentActivity.this));
			messageDialog.show();
		}else {
			if(position == 0) {
				openDownloadByModule();
			}else {
				ModuleDownloadDialog moduleDialog = new ModuleDownloadDialog(BookContentActivity.this, R.style.dialog);
				moduleDialog.setBookSn(bookSn);
				moduleDialog.setModuleId(moduleId);
				moduleDialog.setResourceName(resourceName);
				moduleDialog.setRetry(true);
				moduleDialog.setListener(new ModuleDialogListener(BookContentActivity.this));
				moduleDialog.show();
			}
		}
	}
	//单元购买提示提示
	final void showPurchaseDialog(String content) {
		// The action word is appended to the fixed purchase prompt; onPurchaseRequired passes 阅读.
		if(messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
		}
		messageDialog = new AlertDialog(BookContentActivity.this)
		.builder()
		.setMsg("请购买本书后再进行"+content)
		.setPositiveButton("前往购买", new PurchaseConfirmListener(this))
		.setNegativeButton("取消", new PurchaseCancelListener(this));
		messageDialog.show();
	}
	//启动下载器
	final void openDownloadByModule() {
		// Starts the per-unit download screen with the module string, serial and book id.
		Intent intent = new Intent(BookContentActivity.this, DownloadByModuleActivity.class);
		intent.putExtra("useModule", useModule);
		intent.putExtra("bookSn", bookSn);
		intent.putExtra("bookID", bookID);
		startActivity(intent);
	}
	
}
