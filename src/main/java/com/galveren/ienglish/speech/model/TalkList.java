package com.galveren.ienglish.speech.model;

import java.util.List;

/** The lines of a role-talk video; type 1 is a dialogue whose roles can be chosen. */
public class TalkList {
    private int type;
    private List<TalkItem> items;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<TalkItem> getItems() {
        return items;
    }

    public void setItems(List<TalkItem> items) {
        this.items = items;
    }
}
