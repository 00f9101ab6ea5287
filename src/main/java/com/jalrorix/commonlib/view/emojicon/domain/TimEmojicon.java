package com.jalrorix.commonlib.view.emojicon.domain;

/**
 * One expression of the emoji menu: its code in text ("[微笑]"), its image, and whether it is a small emoji
 * that goes into the text or a big expression sent on its own.
 */
public class TimEmojicon {
    public enum Type {
        NORMAL,
        BIG_EXPRESSION
    }

    private final String code;
    private final int icon;
    private final Type type;

    public TimEmojicon(String code, int icon, Type type) {
        this.code = code;
        this.icon = icon;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public int getIcon() {
        return icon;
    }

    public Type getType() {
        return type;
    }
}
