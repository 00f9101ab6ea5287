/*
 * Builds the role-choice row when a message reaches this handler, and treats that message as the
 * end of loading. It reads the current lesson and the activity's talkList, then makes one tile per
 * distinct role: a 70dp circular avatar above the role name, with a RoleTalkChoiceClickListener
 * attached. The tiles go into activity.roleLayout, which is then added to roleContainer. The
 * activity must already have set lessons, lessonIndex, talkList and imageLoader before it sends
 * the message.
 */
package com.galveren.ienglish.speech.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.FlippedjxbUtils;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.model.TalkLesson;
import com.jalrorix.commonlib.view.CircleImageView;

class RoleTalkChoicesHandler extends Handler {
    final RoleTalkChoicesActivity activity;

    RoleTalkChoicesHandler(RoleTalkChoicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The container, the role-name set and the layout are rebuilt from scratch each time, so a
        // repeated message replaces the row instead of adding a second copy.
        activity.loadingDialog.dismiss();
        activity.roleContainer.removeAllViews();
        activity.roleNames.clear();
        TalkLesson lesson = activity.lessons.get(activity.lessonIndex);
        String assetsPath = activity.getResourcePath(lesson.getBookId());
        activity.createRoleLayout();
        // Only talk lists of type 1 get tiles; for any other type an empty roleLayout is still
        // added to the container.
        if (activity.talkList.getType() == 1) {
            for (int i = 0; i < activity.talkList.getItems().size(); i++) {
                String rolecode = activity.talkList.getItems().get(i).getRole();
                // 不添加一样的内容，节省资源
                if (!activity.roleNames.contains(rolecode)) {
                    activity.roleNames.add(rolecode);
                    LinearLayout layout = new LinearLayout(activity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = FlippedjxbUtils.dip2px(activity, 10.0f);
                    params.leftMargin = FlippedjxbUtils.dip2px(activity, 10.0f);
                    params.gravity = Gravity.CENTER;
                    layout.setLayoutParams(params);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    CircleImageView circleImageView = new CircleImageView(activity);
                    ViewGroup.LayoutParams avatarParams = new ViewGroup.LayoutParams(FlippedjxbUtils.dip2px(activity, 70),
                            FlippedjxbUtils.dip2px(activity, 70));
                    circleImageView.setLayoutParams(avatarParams);
                    circleImageView.setImageResource(R.drawable.ienglish_fail_img);
                    circleImageView.setBorderColor(Color.parseColor("#c3c3c3"));
                    circleImageView.setBorderWidth(FlippedjxbUtils.dip2px(activity, 1));
                    // For bookId "B1", video "u1.mp4" and role "Tom" the inner path is
                    // "data/B1/mp4/captions/roleimg/u1/Tom.jpg"; it goes through c32 and is
                    // prefixed with the book's resource path.
                    activity.imageLoader.display(circleImageView,
                            assetsPath
                                    + SDKClient.getService(SdkApi.class)
                                    .c32(
                                            "data/" + lesson.getBookId() + "/mp4/captions/roleimg/"
                                                    + lesson.getVideoFile().replace(".mp4", "") + "/"
                                                    + rolecode + ".jpg"));
                    TextView roleName = new TextView(activity);
                    roleName.setText(rolecode);
                    roleName.setSingleLine(false);
                    roleName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    roleName.setGravity(Gravity.CENTER);
                    // The listener gets the same assetsPath and lesson, so the large image it
                    // loads on tap uses the same path as this avatar.
                    layout.setOnClickListener(new RoleTalkChoiceClickListener(this, i, rolecode, assetsPath, lesson));
                    layout.addView(circleImageView);
                    layout.addView(roleName);
                    activity.roleLayout.addView(layout);
                }
            }
        }
        activity.roleContainer.addView(activity.roleLayout);
    }
}
