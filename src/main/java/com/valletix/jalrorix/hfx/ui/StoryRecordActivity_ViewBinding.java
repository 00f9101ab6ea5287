/*
 * Binds the story recording screen's views into a StoryRecordActivity. These are a radio group
 * with nine buttons, two wave views, a seek bar, time and volume text, record and play controls, a
 * cut-confirmation layout and a tip. Six controls (play, reset, record, save, confirm cut and
 * cancel cut) send clicks to the activity's one onClick, passing the clicked view. The constructor
 * fails at once on a missing or mistyped view. unbind nulls the twenty-four fields, detaches the
 * six listeners and clears the target last, so it runs only once.
 */
package com.valletix.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.hfx.view.RecordWaveView;
import com.valletix.jalrorix.hfx.view.WaveView;

public class StoryRecordActivity_ViewBinding<T extends StoryRecordActivity> implements Unbinder {
  /**
   * Receives the views and handles clicks. unbind nulls it, and a later unbind detects that null.
   */
  protected T target;

  /**
   * Click views are held only so unbind can remove their listeners, each of which captures the
   * target.
   */
  private View playControllerClickView;

  private View resetClickView;

  private View recClickView;

  private View saveClickView;

  private View confirmCutClickView;

  private View cancelCatClickView;

  /**
   * Main thread only. Each required lookup throws IllegalStateException, naming the field or
   * method, when the id is absent; each typed lookup also throws when the class differs.
   */
  @UiThread
  public StoryRecordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Views without listeners are found and cast in one call each.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.recordWaveView = Utils.findRequiredViewAsType(source, R.id.record_wave_view, "field 'recordWaveView'", RecordWaveView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.volume = Utils.findRequiredViewAsType(source, R.id.volume, "field 'volume'", TextView.class);
    target.waveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'waveView'", WaveView.class);
    // The same found view fills the typed field and takes the listener.
    view = Utils.findRequiredView(source, R.id.playController, "field 'playController' and method 'onClick'");
    target.playController = Utils.castView(view, R.id.playController, "field 'playController'", ImageView.class);
    playControllerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener here passes v, the clicked view, to one onClick, so that handler serves
        // all six controls. Debouncing ignores a second click until the main thread's next pass.
        target.onClick(v);
      }
    });
    target.recordTimeTv = Utils.findRequiredViewAsType(source, R.id.recordTimeTv, "field 'recordTimeTv'", TextView.class);
    target.recImg = Utils.findRequiredViewAsType(source, R.id.recImg, "field 'recImg'", ImageView.class);
    target.recText = Utils.findRequiredViewAsType(source, R.id.recText, "field 'recText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.resetTv, "field 'resetTv' and method 'onClick'");
    target.resetTv = Utils.castView(view, R.id.resetTv, "field 'resetTv'", TextView.class);
    resetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // recBtn is the clickable control with a listener; recImg above is a separate view with no
    // listener.
    view = Utils.findRequiredView(source, R.id.recBtn, "field 'recBtn' and method 'onClick'");
    target.recBtn = Utils.castView(view, R.id.recBtn, "field 'recBtn'", ImageView.class);
    recClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveTv, "field 'saveTv' and method 'onClick'");
    target.saveTv = Utils.castView(view, R.id.saveTv, "field 'saveTv'", TextView.class);
    saveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Each of the nine radio buttons is bound by its own id and checked to be a RadioButton.
    target.radioButton0 = Utils.findRequiredViewAsType(source, R.id.radioButton0, "field 'radioButton0'", RadioButton.class);
    target.radioButton1 = Utils.findRequiredViewAsType(source, R.id.radioButton1, "field 'radioButton1'", RadioButton.class);
    target.radioButton2 = Utils.findRequiredViewAsType(source, R.id.radioButton2, "field 'radioButton2'", RadioButton.class);
    target.radioButton3 = Utils.findRequiredViewAsType(source, R.id.radioButton3, "field 'radioButton3'", RadioButton.class);
    target.radioButton4 = Utils.findRequiredViewAsType(source, R.id.radioButton4, "field 'radioButton4'", RadioButton.class);
    target.radioButton5 = Utils.findRequiredViewAsType(source, R.id.radioButton5, "field 'radioButton5'", RadioButton.class);
    target.radioButton6 = Utils.findRequiredViewAsType(source, R.id.radioButton6, "field 'radioButton6'", RadioButton.class);
    target.radioButton7 = Utils.findRequiredViewAsType(source, R.id.radioButton7, "field 'radioButton7'", RadioButton.class);
    target.radioButton8 = Utils.findRequiredViewAsType(source, R.id.radioButton8, "field 'radioButton8'", RadioButton.class);
    target.recordLayout = Utils.findRequiredViewAsType(source, R.id.recordLayout, "field 'recordLayout'", LinearLayout.class);
    target.confirmCutLayout = Utils.findRequiredViewAsType(source, R.id.confirmCutLayout, "field 'confirmCutLayout'", LinearLayout.class);
    target.tip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tip'", TextView.class);
    // Confirm and cancel cut take only a listener, so no target field is set for them.
    view = Utils.findRequiredView(source, R.id.confirmCutBtn, "method 'onClick'");
    confirmCutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelCatBtn, "method 'onClick'");
    cancelCatClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy, so the null check and the clearing use one reference.
    T target = this.target;
    // this.target is nulled only on the last line, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Releases all twenty-four view references held by the activity.
    target.radioGroup = null;
    target.recordWaveView = null;
    target.seekbar = null;
    target.volume = null;
    target.waveView = null;
    target.playController = null;
    target.recordTimeTv = null;
    target.recImg = null;
    target.recText = null;
    target.resetTv = null;
    target.recBtn = null;
    target.saveTv = null;
    target.radioButton0 = null;
    target.radioButton1 = null;
    target.radioButton2 = null;
    target.radioButton3 = null;
    target.radioButton4 = null;
    target.radioButton5 = null;
    target.radioButton6 = null;
    target.radioButton7 = null;
    target.radioButton8 = null;
    target.recordLayout = null;
    target.confirmCutLayout = null;
    target.tip = null;

    // Taking off each listener removes the view's hold on the activity.
    playControllerClickView.setOnClickListener(null);
    playControllerClickView = null;
    resetClickView.setOnClickListener(null);
    resetClickView = null;
    recClickView.setOnClickListener(null);
    recClickView = null;
    saveClickView.setOnClickListener(null);
    saveClickView = null;
    confirmCutClickView.setOnClickListener(null);
    confirmCutClickView = null;
    cancelCatClickView.setOnClickListener(null);
    cancelCatClickView = null;

    // Cleared last, so the guard holds only after a complete unbind.
    this.target = null;
  }
}
