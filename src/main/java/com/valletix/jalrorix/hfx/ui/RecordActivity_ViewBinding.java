/*
 * Looks up the record screen's views by resource id in a given view tree and stores them into
 * fields of the target RecordActivity. It also wires nine views to the activity's paging,
 * recording, playback, delete and submit methods through debounced click listeners. The
 * constructor does all lookups and wiring at once, and it fails at once if a required view is
 * missing or has the wrong type. unbind reverses that work: it nulls the target's view fields,
 * detaches every listener it set and then drops the target, so it can run only once per binding.
 */
package com.valletix.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.hfx.view.PageImageView;
import com.valletix.jalrorix.hfx.view.RoundProgressBar;
import com.valletix.jalrorix.hfx.view.SectionProgressBar;

public class RecordActivity_ViewBinding<T extends RecordActivity> implements Unbinder {
  /**
   * The activity whose fields receive views and whose methods handle clicks. unbind sets it to
   * null and uses that null to reject a second call.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the listener set on this view. Each anonymous listener holds
   * the final target, so a listener left attached keeps the activity reachable from the view.
   */
  private View imageClickView;

  private View pagePrevClickView;

  private View pageNextClickView;

  private View recordBtnClickView;

  private View listenBtnClickView;

  private View deleteBtnClickView;

  private View submitBtnClickView;

  private View recordingStopView;

  private View listeningStopView;

  /**
   * Must run on the main thread, because lookups and listener changes touch the view hierarchy. A
   * missing id in source makes findRequiredView throw IllegalStateException, naming the field or
   * method from its description string. A view of the wrong class makes castView throw. Either way
   * a layout mismatch shows up here, not later as a null field.
   */
  @UiThread
  public RecordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that both fills a field and takes a listener, so the one found instance
    // goes into the target field and into the matching click-view field.
    View view;
    view = Utils.findRequiredView(source, R.id.image, "field 'imageView' and method 'toggleIdle'");
    // castView checks that the view is a PageImageView before assigning it, while the untyped view
    // is still kept for removing the listener.
    target.imageView = Utils.castView(view, R.id.image, "field 'imageView'", PageImageView.class);
    imageClickView = view;
    // Debounced listener: after one click runs, further clicks on any debounced listener are
    // ignored until the main thread re-enables them on its next pass, so a fast double tap calls
    // toggleIdle once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleIdle();
      }
    });
    // Stored as a plain View with no type check and no listener; unbind only nulls it.
    target.pageLayout = Utils.findRequiredView(source, R.id.page_layout, "field 'pageLayout'");
    view = Utils.findRequiredView(source, R.id.page_prev, "field 'pagePrev' and method 'pagePrev'");
    target.pagePrev = view;
    pagePrevClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pagePrev();
      }
    });
    view = Utils.findRequiredView(source, R.id.page_next, "field 'pageNext' and method 'pageNext'");
    target.pageNext = view;
    pageNextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pageNext();
      }
    });
    // findRequiredViewAsType does the lookup and the type check in one call, for views that get no
    // listener.
    target.countdownText = Utils.findRequiredViewAsType(source, R.id.countdown_text, "field 'countdownText'", TextView.class);
    target.recordingLayout = Utils.findRequiredView(source, R.id.recording_layout, "field 'recordingLayout'");
    target.recordingVolume = Utils.findRequiredViewAsType(source, R.id.recording_volume, "field 'recordingVolume'", ImageView.class);
    target.recordingTime = Utils.findRequiredViewAsType(source, R.id.recording_time, "field 'recordingTime'", TextView.class);
    target.listeningLayout = Utils.findRequiredView(source, R.id.listening_layout, "field 'listeningLayout'");
    target.listeningProgress = Utils.findRequiredViewAsType(source, R.id.listening_progress, "field 'listeningProgress'", RoundProgressBar.class);
    target.controlBar = Utils.findRequiredView(source, R.id.control_bar, "field 'controlBar'");
    target.pageProgress = Utils.findRequiredViewAsType(source, R.id.section_progress, "field 'pageProgress'", SectionProgressBar.class);
    target.controlLayout = Utils.findRequiredView(source, R.id.control_layout, "field 'controlLayout'");
    target.recordProgress = Utils.findRequiredViewAsType(source, R.id.round_progress, "field 'recordProgress'", RoundProgressBar.class);
    target.recordProgressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'recordProgressText'", TextView.class);
    // The record, listen, delete and submit buttons follow one pattern: a TextView field plus a
    // no-argument action on the target.
    view = Utils.findRequiredView(source, R.id.record_btn, "field 'recordBtn' and method 'recordCurrentPage'");
    target.recordBtn = Utils.castView(view, R.id.record_btn, "field 'recordBtn'", TextView.class);
    recordBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recordCurrentPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.listen_btn, "field 'listenBtn' and method 'listenCurrentPage'");
    target.listenBtn = Utils.castView(view, R.id.listen_btn, "field 'listenBtn'", TextView.class);
    listenBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.listenCurrentPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'deleteCurrentPage'");
    target.deleteBtn = Utils.castView(view, R.id.delete_btn, "field 'deleteBtn'", TextView.class);
    deleteBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteCurrentPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'submit'");
    target.submitBtn = Utils.castView(view, R.id.submit_btn, "field 'submitBtn'", TextView.class);
    submitBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
    // The stop controls get only a listener, so no target field is set and the description names
    // just the method.
    view = Utils.findRequiredView(source, R.id.recording_stop, "method 'stopRecording'");
    recordingStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopRecording();
      }
    });
    view = Utils.findRequiredView(source, R.id.listening_stop, "method 'stopListening'");
    listeningStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopListening();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy, so the null check and the field clearing both use the same reference.
    T target = this.target;
    // A second call fails here, because this.target is set to null only at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Releases the activity's references to the views. The fields stay null afterwards, so later
    // code in the activity that reads them sees null.
    target.imageView = null;
    target.pageLayout = null;
    target.pagePrev = null;
    target.pageNext = null;
    target.countdownText = null;
    target.recordingLayout = null;
    target.recordingVolume = null;
    target.recordingTime = null;
    target.listeningLayout = null;
    target.listeningProgress = null;
    target.controlBar = null;
    target.pageProgress = null;
    target.controlLayout = null;
    target.recordProgress = null;
    target.recordProgressText = null;
    target.recordBtn = null;
    target.listenBtn = null;
    target.deleteBtn = null;
    target.submitBtn = null;

    // Removing each listener cuts the link from the view back to the activity before the
    // click-view field is dropped.
    imageClickView.setOnClickListener(null);
    imageClickView = null;
    pagePrevClickView.setOnClickListener(null);
    pagePrevClickView = null;
    pageNextClickView.setOnClickListener(null);
    pageNextClickView = null;
    recordBtnClickView.setOnClickListener(null);
    recordBtnClickView = null;
    listenBtnClickView.setOnClickListener(null);
    listenBtnClickView = null;
    deleteBtnClickView.setOnClickListener(null);
    deleteBtnClickView = null;
    submitBtnClickView.setOnClickListener(null);
    submitBtnClickView = null;
    recordingStopView.setOnClickListener(null);
    recordingStopView = null;
    listeningStopView.setOnClickListener(null);
    listeningStopView = null;

    // Cleared last, so the check at the top catches a repeated unbind.
    this.target = null;
  }
}
