/*
 * Builds the role picker once role data has loaded. Any message dismisses the loading dialog, then
 * either reports a parse failure or adds one tappable column per role to the activity's horizontal
 * container. Each column is an avatar over a name. Each column gets a RoleChoicesItemClickListener
 * holding its index, and that listener later rewrites the shared preview. After the loop the
 * container goes into the scroll view. Left padding centers the row when it fits on screen, and
 * the first role becomes the default preview.
 */
package com.galveren.ienglish.speech.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.FlippedjxbUtils;
import com.galveren.ienglish.speech.R;
import com.jalrorix.commonlib.view.CircleImageView;

import java.io.File;

class RoleChoicesHandler extends Handler {

    /**
     * Activity whose views and voiceEntity this handler fills; RoleChoicesItemClickListener
     * reaches the activity through this field.
     */
    final RoleChoicesActivity activity;

    RoleChoicesHandler(RoleChoicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed before the branch so the dialog closes on both the error path and the success
        // path; msg.what is not checked.
        activity.loadingDialog.dismiss();
        // A null role list is treated as a malformed XML document: a 5-second toast asks the user
        // to go back and retry, and the entry layout is hidden.
        if (activity.voiceEntity.getRoles() == null) {
            FlippedjxbUtils.showToast(activity, "xml文档不符合规范，无法正确解析。请返回重试，若多次出现请上报！", 5000);
            activity.enterLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i< activity.voiceEntity.getRoles().size(); i++) {
                LinearLayout roleLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // 10dp on each side plus the 70dp avatar gives the 90dp per role used by the
                // centering math below, as long as the name text is no wider than the avatar.
                p.rightMargin = FlippedjxbUtils.dip2px(activity, 10);
                p.leftMargin = FlippedjxbUtils.dip2px(activity, 10);
                p.gravity = Gravity.CENTER;
                roleLayout.setLayoutParams(p);
                roleLayout.setOrientation(LinearLayout.VERTICAL);
                roleLayout.setGravity(Gravity.CENTER);
                CircleImageView roleImg = new CircleImageView(activity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        FlippedjxbUtils.dip2px(activity, 70),
                        FlippedjxbUtils.dip2px(activity, 70));
                roleImg.setLayoutParams(params);
                // Local placeholder is set before the remote image request is made.
                roleImg.setImageResource(R.drawable.ienglish_fail_img);
                roleImg.setBorderColor(Color.parseColor("#c3c3c3"));
                roleImg.setBorderWidth(FlippedjxbUtils.dip2px(activity, 1));
                // URL is averUrl + the SDK's d16 for the module + a path separator + d32 of
                // data/<moduleName>/voice/<module>/image/<role image>; the same construction
                // repeats below and in RoleChoicesItemClickListener, so change all three together.
                activity.bitmapUtils.display(roleImg, activity.averUrl + SDKClient.getService(SdkApi.class).d16(activity.moduleName)
                        + File.separator + SDKClient.getService(SdkApi.class).d32("data/" + activity.moduleName + "/voice/"
                        + activity.module + "/image/" + activity.voiceEntity.getRoles().get(i).getImage()));
                TextView name = new TextView(activity);
                name.setText(activity.voiceEntity.getRoles().get(i).getName());
                name.setSingleLine(false);
                name.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                name.setGravity(Gravity.CENTER);
                // The listener keeps the loop index so a tap can look the role up again in
                // voiceEntity.
                roleLayout.setOnClickListener(new RoleChoicesItemClickListener(this, i));
                roleLayout.addView(roleImg);
                roleLayout.addView(name);
                activity.rootLayout.addView(roleLayout);
            }

            // Attached once after all columns exist; rootLayout can have only one parent, so this
            // handler expects a single message per activity.
            activity.roleScroll.addView(activity.rootLayout);

            // 判断是否需要居中显示
            int width = FlippedjxbUtils.getScreenWidth(activity);
            int countWidth = FlippedjxbUtils.dip2px(activity, 90);
            // Example: a 1080px screen at density 3 makes 90dp = 270px; with 3 roles, 1080 - 810 =
            // 270 and the left padding is 135. With 4 or more roles the result is 0 or negative,
            // so no padding is set and the row scrolls.
            int finalWidth = width - activity.voiceEntity.getRoles().size() * countWidth;
            if (finalWidth / 2 > 0) {
                // 全部居中显示
                activity.roleScroll.setPadding(finalWidth / 2, 0, 0, 0);
            }

            // An empty list passes the null check but has no first role, so the default preview is
            // skipped.
            if (!activity.voiceEntity.getRoles().isEmpty()) {
                activity.roleNameView.setText(activity.voiceEntity.getRoles().get(0).getName());
                activity.bitmapUtils.display(activity.roleImage, activity.averUrl + SDKClient.getService(SdkApi.class).d16(activity.moduleName)
                        + File.separator + SDKClient.getService(SdkApi.class).d32("data/" + activity.moduleName + "/voice/"
                        + activity.module + "/image/" + activity.voiceEntity.getRoles().get(0).getImage()));
            }
        }
    }
}
