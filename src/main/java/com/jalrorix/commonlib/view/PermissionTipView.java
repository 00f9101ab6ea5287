/*
 * Shows a single permission tip. The constructor stores the given permission text, then inflates a
 * tip row into this layout and fills its text view with the tip that PermissionUtils derives from
 * that text.
 */
package com.jalrorix.commonlib.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorix.commonlib.R;
import com.jalrorix.tools.PermissionUtils;

public class PermissionTipView extends LinearLayout {

    private String permissionText;

    public PermissionTipView(Context context, String permissionText) {
        super(context);
        this.permissionText = permissionText;
        initView(context);
    }

    private void initView(Context context) {
        String permissionTip = PermissionUtils.getPermissionTip(permissionText);
        // Inflating with this as the parent attaches the row, so the returned view is this layout
        // itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.permission_tip_item, this);
        TextView permissionTipTV = (TextView) itemView.findViewById(R.id.permissionTip);
        permissionTipTV.setText(permissionTip);
    }
}
