/*
 * Stand-in for com.tencent.TIMImageElem of the Tencent IM SDK (v2/v3 API): an image; on sending, the image list (original, large, thumbnail) points at the file.
 */
package com.tencent;

import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class TIMImageElem extends TIMElem {
    private String path;
    private int level;
    private final List<TIMImage> imageList = new ArrayList<>();

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** 0 sends the original, 1 a compressed copy: either way the file is kept as it is. */
    public void setLevel(int level) {
        this.level = level;
    }

    public List<TIMImage> getImageList() {
        return imageList;
    }

    @Override
    void onSend() {
        if (path == null || !imageList.isEmpty()) return;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        long w = Math.max(o.outWidth, 0);
        long h = Math.max(o.outHeight, 0);
        String uuid = java.util.UUID.randomUUID().toString();
        imageList.add(new TIMImage(TIMImageType.Original, uuid, path, w, h));
        imageList.add(new TIMImage(TIMImageType.Large, uuid, path, w, h));
        imageList.add(new TIMImage(TIMImageType.Thumb, uuid, path, w, h));
    }
}
