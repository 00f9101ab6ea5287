// Stand-in for ViewConvertListener of the NiceDialog library (com.othershe:NiceDialog, not served by any registry).
package com.othershe.nicedialog;

/** Fills the views of a {@link NiceDialog}'s layout each time the dialog creates them. */
public abstract class ViewConvertListener {
    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
