/*
 * Binds a RecordActivity's layout to its fields and click handlers. The constructor looks up each
 * view by resource id under the given root, stores it on the activity, and attaches listeners that
 * forward taps to activity methods. Views that carry a listener are also kept in this object's own
 * fields so that unbind can detach them later. The constructor must run before the activity reads
 * any bound field, and unbind may run only once afterward, since a second call throws.
 */
package com.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrorix.hfx.R.ResourceIds;
import com.jalrorix.hfx.view.PageImageView;
import com.jalrorix.hfx.view.RoundProgressBar;
import com.jalrorix.hfx.view.SectionProgressBar;

/**
 * T is bounded by RecordActivity, so any subclass can be bound, and only members reachable through
 * RecordActivity are written or called.
 */
public class RecordActivity_ViewBinding<T extends RecordActivity> implements Unbinder {
    /**
     * Holds the activity until unbind; null here marks the bindings as already cleared.
     */
    protected T target;
    /**
     * These view fields are kept only so unbind can remove their click listeners; the last two
     * have no matching field on the activity at all.
     */
    private View imageView;
    private View pagePrevView;
    private View pageNextView;
    private View recordBtnView;
    private View listenBtnView;
    private View deleteBtnView;
    private View submitBtnView;
    private View recordingStopView;
    private View listeningStopView;

    @UiThread
    public RecordActivity_ViewBinding(final T target, View source) {
        this.target = target;
        // The description string only feeds the error message thrown when the id is missing from
        // source, so a layout lacking this id fails here at construction rather than later through
        // a null field.
        View view = Utils.findRequiredView(source, ResourceIds.image, "field 'imageView' and method 'toggleIdle'");
        // castView checks the found view against PageImageView and throws with the field
        // description if the layout declares another view type.
        target.imageView = Utils.castView(view, ResourceIds.image, "field 'imageView'", PageImageView.class);
        this.imageView = view;
        // The debouncing listener drops a click that arrives before the previous debounced click
        // has been released on the main thread, so a quick double tap calls toggleIdle once. The
        // gate is shared by every debouncing listener, so a tap on another bound button in that
        // window is dropped too.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toggleIdle();
            }
        });
        // Plain View fields need no cast, so findRequiredView is enough here; typed fields below
        // use findRequiredViewAsType, which does the lookup and the type check in one call.
        target.pageLayout = Utils.findRequiredView(source, ResourceIds.page_layout, "field 'pageLayout'");
        View view1 = Utils.findRequiredView(source, ResourceIds.page_prev, "field 'pagePrev' and method 'pagePrev'");
        target.pagePrev = view1;
        this.pagePrevView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pagePrev();
            }
        });
        View view2 = Utils.findRequiredView(source, ResourceIds.page_next, "field 'pageNext' and method 'pageNext'");
        target.pageNext = view2;
        this.pageNextView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pageNext();
            }
        });
        target.countdownText = Utils.findRequiredViewAsType(source, ResourceIds.countdown_text, "field 'countdownText'", TextView.class);
        target.recordingLayout = Utils.findRequiredView(source, ResourceIds.recording_layout, "field 'recordingLayout'");
        target.recordingVolume = Utils.findRequiredViewAsType(source, ResourceIds.recording_volume, "field 'recordingVolume'", ImageView.class);
        target.recordingTime = Utils.findRequiredViewAsType(source, ResourceIds.recording_time, "field 'recordingTime'", TextView.class);
        target.listeningLayout = Utils.findRequiredView(source, ResourceIds.listening_layout, "field 'listeningLayout'");
        target.listeningProgress = Utils.findRequiredViewAsType(source, ResourceIds.listening_progress, "field 'listeningProgress'", RoundProgressBar.class);
        target.controlBar = Utils.findRequiredView(source, ResourceIds.control_bar, "field 'controlBar'");
        target.pageProgress = Utils.findRequiredViewAsType(source, ResourceIds.section_progress, "field 'pageProgress'", SectionProgressBar.class);
        target.controlLayout = Utils.findRequiredView(source, ResourceIds.control_layout, "field 'controlLayout'");
        target.recordProgress = Utils.findRequiredViewAsType(source, ResourceIds.round_progress, "field 'recordProgress'", RoundProgressBar.class);
        target.recordProgressText = Utils.findRequiredViewAsType(source, ResourceIds.progress_text, "field 'recordProgressText'", TextView.class);
        View view3 = Utils.findRequiredView(source, ResourceIds.record_btn, "field 'recordBtn' and method 'recordCurrentPage'");
        target.recordBtn = Utils.castView(view3, ResourceIds.record_btn, "field 'recordBtn'", TextView.class);
        this.recordBtnView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.recordCurrentPage();
            }
        });
        View view4 = Utils.findRequiredView(source, ResourceIds.listen_btn, "field 'listenBtn' and method 'listenCurrentPage'");
        target.listenBtn = Utils.castView(view4, ResourceIds.listen_btn, "field 'listenBtn'", TextView.class);
        this.listenBtnView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.listenCurrentPage();
            }
        });
        View view5 = Utils.findRequiredView(source, ResourceIds.delete_btn, "field 'deleteBtn' and method 'deleteCurrentPage'");
        target.deleteBtn = Utils.castView(view5, ResourceIds.delete_btn, "field 'deleteBtn'", TextView.class);
        this.deleteBtnView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteCurrentPage();
            }
        });
        View view6 = Utils.findRequiredView(source, ResourceIds.submit_btn, "field 'submitBtn' and method 'submit'");
        target.submitBtn = Utils.castView(view6, ResourceIds.submit_btn, "field 'submitBtn'", TextView.class);
        this.submitBtnView = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });
        // The stop controls only get click handlers. The activity has no field for them, so this
        // binding's field is the only reference kept.
        View view7 = Utils.findRequiredView(source, ResourceIds.recording_stop, "method 'stopRecording'");
        this.recordingStopView = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.stopRecording();
            }
        });
        View view8 = Utils.findRequiredView(source, ResourceIds.listening_stop, "method 'stopListening'");
        this.listeningStopView = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.stopListening();
            }
        });
    }

    /**
     * Subclasses that override unbind must call this version, as CallSuper marks.
     */
    @Override
    @CallSuper
    public void unbind() {
        T t = this.target;
        // Guards against a second unbind. After the first call target is null, so calling again
        // throws instead of clearing already cleared fields.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The activity's fields are nulled first so it stops holding views once unbound; any
            // later access through them sees null.
            t.imageView = null;
            t.pageLayout = null;
            t.pagePrev = null;
            t.pageNext = null;
            t.countdownText = null;
            t.recordingLayout = null;
            t.recordingVolume = null;
            t.recordingTime = null;
            t.listeningLayout = null;
            t.listeningProgress = null;
            t.controlBar = null;
            t.pageProgress = null;
            t.controlLayout = null;
            t.recordProgress = null;
            t.recordProgressText = null;
            t.recordBtn = null;
            t.listenBtn = null;
            t.deleteBtn = null;
            t.submitBtn = null;
            // Each listener is removed because the anonymous listeners capture target. A view
            // outliving this binding would otherwise keep the activity reachable and still forward
            // taps to it.
            this.imageView.setOnClickListener(null);
            this.imageView = null;
            this.pagePrevView.setOnClickListener(null);
            this.pagePrevView = null;
            this.pageNextView.setOnClickListener(null);
            this.pageNextView = null;
            this.recordBtnView.setOnClickListener(null);
            this.recordBtnView = null;
            this.listenBtnView.setOnClickListener(null);
            this.listenBtnView = null;
            this.deleteBtnView.setOnClickListener(null);
            this.deleteBtnView = null;
            this.submitBtnView.setOnClickListener(null);
            this.submitBtnView = null;
            this.recordingStopView.setOnClickListener(null);
            this.recordingStopView = null;
            this.listeningStopView.setOnClickListener(null);
            this.listeningStopView = null;
            // target is cleared last; it is the marker the check at the top reads on a later call.
            this.target = null;
        }
    }
}
