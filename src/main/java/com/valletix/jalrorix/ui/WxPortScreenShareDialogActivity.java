package com.valletix.jalrorix.ui;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 微信截屏分享竖屏
 */
@Route(path = "/jalrorix/showWxSharePort")
public class WxPortScreenShareDialogActivity extends WxScreenShareDialogActivity {
}
