/*
 * Shows one or more web pages as tabs in a pager, in a full-screen window whose status bar is
 * transparent. onCreate reads the tab data from the launching intent, either as parallel arrays or
 * as single "url", "view_name" and "template" extras. It builds one TabInfo per URL and one flag
 * value per template, and TabPagerAdapter turns each position into a web fragment from those two
 * lists. When titles are given, the segment control switches pages and shows per-tab numbers that
 * arrive through updateJsonState. Changing the primary page pauses the old fragment and resumes
 * the new one, and a close event whose view name matches any held fragment finishes the activity.
 */
package com.valletix.jalrorix.web;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.valletix.jalrorix.R;
import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.event.CloseViewTabsEvent;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/jalrorix/openBaseWebView")
public class BaseWebViewActivity extends WebJsBridgeActivity {

    @BindView(R.id.view_pager)
    HackyViewPager viewPager;
    @BindView(R.id.segment_control)
    SegmentControl segmentControl;
    @BindView(R.id.status_bar_placeholder)
    View statusBar;
    private List<TabInfo> tabs = new ArrayList<>();
    private int[] tabFlags;
    private TabPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat the status bar is only made translucent. From Lollipop on, content is laid out
        // behind it and it is painted transparent. Either way the placeholder view sized below
        // keeps page content from sitting under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        Intent intent = getIntent();
        String[] urls = intent.getStringArrayExtra("urls");
        String[] viewNames = intent.getStringArrayExtra("view_names");
        String[] titles = intent.getStringArrayExtra("titles");
        String[] templates = intent.getStringArrayExtra("templates");
        // Without a "urls" array the intent describes a single tab. Its view name becomes "" when
        // absent, while titles keeps whatever the intent held, possibly null.
        if (urls == null) {
            urls = new String[1];
            viewNames = new String[1];
            templates = new String[1];
            String url = intent.getStringExtra("url");
            String viewName = intent.getStringExtra("view_name");
            String template = intent.getStringExtra("template");
            if (viewName == null) viewName = "";
            urls[0] = url;
            viewNames[0] = viewName;
            templates[0] = template;
        }
        // The same index picks both the highlighted segment and the first page shown. It defaults
        // to 0.
        int selectIndex = intent.getIntExtra("select_index", 0);
        String parentViewName = intent.getStringExtra("parent_view_name");
        String referer = intent.getStringExtra("referer");
        boolean needCapture = intent.getBooleanExtra("need_capture", false);
        if (parentViewName == null) parentViewName = "";

        // The layout must be set before ButterKnife.bind fills viewPager, segmentControl and
        // statusBar. setTabFlags must run before the adapter is attached, because getItem reads
        // tabFlags by position.
        setContentView(R.layout.activity_fullscreen_webview);
        ButterKnife.bind(this);
        setTabFlags(templates, titles != null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        }
        // A single tab hides the segment control. It only gets labels and a click listener when
        // titles were passed.
        segmentControl.setVisibility(urls.length == 1 ? View.GONE : View.VISIBLE);
        if (titles != null) {
            segmentControl.setText(titles);
            segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
                @Override
                public void onSegmentControlClick(int index) {
                    // Passing false switches pages without the scrolling animation.
                    viewPager.setCurrentItem(index, false);
                }
            });
            segmentControl.setSelectedIndex(selectIndex);
        }
        for (int i = 0; i < urls.length; i++) {
            TabInfo tab = new TabInfo(urls[i], viewNames[i], parentViewName, referer, needCapture);
            tabs.add(tab);
        }
        // With n tabs the limit is n-1, so every other page stays alive. For example, with 3 tabs
        // the limit is 2, and from any page both others are retained. ViewPager raises any limit
        // below 1 to 1, so one tab uses 1.
        int pageLimit = tabs.size();
        viewPager.setLocked(true);
        viewPager.setOffscreenPageLimit(pageLimit == 1 ? 1 : pageLimit - 1);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectIndex);
    }

    // page flags handed to each web fragment, chosen by its template
    private void setTabFlags(String[] templates, boolean hasTitle) {
        // tabFlags runs parallel to templates and is indexed by tab position in getItem. Unknown
        // templates, including null, take the last branch. Example with no titles: {"search",
        // null} gives {12552|0x800, 257|0x200}. "fullscreen_notitle" gets 4 whatever hasTitle is.
        tabFlags = new int[templates.length];
        int i = 0;
        for (String template : templates) {
            if ("fullscreen".equals(template)) {
                tabFlags[i] = 12552;
                if (!hasTitle) {
                    tabFlags[i] |= 0x200;
                }
            } else if ("search".equals(template)) {
                tabFlags[i] = 12552;
                if (!hasTitle) {
                    tabFlags[i] |= 0x800;
                }
            } else if ("fullscreen_notitle".equals(template)) {
                tabFlags[i] = 4;
            } else {
                tabFlags[i] = 257;
                if (!hasTitle) {
                    tabFlags[i] |= 0x200;
                }
            }
            i++;
        }
    }

    //更新红点
    @Override
    public void updateJsonState(JsonObject data) {
        // value_dict maps view names to integer counts. A tab missing from the dict keeps its
        // stored value, which starts at 0. Example: tabs "a" and "b", with b already 3, and dict
        // {"a":5} give numbers {5,3}. There is always one entry per tab, in tab order.
        JsonObject dict = data.get("value_dict").getAsJsonObject();
        int[] numbers = new int[tabs.size()];
        int i = 0;
        for (TabInfo tab : tabs) {
            if (dict.has(tab.viewName)) {
                int value = dict.get(tab.viewName).getAsInt();
                tab.value = value;
            }
            numbers[i++] = tab.value;
        }
        segmentControl.setNumbers(numbers);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeView(CloseViewTabsEvent event) {
        // Null slots in the fragment list are skipped. Every other fragment is cast to
        // AbsWebViewFragment, so this expects the manager to hold only web fragments.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && ((AbsWebViewFragment) fragment).getViewName().equals(event.viewName))
                finish();
        }
    }

    /**
     * Launch data for one tab. value holds the latest count shown for it on the segment control.
     */
    private static class TabInfo {
        String url, viewName, parentViewName, referer;
        boolean needCapture;
        int value;
        TabInfo(String url, String viewName, String parentViewName, String referer, boolean needCapture) {
            this.url = url;
            this.viewName = viewName;
            this.parentViewName = parentViewName;
            this.referer = referer;
            this.needCapture = needCapture;
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager does not already hold a
     * fragment for that position.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls setPrimaryItem repeatedly for the same page, so this identity check
            // makes pause and resume fire only on a real page change. On the first call there is
            // no previous fragment, so only resume is sent. The status icon colour then follows
            // the new fragment.
            super.setPrimaryItem(container, position, object);
            if (getWebFragment() == object) {
                return;
            }
            if (getWebFragment() != null) {
                getWebFragment().notifyPageState("pause");
            }
            setWebFragment((AbsWebViewFragment) object);
            getWebFragment().notifyPageState("resume");
            setDarkStatusIcon(getWebFragment().isDarkStatusIcon());
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is configured from the tabFlags and tabs entries at the same position,
            // so both lists must be at least getCount() long.
            AbsWebViewFragment webViewFragment = new AbsWebViewFragment();
            webViewFragment.setFlags(tabFlags[position]);
            TabInfo tab = tabs.get(position);
            webViewFragment.setUrl(tab.url);
            webViewFragment.setViewName(tab.viewName);
            webViewFragment.setParentViewName(tab.parentViewName);
            webViewFragment.setReferer(tab.referer);
            webViewFragment.setNeedCapture(tab.needCapture);
            return webViewFragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }

}
