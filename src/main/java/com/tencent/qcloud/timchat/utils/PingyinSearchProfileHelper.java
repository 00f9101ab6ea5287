package com.tencent.qcloud.timchat.utils;

import android.text.TextUtils;

import com.pinyin.model.PinyinSearchUnit;
import com.pinyin.util.PinyinHelper;
import com.pinyin.util.PinyinMatcher;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.model.GroupProfile;
import com.tencent.qcloud.timchat.model.SearchMessageModel;
import com.tencent.qcloud.timchat.model.SearchProfileModel;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.TIMManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pinyin search over the friends and groups that ImPresenter holds and, when asked, over the local
 * messages of each of them; the same flow as PingyinSearchGroupMemberInfoHelper.
 */
public class PingyinSearchProfileHelper {

    private static final int MESSAGE_COUNT = 100;
    private final List<SearchProfileModel> profileModels = new ArrayList<>();
    private final ViewListenner listenner;
    private PingyinSearchGroupMemberInfoHelper.KeyWordInterface keyWordInterface;
    private volatile boolean isCanceled;

    public PingyinSearchProfileHelper(ViewListenner viewListenner, final boolean searchMessage) {
        this.listenner = viewListenner;
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(final FlowableEmitter<String> emitter) {
                keyWordInterface = new PingyinSearchGroupMemberInfoHelper.KeyWordInterface() {
                    @Override
                    public void onNewKeyWord(String keyWord) {
                        isCanceled = false;
                        emitter.onNext(keyWord);
                    }
                };
            }
        }, BackpressureStrategy.LATEST)
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.computation())
                .map(new Function<String, List<SearchProfileModel>>() {
                    @Override
                    public List<SearchProfileModel> apply(String s) {
                        return qwertySearch(s);
                    }
                })
                .filter(new Predicate<List<SearchProfileModel>>() {
                    @Override
                    public boolean test(List<SearchProfileModel> models) {
                        return !isCanceled;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SearchProfileModel>>() {
                    @Override
                    public void accept(List<SearchProfileModel> models) {
                        if (listenner != null) listenner.searchSuccess(models);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (listenner != null) listenner.searchError();
                    }
                });

        if (listenner != null) listenner.startInit();
        try {
            for (FriendProfile friend : ImPresenter.getInstance().getAllFriends()) {
                profileModels.add(prepare(new SearchProfileModel(friend.getName(), friend.getIdentify(), TIMConversationType.C2C), friend.getAvatarUrl()));
            }
            for (GroupProfile group : ImPresenter.getInstance().getGroupProfiles()) {
                profileModels.add(prepare(new SearchProfileModel(group.getName(), group.getIdentify(), TIMConversationType.Group), group.getAvatarUrl()));
            }
        } catch (RuntimeException e) {
            if (listenner != null) listenner.initError();
            return;
        }
        if (searchMessage && !profileModels.isEmpty()) {
            final AtomicInteger pending = new AtomicInteger(profileModels.size());
            for (final SearchProfileModel model : profileModels) {
                TIMManager.getInstance().getConversation(model.type, model.id).getLocalMessage(MESSAGE_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (pending.decrementAndGet() == 0 && listenner != null) listenner.initSuccess();
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> timMessages) {
                        List<SearchMessageModel> messages = new ArrayList<>();
                        for (TIMMessage timMessage : timMessages) {
                            NTimMessage message = MessageFactory.getMessage(timMessage);
                            if (message != null) {
                                messages.add(new SearchMessageModel(message.getMsgUniqueId(), message.getSummary(), message.timesStr()));
                            }
                        }
                        synchronized (PingyinSearchProfileHelper.this) {
                            model.setMessageModelList(messages);
                        }
                        if (pending.decrementAndGet() == 0 && listenner != null) listenner.initSuccess();
                    }
                });
            }
        } else if (listenner != null) listenner.initSuccess();
    }

    private SearchProfileModel prepare(SearchProfileModel model, String imgUrl) {
        model.imgUrl = imgUrl;
        PinyinHelper.prepare(model.getLabelPinyinSearchUnit());
        String pinyin = PinyinHelper.getFullPinyin(model.getLabelPinyinSearchUnit());
        if (!TextUtils.isEmpty(pinyin)) {
            model.setSortKey(PingyinUtil.praseSortKey(pinyin.toUpperCase()));
        }
        return model;
    }

    /** Profiles whose name matches the keyword, and profiles with messages that contain it. */
    private synchronized List<SearchProfileModel> qwertySearch(String keyWord) {
        List<SearchProfileModel> result = new ArrayList<>();
        for (SearchProfileModel model : profileModels) {
            model.resetMatched();
            PinyinSearchUnit psu = model.getLabelPinyinSearchUnit();
            boolean nameMatch = !TextUtils.isEmpty(keyWord) && PinyinMatcher.match(psu, keyWord);
            if (nameMatch) {
                model.setMatchKeywords(psu.getMatchedKeywords().toString());
                model.setMatchStartIndex(model.getSearchName().indexOf(model.getMatchKeywords().toString()));
                model.setMatchLength(model.getMatchKeywords().length());
            }
            List<SearchMessageModel> matched = new ArrayList<>();
            for (SearchMessageModel message : model.getMessageModelList()) {
                message.resetMatched();
                int index = TextUtils.isEmpty(keyWord) ? -1 : message.getSearchName().indexOf(keyWord);
                if (index >= 0) {
                    message.setMatchKeywords(keyWord);
                    message.setMatchStartIndex(index);
                    message.setMatchLength(keyWord.length());
                    matched.add(message);
                }
            }
            model.setMatchedMessagelList(matched);
            if (nameMatch || !matched.isEmpty()) {
                result.add(model);
            }
        }
        return result;
    }

    public void search(String s) {
        if (keyWordInterface != null) {
            if (listenner != null) listenner.startSearch();
            keyWordInterface.onNewKeyWord(s);
        }
    }

    public void setCanceled(boolean isCancel) {
        isCanceled = isCancel;
    }

    public interface ViewListenner {
        void initSuccess();

        void initError();

        void searchSuccess(List<SearchProfileModel> result);

        void searchError();

        void startInit();

        void startSearch();
    }
}
