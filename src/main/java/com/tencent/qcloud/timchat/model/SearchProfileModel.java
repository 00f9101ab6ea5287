/*
 * Search list entry for a conversation, holding its ID, conversation type, its searchable messages
 * and the subset that matched. The label is stored as given, and the pinyin unit is built from it.
 * Match state starts at start -1, length 0, with an empty buffer.
 */
package com.tencent.qcloud.timchat.model;

import android.text.TextUtils;

import com.pinyin.model.PinyinSearchUnit;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

public class SearchProfileModel extends BaseSearchModel {
    public String id;
    public TIMConversationType type;
    public String imgUrl;
    private List<SearchMessageModel> messageModelList = new ArrayList<>();
    private List<SearchMessageModel> matchedMessagelList = new ArrayList<>();

    public SearchProfileModel(String name, String id, TIMConversationType type) {
        this.id = id;
        this.searchName = name;
        this.type = type;

        mLabelPinyinSearchUnit = new PinyinSearchUnit(name);

        setMatchKeywords(new StringBuffer());
        getMatchKeywords().delete(0, getMatchKeywords().length());
        setMatchStartIndex(-1);
        setMatchLength(0);
    }

    public String getSearchName() {
        if (TextUtils.isEmpty(searchName)) {
            return "";
        }
        return searchName;
    }

    public List<SearchMessageModel> getMessageModelList() {
        return messageModelList;
    }

    public void setMessageModelList(List<SearchMessageModel> messageModelList) {
        // Copies into the owned list, so later changes to the caller's list do not affect this
        // model; the getters return the owned lists themselves.
        this.messageModelList.clear();
        this.messageModelList.addAll(messageModelList);
    }

    public List<SearchMessageModel> getMatchedMessagelList() {
        return matchedMessagelList;
    }

    public void setMatchedMessagelList(List<SearchMessageModel> matchedMessagelList) {
        this.matchedMessagelList.clear();
        this.matchedMessagelList.addAll(matchedMessagelList);
    }
}
