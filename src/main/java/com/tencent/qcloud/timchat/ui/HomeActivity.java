/*
 * Hosts the IM home screen: a two-page pager with the conversation list and the contact list, kept
 * in step with a segment control. A plus-button popup offers adding friends, scanning a QR code
 * and changing the chat background or bubble. Before inflating anything, onCreate finishes at once
 * when the intent carries FINISH or when no IM user is logged in; otherwise it fetches the user's
 * own profile to save the head image. While resumed it sets IMHelper's in-home flag, and finishIm
 * lets other screens close this activity with the FINISH extra.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cpiz.android.bubbleview.BubbleLinearLayout;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.BubbleStyle;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.jalrorix.tools.IntentUtil;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.common.R2;
import com.tencent.qcloud.timchat.TimConstant;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.PushImUnreadUtil;
import com.tencent.qcloud.timchat.utils.TimUtils;

import okhttp3.HttpUrl;

/**
 * 腾讯IM 首页 会话和联系人
 */

public class HomeActivity extends BaseImActivity {

    private static final String TAG = "HomeActivity";
    /**
     * Plain start with no extras, so onCreate goes on to build the screen.
     */
    public static void openIm(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sends FINISH=true. A newly created instance finishes in onCreate before setContentView, and
     * an intent delivered to a running instance through onNewIntent finishes that one.
     */
    public static void finishIm(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("FINISH", true);
        context.startActivity(intent);
    }

    @BindView(R2.id.pager)
    HackyViewPager pager;

    private PageAdapter mAdapter;
    private BubblePopupWindow bubblePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView and binding, so an instance started only to close never
        // builds its UI.
        boolean finish = getIntent().getBooleanExtra("FINISH", false);
        if (finish) {
            finish();
            return;
        }

        // An empty login user means there is no IM session; the activity shows a toast and closes
        // instead of loading pages that depend on it.
        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            toast("获取我的好友失败");
            finish();
            return;
        }

        setContentView(R.layout.tim_activity_home);
        ButterKnife.bind(this);

        initView();

        //获取头像并保存
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "onError: " + i + "   " + s);
            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                if (timUserProfile != null) {
                    TimUtils.saveHeadImage(HomeActivity.this, timUserProfile.getFaceUrl());//保存头像
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For an intent handed to an existing instance, only the FINISH extra is acted on.
        boolean finish = intent.getBooleanExtra("FINISH", false);
        if (finish) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only between onResume and onPause.
        IMHelper.getInstance().setInHomeActivity(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IMHelper.getInstance().setInHomeActivity(false);
    }

    private void initView() {
        // The adapter is created and attached only once.
        if (mAdapter == null) {
            mAdapter = new PageAdapter(getSupportFragmentManager());
            pager.setAdapter(mAdapter);
        }
        pager.setLocked(false);
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping moves the segment control to the new page.
                segmentControl.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        initSegmentControl(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Tapping a segment jumps to that page without a scroll animation. The label order
                // below must match PageAdapter: 0 is conversations, 1 is contacts.
                pager.setCurrentItem(index, false);
            }
        }, new String[]{"会话", "联系人"});

        setImgMenu(R.drawable.tim_ic_plus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a fresh popup view and replaces bubblePopupWindow, so the item
                // listeners are rebuilt every time.
                View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.tim_add_friend_bubble, null);
                view.findViewById(R.id.tv_im_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //去搜索中心 添加朋友
                        hidePopupMenu();
                        // Opens the friend-finding page under the base URL from
                        // TimUtils.getBaseUrl(), after hidePopupMenu has dismissed the popup and
                        // so restored the window alpha.
                        IntentUtil.openUrl(TimUtils.getBaseUrl()  + "/zone/friend_find");
                    }
                });
                view.findViewById(R.id.tv_im_scanner).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //去扫一扫
                        hidePopupMenu();
                        onStartScanner(new BaseActivity.ScannerCallback() {
                            @Override
                            public void onScannerResult(final String result, String errorMsg) {
                                // An empty or null scan result is ignored.
                                if (TextUtils.isEmpty(result)) {
                                    return;
                                }
                                // HttpUrl.parse returns null for text that is not an http or https
                                // URL, which sends it to the last branch.
                                HttpUrl httpUrl = HttpUrl.parse(result);
                                // A host equal to app.example or ending in .app.example opens
                                // directly. For example m.app.example passes, while myapp.example
                                // fails both tests because the leading dot is required, so it goes
                                // to the confirm dialog.
                                if (httpUrl != null && (httpUrl.host().equals("app.example")
                                        || httpUrl.host().endsWith(".app.example"))) {
                                    IntentUtil.openUrl(result);
                                } else if (httpUrl!=null){
                                    showDialog("友情提示", result +
                                            "\n非示例应用链接，如果打开会存在一定的风险。您确定要打开这个地址吗？", "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Only after the user confirms does the URL go to the
                                            // system's ACTION_VIEW handler instead of IntentUtil.
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri content_url = Uri.parse(result);
                                            intent.setData(content_url);
                                            startActivity(intent);
                                        }
                                    }, "取消", null);
                                } else{
                                    // Content that is not a URL, such as plain text, is only
                                    // displayed.
                                    showTipsDialog("二维码内容", result);
                                }
                            }
                        });
                    }
                });

                view.findViewById(R.id.tv_im_change_bg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到聊天背景切换Activity
                        hidePopupMenu();
                        Intent intent = new Intent(HomeActivity.this, ChangeChatbgActivity.class);
                        startActivity(intent);
                    }
                });

                view.findViewById(R.id.tv_im_change_bubble).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到聊天气泡切换Activity
                        hidePopupMenu();
                        Intent intent = new Intent(HomeActivity.this, ChangeBubbleActivity.class);
                        startActivity(intent);
                    }
                });

                BubbleLinearLayout bubbleLinearLayout = (BubbleLinearLayout) view.findViewById(R.id.bubbleLinearLayout);
                bubblePopupWindow = new BubblePopupWindow(view, bubbleLinearLayout);
                // Touching inside or outside the bubble dismisses it.
                bubblePopupWindow.setCancelOnTouch(true);
                bubblePopupWindow.setCancelOnTouchOutside(true);
                // Restores full opacity however the popup is dismissed, undoing the dimming
                // applied after it is shown.
                bubblePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setBackgroundAlpha(1f);
                    }
                });
                try {
                    // The window is dimmed only after showArrowTo succeeds; if it throws, the
                    // exception is printed and the window stays at full alpha.
                    bubblePopupWindow.showArrowTo(v, BubbleStyle.ArrowDirection.Up);
                    setBackgroundAlpha(0.5f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dismisses only a popup that is showing, which fires the alpha reset, then drops the
     * reference; the next plus tap builds a new popup.
     */
    private void hidePopupMenu() {
        if (bubblePopupWindow != null && bubblePopupWindow.isShowing()) {
            bubblePopupWindow.dismiss();
            bubblePopupWindow = null;
        }
    }

    private void setBackgroundAlpha(float alpha) {
        // Window alpha covers the whole activity: 0.5f dims it behind the popup and 1f restores
        // it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha; //0.0-1.0
        getWindow().setAttributes(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fixed two-page adapter. FragmentPagerAdapter calls getItem only when the FragmentManager
     * does not already hold the fragment for that position.
     */
    class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            // Position 0 is the conversation list; every other position, here only 1, is the
            // contact list.
            if (position == 0) {
                //会话
                f = new ConversationFragment();
            } else {
                //联系人
                f = new ContactFragment();
            }
            Bundle data = new Bundle();
            // Both pages receive the same header image style through their arguments.
            data.putInt("HEADER_IMAGE_TYPE", TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER);
            f.setArguments(data);
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Called from ConversationFragment.refresh with the total unread count; the work is passed on
     * to PushImUnreadUtil.pushImUnread().
     */
    public void setMsgUnread(int num) {
        PushImUnreadUtil.pushImUnread();
    }
}
