/*
 * Stand-in for com.tencent.TIMTextElem of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text = "";

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
