/*
 * Stand-in for com.tencent.TIMFaceElem of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public class TIMFaceElem extends TIMElem {
    private int index;
    private byte[] data;

    @Override
    public TIMElemType getType() {
        return TIMElemType.Face;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }
}
