/*
 * Connects LevelListActivity's annotated fields and click methods to the views under source, after
 * the parent binding has bound its own. Each lookup is required, so a missing id fails with the
 * quoted field or method name in its message. The three clickable views are kept so unbind can
 * detach their listeners. Clicks go through DebouncingOnClickListener, which drops a click that
 * follows another too closely.
 */
package com.valletix.jalrorix.game;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class LevelListActivity_ViewBinding<T extends LevelListActivity> extends AbsListActivity_ViewBinding<T> {
  private View startTaskView;
  private View buyView;
  private View closeView;

  @UiThread
  public LevelListActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.taskDetailLayout = Utils.findRequiredView(source, R.id.task_details_layout, "field 'taskDetailLayout'");
    target.taskDetailTitle = Utils.findRequiredViewAsType(source, R.id.task_detail_title, "field 'taskDetailTitle'", TextView.class);
    target.taskDetailText = Utils.findRequiredViewAsType(source, R.id.task_detail_text, "field 'taskDetailText'", TextView.class);
    View view;
    // One lookup serves both the field and the click method, and the cast checks that the view is
    // a TextItemView.
    view = Utils.findRequiredView(source, R.id.task_detail_btn, "field 'startTaskBtn' and method 'startTaskInfo'");
    target.startTaskBtn = Utils.castView(view, R.id.task_detail_btn, "field 'startTaskBtn'", TextItemView.class);
    startTaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startTaskInfo();
      }
    });
    target.taskRewardText1 = Utils.findRequiredViewAsType(source, R.id.task_detail_reward_text1, "field 'taskRewardText1'", TextView.class);
    target.taskRewardText2 = Utils.findRequiredViewAsType(source, R.id.task_detail_reward_text2, "field 'taskRewardText2'", TextView.class);
    target.taskRewardText3 = Utils.findRequiredViewAsType(source, R.id.task_detail_reward_text3, "field 'taskRewardText3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'buyBtn' and method 'goToBuyPage'");
    target.buyBtn = Utils.castView(view, R.id.btn_buy, "field 'buyBtn'", TextItemView.class);
    buyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToBuyPage();
      }
    });
    // The close button has no field, only this click binding.
    view = Utils.findRequiredView(source, R.id.task_detail_btn_close, "method 'closeTaskInfo'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeTaskInfo();
      }
    });
  }

  /**
   * Clears every bound field and detaches the three listeners so the views no longer point back at
   * the activity. Run it once only, because the kept views are null afterwards.
   */
  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();
    target.taskDetailLayout = null;
    target.taskDetailTitle = null;
    target.taskDetailText = null;
    target.startTaskBtn = null;
    target.taskRewardText1 = null;
    target.taskRewardText2 = null;
    target.taskRewardText3 = null;
    target.buyBtn = null;

    startTaskView.setOnClickListener(null);
    startTaskView = null;
    buyView.setOnClickListener(null);
    buyView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
