/*
 * Search list entry for a group, labelled "name(id)" or just the ID when the name is empty; e.g.
 * Maths and G1 give "Maths(G1)". The constructor builds the pinyin unit from that label and starts
 * in the no-match state with an empty keyword buffer. A missing image URL becomes an empty string.
 */
package com.tencent.qcloud.timchat.model;

import android.text.TextUtils;

import com.pinyin.model.PinyinSearchUnit;

public class SearchGroupInfoModel extends BaseSearchModel {
    public String nickName;
    public String id;
    public String imgUrl;

    public SearchGroupInfoModel(String nickName, String id, String imgUrl) {
        this.id = id;
        if (TextUtils.isEmpty(nickName)) {
            this.nickName = id;
            searchName = id;
        } else {
            this.nickName = nickName;
            searchName = nickName + "(" + id + ")";
        }
        if (TextUtils.isEmpty(imgUrl)) {
            this.imgUrl = "";
        } else {
            this.imgUrl = imgUrl;
        }

        mLabelPinyinSearchUnit = new PinyinSearchUnit(searchName);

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

}
