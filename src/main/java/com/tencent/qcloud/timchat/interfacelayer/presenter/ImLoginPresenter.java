/*
 * Logs the user into the IM SDK with a user signature taken from a local cache or, failing that,
 * from the server, then reports the outcome to an optional LoginView. The local and remote sources
 * are concatenated, and first() takes the first signature emitted, so the server request runs only
 * when the cache completes empty. The work runs on the io scheduler, and results arrive on the
 * main thread. With a signature in hand, the presenter registers as an observer of LoginEvent and
 * forwards each ImLoginStatus it receives to the view.
 */
package com.tencent.qcloud.timchat.interfacelayer.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.DeviceIdProvider;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.qcloud.timchat.bean.ImLoginStatus;
import com.tencent.qcloud.timchat.greendao.CurrentUserProfile;
import com.tencent.qcloud.timchat.interfacelayer.util.NamiboxUserProfileHelper;
import com.tencent.qcloud.timchat.interfacelayer.view.LoginView;
import com.tencent.qcloud.timchat.presentation.event.LoginEvent;
import com.tencent.qcloud.timchat.utils.IMHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImLoginPresenter implements Observer {

    private static final String TAG = ImLoginPresenter.class.getSimpleName();

    /**
     * Kept across calls and replaced only by a non-null view, so a later login(context, id)
     * reports to the previously given view.
     */
    private LoginView loginView;

    /**
     * Logs in without changing the registered view.
     */
    public void login(Context context, String id) {
        login(context, id, null);
    }

    public void login(final Context context, final String id, LoginView view) {
        if (view != null) this.loginView = view;
        // If the SDK already reports a login user, it reports success (200) at once and fetches no
        // signature.
        if (!TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            notifyView(new ImLoginStatus(200, "登录成功"));
            return;
        }
        // cached signature, if still valid
        Observable<String> localObservable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                CurrentUserProfile profile = NamiboxUserProfileHelper.getInstance().getCurrentUserProfile(id);
                // The cached signature is used only when the profile exists, the signature is
                // non-empty and the parsed expiry lies in the future; otherwise completing without
                // a value lets concat move on to the server request.
                if (profile != null && CommonUtils.parseExpire(profile.getExpire()) > System.currentTimeMillis() && !TextUtils.isEmpty(profile.getUsersign())) {
                    subscriber.onNext(profile.getUsersign());
                } else {
                    subscriber.onCompleted();
                }
            }
        });
        // signature fetched from the server
        Observable<String> remoteObservable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String uuid = new DeviceIdProvider(context).getUuid().toString();
                String timestamp = CommonUtils.getTimestamp();
                // The key constant, timestamp and device uuid are sorted lexicographically and
                // then joined, so the signed string does not depend on insertion order, and the
                // server must sort the same way.
                List<String> list = new ArrayList<>();
                list.add("YOUR_SIGN_KEY");
                list.add(timestamp);
                list.add(uuid);
                Collections.sort(list);
                String base = "";
                for (String s : list) {
                    base += s;
                }
                String sign = CacheKeyUtil.computeSign(base);
                String url = CommonUtils.getBaseUrl(context) + "/api/app/get_im_usersign?uuid=" + uuid + "&timestamp="
                        + timestamp + "&sign=" + sign;
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                try {
                    // execute() blocks, which stays off the main thread because
                    // subscribeOn(Schedulers.io()) runs this source there.
                    Response response = CommonUtils.getHttpClient(context).newCall(request).execute();
                    if (response.isSuccessful()) {
                        String string = response.body().string();
                        CurrentUserProfile profile = gson.fromJson(string, CurrentUserProfile.class);
                        // Only error_code 0 counts as success; the profile is tagged with id and
                        // cached before the signature is emitted, so the local source can reuse it
                        // on a later login.
                        if (profile != null && profile.getError_code() == 0) {
                            profile.setIdentifier(id);
                            NamiboxUserProfileHelper.getInstance().setCurrentUserProfile(profile);
                            subscriber.onNext(profile.getUsersign());
                            return;
                        }
                    } else {
                        response.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached on an unsuccessful HTTP status, a null profile, a nonzero error_code or
                // an IOException; the subscriber turns it into status -1 with this message.
                subscriber.onError(new Exception("获取sig失败"));
            }
        });
        Observable.concat(localObservable, remoteObservable)
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures from either source surface as status -1 carrying the exception
                        // message.
                        notifyView(new ImLoginStatus(-1, e.getMessage()));
                    }

                    @Override
                    public void onNext(String userSign) {
                        TIMUser user = new TIMUser();
                        user.setAppIdAt3rd(String.valueOf(IMHelper.getInstance().getSdkId()));
                        user.setAccountType(IMHelper.getInstance().getAccountType());
                        user.setIdentifier(id);
                        // Registering before calling login lets the status that LoginEvent
                        // publishes reach update().
                        LoginEvent.getInstance().addObserver(ImLoginPresenter.this);
                        LoginEvent.getInstance().login(IMHelper.getInstance().getSdkId(), user, userSign);
                    }
                });
    }

    @Override
    public void update(java.util.Observable o, Object arg) {
        // Any other payload from LoginEvent is ignored.
        if (arg instanceof ImLoginStatus) {
            notifyView((ImLoginStatus) arg);
        }
    }

    private void notifyView(ImLoginStatus status) {
        // With no view registered, the status is dropped.
        if (loginView != null) {
            loginView.onLoginComplete(status);
        }
    }

    /**
     * Parses the server's signature response into CurrentUserProfile in the remote source.
     */
    Gson gson = new Gson();
}
