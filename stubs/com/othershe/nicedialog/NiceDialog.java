// Stand-in for NiceDialog of the NiceDialog library (com.othershe:NiceDialog, not served by any registry).
package com.othershe.nicedialog;

import android.support.annotation.LayoutRes;

/** A {@link BaseNiceDialog} whose layout and view filling are given from outside. */
public class NiceDialog extends BaseNiceDialog {
    private ViewConvertListener convertListener;

    @Override
    public int intLayoutId() {
        return layoutId;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        if (convertListener != null) {
            convertListener.convertView(holder, dialog);
        }
    }

    public NiceDialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NiceDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }
}
