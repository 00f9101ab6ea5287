package com.galveren.flippedjxb.sdk.data;

/**
 * Kind of a downloadable file of a book: the whole book, one of a module's media files, or the shared dictionary
 * and grammar library. value() is the name used in file names ("bookId%module#type") and requests.
 */
public enum FileType {
    BOOK("book"), TEXT("text"), AUDIO("audio"), MP4("mp4"), VOICE("voice"), PDF("pdf"), WORD("word"),
    DICT("dict"), GRAMMERS("grammers");

    private final String value;

    FileType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /** The type of a name, or null for an unknown one. */
    public static FileType stringToFileType(String value) {
        for (FileType type : values()) {
            if (type.value.equals(value)) return type;
        }
        return null;
    }
}
