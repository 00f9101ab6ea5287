/*
 * Mutable bean for one cached video row. It has a no-arg constructor, an all-fields constructor
 * that takes values in declaration order, and a getter and setter per field that read and write
 * the public fields directly. Because the fields are also public, callers can skip the accessors,
 * and both paths touch the same storage.
 */
package com.valletix.jalrorix.model;

/**
 * 缓存的微课视频，表 CACHE_ENTITY 的一行（CacheEntityDao）。
 */
public class CacheItem {

    /**
     * Boxed Long, so unlike the primitive fields it can hold null.
     */
    public Long id;
    public String userId;
    /**
     * A bare int code; its values are not defined in this class.
     */
    public int state;
    public String mediaType;
    public String playurl;
    public String thumburl;
    /**
     * size and duration are held as strings, so any arithmetic on them needs parsing first.
     */
    public String size;
    public String duration;
    public String itemid;
    public String title;
    public String subtitle;
    public String parentid;
    public String parenttitle;
    public String parentthumb;
    public String token;
    public String buyurl;
    /**
     * progress is an int and speed a float; neither constructor nor setters range-check them.
     */
    public int progress;
    public float speed;
    public String filePath;
    public String changetime;

    /**
     * Leaves every reference null and every number zero, for code that fills the fields
     * afterwards.
     */
    public CacheItem() {
    }

    /**
     * Parameters follow the field declaration order exactly. Swapping two String arguments still
     * compiles but stores values in the wrong fields, so keep this order in step when adding a
     * field.
     */
    public CacheItem(Long id, String userId, int state, String mediaType, String playurl, String thumburl, String size, String duration, String itemid, String title, String subtitle, String parentid, String parenttitle, String parentthumb, String token, String buyurl, int progress, float speed, String filePath, String changetime) {
        this.id = id;
        this.userId = userId;
        this.state = state;
        this.mediaType = mediaType;
        this.playurl = playurl;
        this.thumburl = thumburl;
        this.size = size;
        this.duration = duration;
        this.itemid = itemid;
        this.title = title;
        this.subtitle = subtitle;
        this.parentid = parentid;
        this.parenttitle = parenttitle;
        this.parentthumb = parentthumb;
        this.token = token;
        this.buyurl = buyurl;
        this.progress = progress;
        this.speed = speed;
        this.filePath = filePath;
        this.changetime = changetime;
    }

    /**
     * The accessors add no checks or copies; getId can return null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getParenttitle() {
        return parenttitle;
    }

    public void setParenttitle(String parenttitle) {
        this.parenttitle = parenttitle;
    }

    public String getParentthumb() {
        return parentthumb;
    }

    public void setParentthumb(String parentthumb) {
        this.parentthumb = parentthumb;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBuyurl() {
        return buyurl;
    }

    public void setBuyurl(String buyurl) {
        this.buyurl = buyurl;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Accepts any int, including negative values.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getChangetime() {
        return changetime;
    }

    public void setChangetime(String changetime) {
        this.changetime = changetime;
    }
}
