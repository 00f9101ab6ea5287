/*
 * ARouter interceptor that guards navigation to the sign page. Every other path continues
 * unchanged, but that path first fetches the user's sign status from the server. The JSON reply is
 * parsed into RewardInfo on an io thread and handled on the main thread. An already-signed status
 * interrupts navigation, while an unsigned status stores the reward info in preferences and then
 * continues. init must run before process, since it supplies the context used for the URL, the
 * network check and the API service.
 */
package com.valletix.jalrorix.ui;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valletix.jalrorix.event.ShowStateEvent;
import com.valletix.jalrorix.model.RewardInfo;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件名：SignRouteInterceptor<br>
 * 功能描述：拦截签到页面路由，先查询签到状态，已签到则中断跳转<br>
 *
 */
@Interceptor(name = "示例应用路由拦截器", priority = 5)
public class SignRouteInterceptor implements IInterceptor {

    /**
     * Set only in init, and null until the router initialises this interceptor.
     */
    private Context appContext;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // Only this exact path triggers the network check; each other route is passed on at once.
        if (postcard.getPath().equals("/nativepage/Sign")) {
            performSign(callback, postcard);
        } else {
            callback.onContinue(postcard);
        }
    }

    private void performSign(final InterceptorCallback callback, final Postcard postcard) {
        // The sign status URL is the configured HTTP base URL plus a fixed path.
        final String signUrl = com.valletix.jalrorix.utils.AppUtils.getHttpBaseUrl(appContext) + "/appnative/plottery";
        // Without a network the navigation is interrupted at once, and no request is made.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            callback.onInterrupt(new RuntimeException("onError"));
            return;
        }
        // subscribeOn runs the request and the map step on an io thread; observeOn moves onNext
        // and onError to the main thread, where the toast and callbacks run.
        ApiFactory.createDefaultService(appContext)
                .getJson(signUrl)
                .map(new Function<JsonObject, RewardInfo>() {
                    @Override
                    public RewardInfo apply(JsonObject jsonObject) throws Exception {
                        return parseSignResult(jsonObject);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<RewardInfo>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RewardInfo rewardInfo) {
                        // Already signed: show a toast, stop the navigation and post
                        // ShowStateEvent(true). Not signed: store the reward info for the sign page,
                        // then let it open.
                        if (rewardInfo.lottery_status) {
                            AppUtils.toast(appContext, "您已经签过到");
                            callback.onInterrupt(new RuntimeException("hasSign"));
                            EventBus.getDefault().post(new ShowStateEvent(true));
                        } else {
                            PrefsUtil.setUserAwardInfo(appContext, rewardInfo);
                            callback.onContinue(postcard);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request or parse failure interrupts the navigation, so the sign page
                        // stays closed.
                        e.printStackTrace();
                        callback.onInterrupt(new RuntimeException("onError"));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private RewardInfo parseSignResult(JsonObject jsonObject) {
        // Serialises the object back to a string and lets Gson map its members onto RewardInfo by
        // field name.
        return new Gson().fromJson(jsonObject.toString(), RewardInfo.class);
    }

    @Override
    public void init(Context context) {
        // Stores the context that performSign relies on for every request.
        appContext = context;
        Logger2.info(" dev 拦截器已经初始化");
    }
}
