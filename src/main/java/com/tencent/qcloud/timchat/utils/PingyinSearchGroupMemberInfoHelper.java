/*
 * Searches a group's members by pinyin as the user types. The constructor loads the members on an
 * io thread, builds each one's pinyin search unit and sort key, leaves out the current user and
 * stores the rest. It also builds a debounced keyword pipeline that runs qwertySearch on the
 * computation scheduler. That pipeline reports results to the ViewListenner on the main thread.
 * search() pushes keywords into the pipeline, and setCanceled drops results that have not yet been
 * delivered. The first input that matched nobody is cached, so longer inputs containing it skip
 * matching.
 */
package com.tencent.qcloud.timchat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalrorix.util.AppUtils;
import com.pinyin.model.PinyinSearchUnit;
import com.pinyin.util.PinyinHelper;
import com.pinyin.util.PinyinMatcher;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.qcloud.timchat.bean.GroupMemberInfo;
import com.tencent.qcloud.timchat.model.SearchGroupInfoModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PingyinSearchGroupMemberInfoHelper {
    /**
     * Appended to on the main thread as the member load emits, and read by qwertySearch on a
     * computation thread. It stays empty until the load emits, so earlier searches return empty
     * lists.
     */
    private List<SearchGroupInfoModel> searchGroupInfoModels;
    private KeyWordInterface keyWordInterface;
    private static final String TAG = "GroupMemberInfoHelper";
    private Disposable totalObservable;
    private ViewListenner listenner;
    /**
     * While true, the filter step drops finished results. Each new keyword resets it to false
     * before it is emitted.
     */
    private boolean isCanceled;
    //保存第一个无法匹配的拼音字符串，如果新传递过来的字符串包含它，则直接返回空结果。
    private StringBuffer mFirstNoQwertySearchResultInput;

    public PingyinSearchGroupMemberInfoHelper(Context context, ViewListenner viewListenner, String groupId) {
        this.searchGroupInfoModels = new ArrayList<>();
        this.mFirstNoQwertySearchResultInput = null;

        // The subscribe() at the end of this chain runs on the constructor's thread with no
        // subscribeOn, so keyWordInterface is set before the constructor returns.
        totalObservable = Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<String> emitter) throws Exception {
                // keyWordInterface is assigned only when this source is subscribed. Until then
                // search() ignores keywords and does not call startSearch.
                keyWordInterface = new KeyWordInterface() {
                    @Override
                    public void onNewKeyWord(String keyWord) {
                        isCanceled = false;
                        emitter.onNext(keyWord);
                    }
                };
            }
        }, BackpressureStrategy.LATEST)
                .debounce(1000L, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.computation())
                .map(new Function<String, List<SearchGroupInfoModel>>() {
                    @Override
                    public List<SearchGroupInfoModel> apply(@NonNull String s) throws Exception {
                        Log.i(TAG, "call: " + s);
                        // With LATEST backpressure and a 1000 ms debounce, a keyword reaches here
                        // only after a second with no newer keyword. Typing "z", "zh" and "zha"
                        // quickly searches only "zha".
                        return qwertySearch(s);
                    }
                })
                .filter(new Predicate<List<SearchGroupInfoModel>>() {
                    @Override
                    public boolean test(@NonNull List<SearchGroupInfoModel> searchGroupInfoModels) throws Exception {
                        // Drops a result when setCanceled(true) was called after its keyword was
                        // emitted and before this check.
                        return !isCanceled;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SearchGroupInfoModel>>() {
                    @Override
                    public void accept(List<SearchGroupInfoModel> searchGroupInfoModels) throws Exception {
                        if(listenner!=null){
                            listenner.searchSuccess(searchGroupInfoModels);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends the stream, so keywords pushed by later search() calls
                        // produce no further callbacks.
                        if(listenner!=null){
                            listenner.searchError();
                        }
                    }
                });

        this.listenner = viewListenner;
        // qwertySearch uses this buffer with no null check.
        mFirstNoQwertySearchResultInput = new StringBuffer();
        if(viewListenner!=null){
            // startInit is reported before the member load starts.
            viewListenner.startInit();
        }

        // Each list the group flowable emits is mapped on an io thread and appended in onNext.
        // Several emissions therefore add up in searchGroupInfoModels.
        TimUtils.getGroupUserFlowable(context, groupId)
                .map(new Function<List<GroupMemberInfo>, List<SearchGroupInfoModel>>() {
                    @Override
                    public List<SearchGroupInfoModel> apply(List<GroupMemberInfo> users) {
                        List<SearchGroupInfoModel> result = new ArrayList<>();
                        for (GroupMemberInfo user : users) {
                            SearchGroupInfoModel searchGroupInfoModel = new SearchGroupInfoModel(user.getNickName(), user.user_id,user.head_img);

                            // prepare must fill the search unit before getFullPinyin reads it. The
                            // sort key is set only when the full pinyin is non-empty and otherwise
                            // keeps its default.
                            PinyinHelper.prepare(searchGroupInfoModel.getLabelPinyinSearchUnit());
                            String pinyinStr = PinyinHelper.getFullPinyin(searchGroupInfoModel.getLabelPinyinSearchUnit());
                            if (!TextUtils.isEmpty(pinyinStr)){
                                searchGroupInfoModel.setSortKey(PingyinUtil.praseSortKey(pinyinStr.toUpperCase()));
                            }
                            // The member whose user_id equals the current user's id is left out.
                            if(!user.user_id.equals(AppUtils.getUserId(context))){
                                result.add(searchGroupInfoModel);
                            }

                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<List<SearchGroupInfoModel>>() {
                    @Override
                    public void onComplete() {
                        if(listenner!=null){
                            listenner.initSuccess();
                        }
                        Log.i(TAG, "onCompleted: ");
                    }


                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(listenner!=null){
                            listenner.initError();
                        }
                    }

                    @Override
                    public void onNext(List<SearchGroupInfoModel> searchGroupInfoModels) {
                        // The list is never cleared, so each emission adds to the members already
                        // loaded.
                        PingyinSearchGroupMemberInfoHelper.this.searchGroupInfoModels.addAll(searchGroupInfoModels);
                    }
                });

    }

    /**
     * Does nothing until keyWordInterface exists. Otherwise it reports startSearch and pushes the
     * keyword, which also clears the cancel flag.
     */
    public void search(String s) {
        if(keyWordInterface!=null){
            if(listenner!=null){
                listenner.startSearch();
            }
            keyWordInterface.onNewKeyWord(s);
        }

    }

    public void setCanceled(boolean isCancel) {
        isCanceled = isCancel;
    }

    public interface KeyWordInterface {
        void onNewKeyWord(String keyWord);
    }

    public interface ViewListenner{
        void initSuccess();
        void initError();
        void searchSuccess(List<SearchGroupInfoModel> searchGroupInfoModels);
        void searchError();
        void startInit();
        void startSearch();
    }

    /**
     * Looks up the member whose user equals id. It returns that member's name card when the card
     * is non-empty, and name when it is empty. If no member matches, it returns an empty string.
     * id and members must be non-null.
     */
    private String getName(String name, String id, List<TIMGroupMemberInfo> members) {
        for (TIMGroupMemberInfo member : members) {
            if (id.equals(member.getUser())) {
                if (!TextUtils.isEmpty(member.getNameCard())) {
                    return member.getNameCard();
                } else {
                    return name;
                }
            }
        }
        return "";
    }



    /** 实现基于拼音的数据检索。
     * @param newWord 传进来的字符串。
     */
    private List<SearchGroupInfoModel> qwertySearch(String newWord) {
        // Stays empty when no members are loaded, for an empty keyword, when the keyword contains
        // the cached failing input, or when nothing matches.
        List<SearchGroupInfoModel> tempSearchGroupInfoModels = new ArrayList<>();
        //对所有的拼音信息循环，根据输入的新逐渐判断拼音搜索匹配。
        if (searchGroupInfoModels != null && searchGroupInfoModels.size() > 0) {

            //如果传递过来的是空，那么说明要重置搜索结果类别的状态。
            if (TextUtils.isEmpty(newWord)) {
                //删除搜索过程中设置的高亮信息。
                for (SearchGroupInfoModel model : searchGroupInfoModels) {
                    model.clearMatchKeywords();
                    model.setMatchStartIndex(-1);
                    model.setMatchLength(0);
                }

                //并删除输入值的缓存值。
                mFirstNoQwertySearchResultInput.delete(0, mFirstNoQwertySearchResultInput.length());
                // An empty keyword clears the highlight state and the cache and returns no
                // members, not all of them.
                return tempSearchGroupInfoModels;
            }

            //如果输入的是有内容的，但是缓存值里面又拿到了新内容的前置值，那么也返回空列表等待下次的刷新。
            if (mFirstNoQwertySearchResultInput.length() > 0) {
                // For example, if "zq" matched nobody and was cached, then "zqx" contains it and
                // returns empty at once. "zh" does not contain it, so it clears the cache and is
                // matched.
                if (newWord.contains(mFirstNoQwertySearchResultInput.toString())) {
                    return tempSearchGroupInfoModels;
                }
                //否则还是需要清空输入值的缓存值，因为那就是新值了。
                else {
                    mFirstNoQwertySearchResultInput.delete(0, mFirstNoQwertySearchResultInput.length());
                }
            }

            for (SearchGroupInfoModel model : searchGroupInfoModels) {
                PinyinSearchUnit psu = model.getLabelPinyinSearchUnit();
                boolean isMatch = PinyinMatcher.match(psu, newWord);
                if (isMatch) {
                    model.setMatchKeywords(psu.getMatchedKeywords().toString());
                    //设置关键词在名称中的起始位置。
                    model.setMatchStartIndex(model.getSearchName().indexOf(model.getMatchKeywords().toString()));
                    model.setMatchLength(model.getMatchKeywords().length());
                    //主要这里是判断匹配成功，不会添加无效的数据到集合。
                    tempSearchGroupInfoModels.add(model);
                }
            }

            if (tempSearchGroupInfoModels.size() <= 0) {
                //证明出现了无法搜索的字符串。那么把值缓存起来。
                if (mFirstNoQwertySearchResultInput.length() <= 0) {
                    // The buffer is always empty here, because the earlier check either returned
                    // or cleared it. So this failing input becomes the new cached value.
                    mFirstNoQwertySearchResultInput.append(newWord);
                }
            }
        }
        return tempSearchGroupInfoModels;
    }

}
