/*
 * Base for searchable list items that carry a pinyin search unit, a match record and a sort key.
 * Subclasses set searchName, build mLabelPinyinSearchUnit and supply a fresh match buffer in their
 * constructors. Search code then fills in the match start, length and keywords. Three comparators
 * order items by sort key in either direction, or by match quality.
 */
package com.tencent.qcloud.timchat.model;

import com.pinyin.model.PinyinSearchUnit;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class BaseSearchModel {
    /**
     * 中文比较器
     */
    private static Comparator<Object> mChineseComparator = Collator.getInstance(Locale.CHINA);

    /**
     * Same collation as the ascending comparator with the arguments swapped.
     */
    public static Comparator<BaseSearchModel> mDesComparator = new Comparator<BaseSearchModel>() {

        @Override
        public int compare(BaseSearchModel obj1,
                           BaseSearchModel obj2) {
            return mChineseComparator.compare(obj2.mSortKey, obj1.mSortKey);
        }
    };

    public static Comparator<BaseSearchModel> mAscComparator = new Comparator<BaseSearchModel>() {
        @Override
        public int compare(BaseSearchModel obj1,
                           BaseSearchModel obj2) {
            return mChineseComparator.compare(obj1.mSortKey, obj2.mSortKey);
        }
    };

    public static Comparator<BaseSearchModel> mSearchComparator = new Comparator<BaseSearchModel>() {
        @Override
        public int compare(BaseSearchModel obj1,
                           BaseSearchModel obj2) {
            // Earlier matches come first, then longer matches, then shorter labels; e.g. start 0
            // length 3 beats start 0 length 2, which beats start 2 of any length.
            int compareResult = obj1.mMatchStartIndex - obj2.mMatchStartIndex;
            if (compareResult == 0) {
                compareResult = obj2.mMatchLength - obj1.mMatchLength;
                if (compareResult == 0) {
                    compareResult = obj1.getLabel().length() - obj2.getLabel().length();
                }
            }
            return compareResult;
        }
    };

    protected PinyinSearchUnit mLabelPinyinSearchUnit;
    /**
     * 匹配到的关键字
     */
    protected StringBuffer mMatchKeywords;

    /**
     * 用于领域模型排序的主键字段
     */
    private String mSortKey;

    /**
     * 匹配到的搜索内容开始下标
     */
    protected int mMatchStartIndex;

    /**
     * 匹配到的搜索内容的长度
     */
    protected int mMatchLength;
    protected String searchName;

    public PinyinSearchUnit getLabelPinyinSearchUnit() {
        return mLabelPinyinSearchUnit;
    }

    public void setLabelPinyinSearchUnit(PinyinSearchUnit pinyinSearchUnit) {

    }

    /**
     * Needs a non-null match buffer; start -1 with length 0 is the no-match state that the
     * subclass constructors also set.
     */
    public void resetMatched() {
        mMatchKeywords.delete(0, mMatchKeywords.length());
        mMatchStartIndex = -1;
        mMatchLength = 0;
        mSortKey = "";
    }

    /**
     * 获取匹配到的关键字
     */
    public StringBuffer getMatchKeywords() {
        return mMatchKeywords;
    }

    /**
     * 设置匹配关键字
     */
    public void setMatchKeywords(StringBuffer keywords) {
        mMatchKeywords = keywords;
    }

    /**
     * Clears and refills the existing buffer, keeping the same object for anyone holding it.
     */
    public void setMatchKeywords(String keywords) {
        mMatchKeywords.delete(0, mMatchKeywords.length());
        mMatchKeywords.append(keywords);
    }

    public void clearMatchKeywords() {
        mMatchKeywords.delete(0, mMatchKeywords.length());
    }

    public int getMatchStartIndex() {
        return mMatchStartIndex;
    }

    public void setMatchStartIndex(int startIndex) {
        mMatchStartIndex = startIndex;
    }

    public int getMatchLength() {
        return mMatchLength;
    }

    public void setMatchLength(int matchLength) {
        mMatchLength = matchLength;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public void setSortKey(String sortKey) {
        mSortKey = sortKey;
    }

    /**
     * Returns searchName, which the search comparator uses for its last tiebreak.
     */
    public String getLabel() {
        return searchName;
    }


}
