/*
 * Logs the user into IM after obtaining a user signature. If the SDK already reports a logged-in
 * user, it goes straight to the success path. Otherwise an Rx chain tries a stored, unexpired
 * signature, falls back to an HTTP request to the signature URL, and passes the first signature
 * obtained to LoginEvent.login. The presenter observes LoginEvent, and each status event goes
 * through onLoginStatusEvent. There a 200 code triggers ImPresenter.initImData before the
 * LoginView is told the result.
 */
package com.tencent.qcloud.timchat.presentation.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig.ApiClient;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.qcloud.timchat.greendao.CurrentUserProfile;
import com.tencent.qcloud.timchat.presentation.event.LoginEvent;
import com.tencent.qcloud.timchat.presentation.viewfeatures.InitView;
import com.tencent.qcloud.timchat.presentation.viewfeatures.LoginView;
import com.tencent.qcloud.timchat.timevent.ImLoginStatusEvent;
import com.tencent.qcloud.timchat.utils.GreenDaoHelper;
import com.tencent.qcloud.timchat.utils.IMHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Request;
import okhttp3.Response;

public class ImLoginPresenter implements Observer {

    private final static String TAG = "ImLoginPresenter";
    private LoginView loginView;
    /**
     * Parses the signature server's JSON response into a CurrentUserProfile.
     */
    Gson gson = new Gson();

    public void login(final Context context, final String id){
        login(context, id, null);
    }

    /**
     * 登录IM，当前已有登录用户时直接回调登录成功
     * 先使用本地未过期的签名，否则从服务器获取签名
     * @param context 上下文
     * @param id 用户id
     * @param loginView 登录结果回调，为null时沿用之前设置的回调
     */
    public void login(final Context context, final String id, final LoginView loginView){
        // A null view keeps the earlier one, so repeated login(context, id) calls report to the
        // last view supplied.
        if(loginView != null){
            this.loginView = loginView;
        }
        // Any non-empty login user short-circuits here, whether or not it matches id.
        if(!TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())){
            onLoginStatusEvent(new ImLoginStatusEvent(200,"登录成功"));
        }else {
            // concat starts the network source only if the local one completes without a value.
            // firstElement then takes the first signature and cancels the rest, so a valid local
            // signature means no HTTP request.
            Flowable.concat(Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(@NonNull FlowableEmitter<String> e) throws Exception {
                    CurrentUserProfile localProfile = GreenDaoHelper.getInstance().getCurrentUserProfile(id);
                    if (localProfile != null) {
                        // The local signature is used only if its parsed expiry is later than now
                        // and it is not empty. Otherwise the source completes empty and the server
                        // request runs.
                        if (AppUtils.parseTime(localProfile.getExpire()) > System.currentTimeMillis() && !TextUtils.isEmpty(localProfile.getUsersign())) {
                            e.onNext(localProfile.getUsersign());
                        } else {
                            e.onComplete();
                        }
                    } else {
                        e.onComplete();
                    }
                }
            }, BackpressureStrategy.BUFFER), Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(@NonNull FlowableEmitter<String> e) throws Exception {
                    Request request = new Request.Builder().url(IMHelper.getInstance().getImSignUrl()).build();
                    Response response = null;
                    try {
                        response = ApiClient.getHttpClient().newCall(request).execute();
                        if (response.isSuccessful()) {
                            String json = response.body().string();
                            CurrentUserProfile release = gson.fromJson(json, CurrentUserProfile.class);
                            if (release != null && release.getError_code() == 0) {
                                // The identifier is set before saving, so a later
                                // getCurrentUserProfile(id) finds this signature.
                                release.setIdentifier(id);
                                GreenDaoHelper.getInstance().setCurrentUserProfile(release);
                                e.onNext(release.getUsersign());
                                return;
                            }
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } finally {
                        // The finally block closes the response on every path, including after the
                        // successful return above.
                        if (response != null) {
                            response.close();
                        }
                    }
                    // Reached on a non-2xx response, an IOException, a null body parse or a
                    // non-zero error_code.
                    e.onError(new Exception("获取sig失败"));
                }
            }, BackpressureStrategy.BUFFER)).firstElement().toFlowable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSubscriber<String>() {

                        // Both sources run on the IO scheduler, and these callbacks run on the
                        // main thread. Any failure, such as the one from the server source, is
                        // reported as status -1 with the exception's message.
                        @Override
                        public void onError(Throwable e) {
                            onLoginStatusEvent(new ImLoginStatusEvent(-1, e.getMessage()));
                        }

                        @Override
                        public void onNext(String usersig) {
                            // the user's IM password, with which the visitor also signs in to customer service
                            PrefUtils.saveImPassword(context, AppUtils.getUserId(context), usersig);
                            TIMUser user = new TIMUser();
                            user.setAppIdAt3rd(String.valueOf(IMHelper.getInstance().getSdkId()));
                            user.setAccountType(IMHelper.getInstance().getAccountType());
                            user.setIdentifier(id);
                            // Observable ignores an observer that is already registered, so
                            // repeated logins do not make LoginEvent notify this presenter twice.
                            LoginEvent.getInstance().addObserver(ImLoginPresenter.this);
                            // If LoginEvent is already logging in, this returns at once. The
                            // result arrives later through update().
                            LoginEvent.getInstance().login(IMHelper.getInstance().getSdkId(), user, usersig);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


    @Override
    public void update(Observable o, Object arg) {
        // Only ImLoginStatusEvent payloads are handled; anything else LoginEvent sends is ignored.
        if(arg instanceof ImLoginStatusEvent){
            onLoginStatusEvent((ImLoginStatusEvent)arg);
        }
    }

    private void onLoginStatusEvent(final ImLoginStatusEvent event) {
        // Code 200 comes from either LoginEvent.onSuccess or the already-logged-in shortcut. IM
        // data must finish initialising before the view hears of success, and a failure there is
        // reported with ImPresenter's code instead. With no loginView set, the result is dropped.
        if(event.statusCode == 200){
            //初始化im数据
            ImPresenter.getInstance().initImData(new InitView() {
                @Override
                public void success() {
                    if(loginView != null){
                        loginView.onLoginComplete(event);
                    }
                }
                @Override
                public void error(int code, String msg) {
                    if(loginView != null){
                        loginView.onLoginComplete(new ImLoginStatusEvent(code, msg));
                    }
                }
            });
        }else {
            if(loginView != null){
                loginView.onLoginComplete(event);
            }
        }
    }



}
