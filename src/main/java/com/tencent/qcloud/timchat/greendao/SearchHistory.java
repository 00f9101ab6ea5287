package com.tencent.qcloud.timchat.greendao;

/**
 * Entity mapped to table "SEARCH_HISTORY": one conversation opened from the IM search. The identifier is the
 * app user id and the IM id joined by "_"; type is 0 for a one-to-one chat and 1 for a group.
 */
public class SearchHistory {

    private String identifier;
    private String imUserId;
    private long timeStamp;
    private int type;

    public SearchHistory() {
    }

    public SearchHistory(String identifier, String imUserId, long timeStamp, int type) {
        this.identifier = identifier;
        this.imUserId = imUserId;
        this.timeStamp = timeStamp;
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Two entries are the same history entry when they have the same key, whatever their time.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchHistory)) return false;
        return identifier != null && identifier.equals(((SearchHistory) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier == null ? 0 : identifier.hashCode();
    }
}
