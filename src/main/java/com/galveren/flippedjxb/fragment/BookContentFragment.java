/*
 * Shows one book page as a zoomable image with a transparent overlay of tappable regions kept
 * aligned on top of it. onActivityCreated reads the fragment arguments, looks up the book's saved
 * folder in the download database, builds a per-user cache path and calls loadPage. loadPage
 * chooses a layout file from the page position, parses it and hands the parsed entities to the
 * overlay. setUserVisibleHint toggles a download prompt and, for a visible page, compares a local
 * version file with the passed module version and reports the result to the host activity.
 * onMatrixChanged maps overlay regions from book coordinates to screen coordinates each time the
 * image is zoomed or panned.
 */
package com.galveren.flippedjxb.fragment;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvadex.access.Database;
import com.cyvadex.access.ImageLoader;
import com.cyvadex.access.db.query.Selector;
import com.galveren.flippedjxb.activity.BookContentActivity;
import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.flippedjxb.listener.YuanWenListener;
import com.galveren.flippedjxb.sdk.R;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.config.BookConfig;
import com.galveren.flippedjxb.sdk.config.DbConfig;
import com.galveren.flippedjxb.sdk.data.ModuleStore;
import com.galveren.flippedjxb.sdk.download.UserSession;
import com.galveren.flippedjxb.sdk.image.ImageLoaderFactory;
import com.galveren.flippedjxb.sdk.manager.SdkManager;
import com.galveren.flippedjxb.sdk.util.FileUtils;
import com.galveren.flippedjxb.sdk.util.UiUtils;
import com.galveren.flippedjxb.view.BookInfoRelativeLayout;
import com.galveren.ienglish.book.bean.bookinfo.BookInfo;
import com.galveren.ienglish.book.bean.bookinfo.IEnglishBean;
import com.galveren.ienglish.book.bean.bookinfo.SpeechReadEntity;
import com.galveren.ienglish.book.utils.XmlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @desc 用来显示Book页面的Fragment
 * 这里采用的是Fragment + PhotoView(显示图片) + BookInfoRelativeLayout(作为遮罩显示点读等区域) 的形式
 */
public class BookContentFragment extends Fragment implements PhotoViewAttacher.OnMatrixChangedListener {
    /**
     * 根布局
     */
    private RelativeLayout rootLayout;
    /**
     * 展示图片
     */
    private PhotoView pageImage;
    /**
     * 位置
     */
    private int position;
    /**
     * 所在书本的路径
     */
    private String bookDir;
    /**
     * 用户数据缓存路径
     */
    private String dataCachePath;
    /**
     * 模块版本
     */
    private String moduleVersion;
    /**
     * 书本信息
     */
    private BookInfo bookInfo;
    /**
     * 数据库
     */
    private Database database;
    /**
     * 图片加载器
     */
    private ImageLoader imageLoader;
    /**
     * 背景遮罩控件
     */
    BookInfoRelativeLayout overlayLayout;
    /**
     * 书本配置信息
     */
    BookConfig bookConfig;
    /**
     * 页面对象Bean
     */
    private IEnglishBean pageBean;
    /**
     * 下载提示
     */
    RelativeLayout downloadLayout;
    /**
     * 是否处于可见的状态
     */
    boolean userVisible;
    /**
     * 语音朗读所需的信息实体
     */
    private ArrayList<SpeechReadEntity> speechReadEntities;
    /**
     * 正文页序号（position减去封面页数）
     */
    private int contentPageIndex;
    /**
     * 图片和父控件的缩放值
     */
    private float scale;
    /**
     * 横向偏移
     */
    private float offsetX;
    /**
     * 纵向偏移
     */
    private float offsetY;

    /**
     * 监听模块是否是最新
     */
    private YuanWenListener listener;

    /**
     * The host activity must implement YuanWenListener, or the cast throws ClassCastException. The
     * listener gets version reports from setUserVisibleHint and is also handed to the overlay in
     * loadPage.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (YuanWenListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // loadPage treats a root child count of 2 as the state before the overlay has been added,
        // so the number of children in this layout matters.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_ienglish_bookcontent, null);
        //初始化控件
        pageImage = (PhotoView) rootLayout.findViewById(R.id.page_img);
        //下载提示
        downloadLayout = (RelativeLayout) rootLayout.findViewById(R.id.fragment_ienglish_bookcontent_download);
        //每一页都是一个RelativeLayout
        overlayLayout = new BookInfoRelativeLayout(getActivity());
        // The overlay is created here but only added to rootLayout by the first successful
        // loadPage. It fills its parent so child margins can be set directly from the image's
        // display rect.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlayLayout.setLayoutParams(params);
        overlayLayout.setBackgroundResource(R.color.transparent);
        // From now on every zoom, pan or image load calls onMatrixChanged, which moves the overlay
        // children.
        pageImage.setOnMatrixChangeListener(this);
        return rootLayout;
    }

    /**
     * Expects the arguments "position", "moduleVersion", "bookInfo" and "bookInfoConfig". bookInfo
     * must be read before the cover page count is used to derive contentPageIndex.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化ImageLoader
        imageLoader = ImageLoaderFactory.create(getActivity());
        // 获取参数
        position = getArguments().getInt("position");
        moduleVersion = getArguments().getString("moduleVersion");
        bookInfo = (BookInfo) getArguments().getSerializable("bookInfo");
        bookConfig = (BookConfig) getArguments().getSerializable("bookInfoConfig");
        //正文页序号
        contentPageIndex = position - bookInfo.getCoverPageTotal();
        //获取数据库
        database = Database.create(DbConfig.create(getActivity()));
        DownloadInfo model = null;
        try {
            // The file name is matched against bookId + "%" + the SDK file suffix. On a failed
            // query the exception is printed and model stays null.
            model = (DownloadInfo) database.findFirst(Selector.from(DownloadInfo.class).where("fileName", "=", bookConfig.getBookId() + "%" + SdkManager.getInstance().getFileSuffix()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The book folder comes from the download record. It is also stored in bookConfig below,
        // so the config handed to the overlay and to the listener carries this path.
        bookDir = model.getFileSavePath();
        try {
            // Any exception in this block, including a missing user, skips loadPage and the click
            // listener and shows the dialog instead.
            String userSimpleID = UserSession.getUser().getUserID();
            bookConfig.setBookPath(bookDir);
            // Two folder levels up from bookDir, then data_cache/userId/bookId/yypc/. For example,
            // bookDir "/s/a/b/book", user "u1" and book "B1" give "/s/a/data_cache/u1/B1/yypc/".
            dataCachePath = new File(bookDir)
                    .getParentFile().getParentFile().toString()
                    + File.separator
                    + "data_cache"
                    + File.separator
                    + userSimpleID
                    + File.separator
                    +
                    bookConfig.getBookId()
                    + File.separator
                    + "yypc" + File.separator;
            //加载页面
            loadPage();
            //点击下载提示
            downloadLayout.setOnClickListener(new DownloadClickListener(this));
        } catch (Exception e) {
            new AlertDialog(getActivity())
                    .builder()
                    .setMsg("用户信息丢失，请联网获取信息")
                    .setPositiveButton("确定", new ErrorDialogListener(this))
                    .show();
        }
        //非首次加载时延迟1秒执行
        if (!BookContentActivity.isFirstLoad) {
            // Posted to a Handler on the current thread's looper and run after 1000 ms. It runs
            // only when the activity's static isFirstLoad flag is false.
            new Handler().postDelayed(new DelayedContentRunnable(this), 1000);
        }
    }

    /**
     * The pager may call this before the views or the config exist, hence the null checks. The
     * overlay restarts each time the page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        if (isVisibleToUser && overlayLayout != null) {
            startOverlay();
        }
        // Same rule as in loadPage. The prompt shows only when the module is not "MODULE 1 - Unit
        // 1", is listed in the download modules, and is not marked downloaded under the key bookId
        // + "%" + moduleName.
        if (bookConfig != null) {
            //各个模块下看看是否需要下载
            if (!bookConfig.getModuleName().equals("MODULE 1 - Unit 1")
                    && bookConfig.getDownloadModules().contains(bookConfig.getModuleName())
                    && !ModuleStore.isDownloaded(getActivity(), bookConfig.getBookId() + "%" + bookConfig.getModuleName())) {
                // 需要下载后才可以用
                downloadLayout.setVisibility(View.VISIBLE);
            } else {
                downloadLayout.setVisibility(View.INVISIBLE);
            }
        }
        if (isVisibleToUser && bookConfig != null) {
            // The version check runs only for a visible page whose module is usable (downloaded,
            // or the first module) and only when a module version was passed in.
            if (ModuleStore.isDownloaded(getActivity(), bookConfig.getBookId() + "%" + bookConfig.getModuleName())
                    || bookConfig.getModuleName().equals("MODULE 1 - Unit 1")) {
                if (!TextUtils.isEmpty(moduleVersion)) {
                    // moduleVersion must be integer text, since parseInt throws
                    // NumberFormatException on anything else.
                    int uv = Integer.parseInt(moduleVersion);
                    int mv = 1;
                    BufferedReader br = null;
                    try {
                        // The path joins bookDir, the module folder from UiUtils.toModuleDir and
                        // the converted "data/<module>/version.txt". Only the first line is read,
                        // trimmed and parsed.
                        br = new BufferedReader(new FileReader(bookDir
                                + UiUtils.toModuleDir(bookConfig.getModuleName()) + "/"
                                + UiUtils.toFilePath("data/" + bookConfig.getModuleName()
                                + "/version.txt")));
                        mv = Integer.parseInt(br.readLine().trim());
                    } catch (Exception e) {
                        // 读取失败时按版本1处理
                    } finally {
                        // The reader is closed whether or not parsing succeeded, and errors from
                        // close are ignored.
                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // An update is reported only when the local version is lower. For example, a
                    // local 2 against moduleVersion "3" calls
                    // onUpdateVisibilityChanged(true, config, "2"). Equal or higher reports false
                    // with nulls.
                    if (mv < uv) {
                        listener.onUpdateVisibilityChanged(true, bookConfig, mv + "");
                    } else {
                        listener.onUpdateVisibilityChanged(false, null, null);
                    }
                }
            }
        }
    }

    /**
     * PhotoView在图片大小变化的时候，PhotoView将会返回当前的显示矩阵
     *
     * @param rect 当前图片的显示区域
     */
    @Override
    public void onMatrixChanged(RectF rect) {
        try {
            // scale is displayed image width over the book's design width. For example, a book
            // 1000 wide shown 500 wide gives 0.5, so a region tagged x=200, width=100 gets a left
            // margin of 100 + offsetX and a width of 50 before UiUtils.toPixel.
            this.scale = rect.width() / bookInfo.getBook_width();
            this.offsetX = rect.left;
            this.offsetY = rect.top;
            // 循环所有view,更改坐标
            for (int index = 0; index < overlayLayout.getChildCount(); index++) {
                // Each child must carry Integer tags under R.id.x, y, width and height. Otherwise
                // the exception is swallowed, the remaining children are not moved and
                // updatePosition is skipped.
                View child = overlayLayout.getChildAt(index);
                RelativeLayout.LayoutParams childParam = new RelativeLayout.
                        LayoutParams(UiUtils.toPixel((Integer) child.getTag(R.id.width) * scale),
                        UiUtils.toPixel((Integer) child.getTag(R.id.height) * scale));

                // A fresh LayoutParams is built for each child. The left and top margins place the
                // region relative to the image's current display rect.
                childParam.setMargins(UiUtils.toPixel((Integer) child.getTag(R.id.x) * scale + offsetX),
                        UiUtils.toPixel((Integer) child.getTag(R.id.y) * scale + offsetY),
                        -255,
                        -255);
                child.setLayoutParams(childParam);
            }
            // Passes the same scale and offsets to the overlay so it can position anything it
            // draws itself.
            overlayLayout.updatePosition(scale, offsetX, offsetY);
        } catch (Exception e) {
        }
    }


    /**
     * 加载页面
     */
    public void loadPage() {
        // Same download-prompt rule as setUserVisibleHint, applied again here because loadPage
        // also runs on refresh.
        if (!bookConfig.getModuleName().equals("MODULE 1 - Unit 1")
                && bookConfig.getDownloadModules().contains(bookConfig.getModuleName())
                && !ModuleStore.isDownloaded(getActivity(), bookConfig.getBookId() + "%" + bookConfig.getModuleName())) {
            // 需要下载后才可以用
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.INVISIBLE);
        }
        // Branches are tried in order: position 0 is cover, 1 through coverPageTotal are numbered
        // covers, then append pages, the last position is the back cover, and everything else is a
        // content page. Each layout file is read, decoded with FileUtils.decode, then parsed with
        // bookDir, dataCachePath and the module name.
        try {
            //解析XML
            if (position == 0) {
                String orignStr = FileUtils.readFile(bookDir + UiUtils.toFilePath("page&xml/cover/layout.xml"));
                String xmlContent = FileUtils.decode(orignStr);
                pageBean = XmlParser.getLayoutXml(xmlContent, bookDir, dataCachePath, bookConfig.getModuleName());
            } else if (position <= bookInfo.getCoverPageTotal()) {
                StringBuffer strBuffer = new StringBuffer();
                // Pads the number to three digits: 7 becomes "007", 42 becomes "042", and 123 or
                // more is used as is.
                if (position < 10) {
                    strBuffer.append(0);
                    strBuffer.append(0);
                    strBuffer.append(position);
                } else if (position >= 10 && position < 100) {
                    strBuffer.append(0);
                    strBuffer.append(position);
                } else {
                    strBuffer.append(position);
                }
                String orignStr = FileUtils.readFile(bookDir + UiUtils.toFilePath("page&xml/cover" + strBuffer + "/layout.xml"));
                String xmlContent = FileUtils.decode(orignStr);
                pageBean = XmlParser.getLayoutXml(xmlContent, bookDir, dataCachePath, bookConfig.getModuleName());
            } else if (bookInfo.getViewPagerTotal() - bookInfo.getAppendTotal() - 2 < position && position < bookInfo.getViewPagerTotal() - 1) {
                // With viewPagerTotal 20 and appendTotal 3 the threshold is 15. Positions 16, 17
                // and 18 become append001, append002 and append003, and position 19 is the back
                // cover.
                int appendIndex = position - (bookInfo.getViewPagerTotal() - bookInfo.getAppendTotal() - 2);
                StringBuffer strBuffer = new StringBuffer();
                if (appendIndex < 10) {
                    strBuffer.append(0);
                    strBuffer.append(0);
                    strBuffer.append(appendIndex);
                } else if (appendIndex >= 10 && appendIndex < 100) {
                    strBuffer.append(0);
                    strBuffer.append(appendIndex);
                } else {
                    strBuffer.append(appendIndex);
                }
                String orignStr = FileUtils.readFile(bookDir + UiUtils.toFilePath("page&xml/append" + strBuffer + "/layout.xml"));
                String xmlContent = FileUtils.decode(orignStr);
                pageBean = XmlParser.getLayoutXml(xmlContent, bookDir, dataCachePath, bookConfig.getModuleName());
                // The speech-read file is optional and is loaded only for append and content
                // pages. If it is absent, speechReadEntities keeps its earlier value, which is
                // null on first load.
                File recordFile = new File(bookDir + UiUtils.toFilePath("sr/page" + strBuffer + ".xml"));
                if (recordFile.exists()) {
                    String recordContent = FileUtils.readFile(bookDir + UiUtils.toFilePath("sr/page" + strBuffer + ".xml"));
                    String recordOrign = FileUtils.decode(recordContent);
                    speechReadEntities = XmlParser.getSpeechReadXml(bookConfig.getBookId(), bookDir, recordOrign, bookConfig.getModuleName());
                }
            } else if (position == bookInfo.getViewPagerTotal() - 1) {
                String orignStr = FileUtils.readFile(bookDir + UiUtils.toFilePath("page&xml/backcover/layout.xml"));
                String xmlContent = FileUtils.decode(orignStr);
                pageBean = XmlParser.getLayoutXml(xmlContent, bookDir, dataCachePath, bookConfig.getModuleName());
            } else {
                StringBuffer strBuffer = new StringBuffer();
                // contentPageIndex is position minus the cover page count. For example, position 5
                // with 2 cover pages gives 3, padded to "page003", and the same padded number
                // names the speech-read file.
                if (contentPageIndex < 10) {
                    strBuffer.append(0);
                    strBuffer.append(0);
                    strBuffer.append(contentPageIndex);
                } else if (contentPageIndex >= 10 && contentPageIndex < 100) {
                    strBuffer.append(0);
                    strBuffer.append(contentPageIndex);
                } else {
                    strBuffer.append(contentPageIndex);
                }
                String orignStr = FileUtils.readFile(bookDir + UiUtils.toFilePath("page&xml/page" + strBuffer + "/layout.xml"));
                String xmlContent = FileUtils.decode(orignStr);
                pageBean = XmlParser.getLayoutXml(xmlContent, bookDir, dataCachePath, bookConfig.getModuleName());
                File recordFile = new File(bookDir + UiUtils.toFilePath("sr/page" + strBuffer + ".xml"));
                if (recordFile.exists()) {
                    String recordContent = FileUtils.readFile(bookDir + UiUtils.toFilePath("sr/page" + strBuffer + ".xml"));
                    String recordOrign = FileUtils.decode(recordContent);
                    speechReadEntities = XmlParser.getSpeechReadXml(bookConfig.getBookId(), bookDir, recordOrign, bookConfig.getModuleName());
                }
            }

            // Everything parsed for this page is pushed into the overlay before it is shown or
            // restarted, so these setters must run before addView or startOverlay.
            String imgSrc = pageBean.getImg_src();
            // 传递相关的数据 到overlayLayout
            overlayLayout.setClickReadAttrEntity(pageBean.getClickReadAttrEntityArrayList());
            overlayLayout.setFanyiAttrEntityArrayList(pageBean.getFanyiAttrEntityArrayList());
            overlayLayout.setWordAttrEntityArrayList(pageBean.getWordAttrEntityArrayList());
            overlayLayout.setYyzsAttrEntityArrayList(pageBean.getYyzsAttrEntityArrayList());
            overlayLayout.setMenuItemList(pageBean.getMenuAttriEntityArrayList());
            overlayLayout.setTranslationMap(pageBean.getFanyi_map());
            overlayLayout.setLanguageMap(pageBean.getYyzs_map());
            overlayLayout.setUpdateListener(listener);
            overlayLayout.setConfig(bookConfig);
            overlayLayout.setSpeechReadEntityArrayList(speechReadEntities);
            // On the first load the overlay is added last, so it sits above the image, and the
            // image is displayed. On later calls such as refresh, only the overlay is restarted
            // with the new data and the image is not reloaded.
            if (rootLayout.getChildCount() == 2) {
                rootLayout.addView(overlayLayout);
                imageLoader.display(pageImage, imgSrc);
            } else {
                overlayLayout.startOverlay();
            }
        } catch (Exception e) {
            // Any read, decode or parse failure, or a null pageBean, ends up here with a short
            // toast asking the user to download the book again.
            UiUtils.showToast(getActivity(),
                    "文件破损，请重新下载", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 开始遮罩
     */
    public void startOverlay() {
        // Requires onCreateView to have run, since overlayLayout is created there.
        // setUserVisibleHint checks for null before calling this.
        overlayLayout.startOverlay();
    }

    /**
     * 停止遮罩
     */
    public void stopOverlay() {
        overlayLayout.stopOverlay();
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        // Re-reads and re-parses this page's files. The overlay is not added a second time because
        // the root no longer has exactly two children.
        loadPage();
    }
}
