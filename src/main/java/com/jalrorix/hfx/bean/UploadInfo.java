package com.jalrorix.hfx.bean;

/** How a work is handed in: true sends its files one by one, false as one zip. */
public class UploadInfo {
    public boolean direct_upload;
}
