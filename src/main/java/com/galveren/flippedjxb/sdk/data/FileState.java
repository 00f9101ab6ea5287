package com.galveren.flippedjxb.sdk.data;

/**
 * State of a downloaded file, stored as its number in downloadInfo.fileState: 2, 5 and 7 are running states that a
 * restarted download store turns into 3 (paused); 8 is a file unzipped and ready.
 */
public enum FileState {
    UNDOWNLOAD(0), WAITINGDOWNLOAD(1), STARTEDDOWNLOAD(2), PAUSEDOWNLOAD(3), DOWNLOADERROR(4), DOWNLOADLOADING(5),
    DOWNLOADSUCCESS(6), UNZIPLOADING(7), UNZIPSUCCESS(8);

    private final int value;

    FileState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static FileState valueOf(int value) {
        for (FileState state : values()) {
            if (state.value == value) return state;
        }
        return UNDOWNLOAD;
    }
}
