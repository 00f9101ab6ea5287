/*
 * Opens a customer-service chat as soon as the screen is created, passing on values from the
 * launching intent. When an error message is present, a device report is built from it on an IO
 * thread and handed to the chat on the main thread; otherwise the chat starts at once. Dismissing
 * the loading indicator also finishes the activity.
 */
package com.valletix.jalrorix.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.valletix.jalrorix.base.AbsPayActivity;
import com.valletix.jalrorix.utils.AppUtils;
import com.jalrorix.commonlib.model.OrderMessageEntity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

@Route(path = "/jalrorix/connectKefu")
public class ConnectKefuActivity extends AbsPayActivity {

    String errorMessage;//错误信息
    String robotMessage;//机器人消息
    boolean directTransferKefu;//是否直接转接人工客服
    OrderMessageEntity kefuOrder;//订单信息
    String logInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat only the status bar is made translucent. From Lollipop on, the layout extends
        // under the status bar and the bar is made transparent, so content draws behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        Intent intent = getIntent();
        errorMessage = intent.getStringExtra("error_message");
        robotMessage = intent.getStringExtra("robot_message");
        // Missing extras leave the strings null and the flag false.
        directTransferKefu = intent.getBooleanExtra("directTransferKefu", false);
        logInfo = intent.getStringExtra("logInfo");
        // The order extra is cast only when present; otherwise kefuOrder stays null.
        if (intent.getSerializableExtra("kefu_order") != null){
            kefuOrder = (OrderMessageEntity) intent.getSerializableExtra("kefu_order");
        }
        // Starts the chat right away; no content view is set here.
        onFeedbackClick();
    }

    /**
     * A non-null errorMessage picks the path. With it, the chat receives the built report as its
     * sixth argument. Without it, or if building the report fails, that argument is null.
     */
    protected void onFeedbackClick() {
        if (errorMessage != null) {
            showProgress("正在收集错误信息...");
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(@NonNull FlowableEmitter<String> emitter) throws Exception {
                    emitter.onNext(AppUtils.buildDeviceReport(ConnectKefuActivity.this, errorMessage));
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    startKefuChat("user", "", kefuOrder, robotMessage, "", s, directTransferKefu, logInfo);
                }

                @Override
                public void onError(Throwable t) {
                    // A failure while building the report still opens the chat, just without the
                    // report.
                    startKefuChat("user", "", kefuOrder, robotMessage, "", null, directTransferKefu, logInfo);
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            startKefuChat("user", "", kefuOrder, robotMessage, "", null, directTransferKefu, logInfo);
        }
    }

    /**
     * Finishing here ties the screen to the loading indicator: once the indicator is dismissed,
     * this activity closes.
     */
    @Override
    protected void dismissLoading() {
        super.dismissLoading();
        finish();
    }

    @Override
    public void toast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }
}
