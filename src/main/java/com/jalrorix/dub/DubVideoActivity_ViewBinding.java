/*
 * Binds five views inside the given source view to fields of a DubVideoActivity target when
 * constructed, looking each one up by resource ID, and clears those fields in unbind. Construct it
 * once per inflated layout and call unbind at most once.
 */
package com.jalrorix.dub;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrorix.hfx.R;

public class DubVideoActivity_ViewBinding<T extends DubVideoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DubVideoActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the ID is absent or the view has a different type.
    target.playpause = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'playpause'", ImageView.class);
    target.cardRecyclerView = Utils.findRequiredViewAsType(source, R.id.cardRecyclerView, "field 'cardRecyclerView'", RecyclerView.class);
    target.videoProgress = Utils.findRequiredViewAsType(source, R.id.videoProgress, "field 'videoProgress'", ProgressBar.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws because the last step below clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.playpause = null;
    target.cardRecyclerView = null;
    target.videoProgress = null;
    target.back = null;
    target.videoLayout = null;

    this.target = null;
  }
}
