/*
 * Search list entry for one message with its ID and time text. A null label becomes empty before
 * the pinyin unit is built from it. The match state starts at start -1, length 0, with a fresh
 * keyword buffer.
 */
package com.tencent.qcloud.timchat.model;

import android.text.TextUtils;

import com.pinyin.model.PinyinSearchUnit;

public class SearchMessageModel extends BaseSearchModel {
    private String timeStr;
    private String desc;
    private long messageId;
    public SearchMessageModel(long messageId, String searchName,String timeStr) {
        this.messageId = messageId;
        if (searchName == null){
            searchName = "";
        }
        this.searchName = searchName;
        this.timeStr = timeStr;

        mLabelPinyinSearchUnit = new PinyinSearchUnit(searchName);

        setMatchKeywords(new StringBuffer());
        getMatchKeywords().delete(0, getMatchKeywords().length());
        setMatchStartIndex(-1);
        setMatchLength(0);
    }

    public long getMessageId() {
        return messageId;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public String getSearchName() {
        if (TextUtils.isEmpty(searchName)) {
            return "";
        }
        return searchName;
    }
}
