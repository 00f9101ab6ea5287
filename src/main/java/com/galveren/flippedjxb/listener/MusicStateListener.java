package com.galveren.flippedjxb.listener;

/** Hears a page's music: shown with its file, or hidden. */
public interface MusicStateListener {
    void onMusicChanged(boolean visible, String musicPath);
}
