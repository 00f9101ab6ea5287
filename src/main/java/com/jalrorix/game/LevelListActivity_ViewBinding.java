/*
 * Binds views from the LevelListActivity layout onto the activity's fields and wires two click
 * handlers, then undoes all of it in unbind. The constructor calls super first so the base list
 * bindings are in place, then looks up each view by id; the findRequired helpers fail at once if a
 * view is missing or has the wrong type. The start and close buttons are also kept in private
 * fields here, so unbind can detach their listeners after the activity's fields are cleared.
 */
package com.jalrorix.game;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LevelListActivity_ViewBinding<T extends LevelListActivity> extends AbsListActivity_ViewBinding<T> {

    @UiThread
    public LevelListActivity_ViewBinding(final T target, View source) {
        super(target, source);

        target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
        target.picker = Utils.findRequiredViewAsType(source, R.id.picker, "field 'picker'", DiscreteScrollView.class);
        target.taskDetailLayout = Utils.findRequiredView(source, R.id.task_detail_layout, "field 'taskDetailLayout'");
        target.mzTitleView = Utils.findRequiredViewAsType(source, R.id.task_detail_mz, "field 'mzTitleView'", StrokeTextView.class);
        target.mzHeadView = Utils.findRequiredViewAsType(source, R.id.task_detail_bottom_head, "field 'mzHeadView'", ImageView.class);
        target.mzHeadBdView = Utils.findRequiredViewAsType(source, R.id.task_detail_bottom_bg, "field 'mzHeadBdView'", ImageView.class);
        target.mzTextView = Utils.findRequiredViewAsType(source, R.id.task_detail_bottom_text_2, "field 'mzTextView'", TextView.class);
        target.mzTextView2 = Utils.findRequiredViewAsType(source, R.id.task_detail_bottom_text_3, "field 'mzTextView2'", TextView.class);
        target.taskDetailTitle = Utils.findRequiredViewAsType(source, R.id.task_detail_level_title, "field 'taskDetailTitle'", TextView.class);
        target.taskDetailText = Utils.findRequiredViewAsType(source, R.id.task_detail_level_text_1, "field 'taskDetailText'", TextView.class);
        View view;
        // One lookup serves both the startTaskBtn field and the startTaskInfo click handler, so
        // the error text names both.
        view = Utils.findRequiredView(source, R.id.start_task_btn, "field 'startTaskBtn' and method 'startTaskInfo'");
        target.startTaskBtn = Utils.castView(view, R.id.start_task_btn, "field 'startTaskBtn'", TextItemView.class);
        startTaskButtonView = view;
        // ButterKnife's debouncing listener drops a second click that arrives right after the
        // first, so a fast double tap runs startTaskInfo only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The anonymous listener captures target, so the button holds a reference to the
                // activity until unbind clears it.
                target.startTaskInfo();
            }
        });
        target.taskRewardText1 = Utils.findRequiredViewAsType(source, R.id.red_tip_text, "field 'taskRewardText1'", TextView.class);
        target.taskRewardText2 = Utils.findRequiredViewAsType(source, R.id.green_tip_text, "field 'taskRewardText2'", TextView.class);
        target.taskRewardText3 = Utils.findRequiredViewAsType(source, R.id.blue_tip_text, "field 'taskRewardText3'", TextView.class);
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", TextItemView.class);
        target.loginTipsView = Utils.findRequiredViewAsType(source, R.id.login_tips, "field 'loginTipsView'", TextView.class);
        // The close view is bound only for its click method and has no activity field, so
        // closeButtonView is the only reference kept to it.
        view = Utils.findRequiredView(source, R.id.task_detail_level_hide, "method 'closeTaskInfo'");
        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeTaskInfo();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local before super.unbind(), so this method still has the
        // activity to clear the fields below whatever the base call does.
        T target = this.target;

        super.unbind();

        target.bg = null;
        target.picker = null;
        target.taskDetailLayout = null;
        target.mzTitleView = null;
        target.mzHeadView = null;
        target.mzHeadBdView = null;
        target.mzTextView = null;
        target.mzTextView2 = null;
        target.taskDetailTitle = null;
        target.taskDetailText = null;
        target.startTaskBtn = null;
        target.taskRewardText1 = null;
        target.taskRewardText2 = null;
        target.taskRewardText3 = null;
        target.btnLogin = null;
        target.loginTipsView = null;

        // Removing the listeners drops the captured activity reference held by the views.
        startTaskButtonView.setOnClickListener(null);
        startTaskButtonView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }

    private View startTaskButtonView;
    private View closeButtonView;
}
