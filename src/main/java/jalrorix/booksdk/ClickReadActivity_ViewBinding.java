/*
 * Connects a ClickReadActivity to its layout. The constructor looks up each required view by id,
 * stores it in the activity's fields and, for clickable views, attaches click listeners that
 * forward to activity methods. Each clickable view is also kept in a private field so that unbind
 * can detach its listener. unbind clears the activity's fields, the listeners and the target in
 * turn, and may run only once per binding; a second call throws.
 */
package jalrorix.booksdk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrorix.commonlib.view.HackyViewPager;

import jalrorix.booksdk.view.ArcMenu;

/**
 * The type parameter lets subclasses of ClickReadActivity be bound with the same set of fields.
 */
public class ClickReadActivity_ViewBinding<T extends ClickReadActivity> implements Unbinder {
  /**
   * Becomes null once unbind has run, and that null is what marks the binding as cleared.
   */
  protected T target;

  /**
   * Held only so that unbind can remove the listener attached to it; the private view fields below
   * follow the same pattern.
   */
  private View playPauseView;

  private View repeatOptionView;

  private View stopReadView;

  private View simpleBackView;

  private View settingView;

  private View backView;

  private View catalogView;

  private View continueReadView;

  private View repeatReadView;

  private View followReadView;

  @UiThread
  public ClickReadActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", HackyViewPager.class);
    target.catalogLayout = Utils.findRequiredView(source, R.id.catalog_layout, "field 'catalogLayout'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // A view that is both a field and a click target is found once, cast for the field, remembered
    // for unbinding, and then given its listener.
    view = Utils.findRequiredView(source, R.id.iv_play_pause, "field 'mPlayPauseView' and method 'playPausePress'");
    target.mPlayPauseView = Utils.castView(view, R.id.iv_play_pause, "field 'mPlayPauseView'", ImageView.class);
    playPauseView = view;
    // DebouncingOnClickListener drops a click that arrives before the main thread has run the
    // re-enable step posted by the previous click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playPausePress();
      }
    });
    view = Utils.findRequiredView(source, R.id.read_mode, "field 'mRepeatSingleView' and method 'repeatSinglePress'");
    target.mRepeatSingleView = Utils.castView(view, R.id.read_mode, "field 'mRepeatSingleView'", TextView.class);
    repeatOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.repeatSinglePress();
      }
    });
    target.translateView = Utils.findRequiredViewAsType(source, R.id.translate, "field 'translateView'", TextView.class);
    target.infoView = Utils.findRequiredViewAsType(source, R.id.info, "field 'infoView'", TextView.class);
    target.pageNumberView = Utils.findRequiredViewAsType(source, R.id.tv_page_number, "field 'pageNumberView'", TextView.class);
    target.thumbnailListView = Utils.findRequiredViewAsType(source, R.id.thumbnail_list, "field 'thumbnailListView'", RecyclerView.class);
    target.arcMenu = Utils.findRequiredViewAsType(source, R.id.arc_menu, "field 'arcMenu'", ArcMenu.class);
    // stopBtn is kept as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.stop_play, "field 'stopBtn' and method 'resetNormal'");
    target.stopBtn = view;
    stopReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetNormal();
      }
    });
    view = Utils.findRequiredView(source, R.id.simple_back, "field 'simpleBack' and method 'backPress'");
    target.simpleBack = view;
    simpleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPress();
      }
    });
    target.header = Utils.findRequiredView(source, R.id.header_layout, "field 'header'");
    // Views bound only for a method have no activity field, so the private field is their only
    // reference here.
    view = Utils.findRequiredView(source, R.id.header_more, "method 'showMoreSetting'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showMoreSetting();
      }
    });
    // Both this view and simple_back call backPress.
    view = Utils.findRequiredView(source, R.id.back, "method 'backPress'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPress();
      }
    });
    view = Utils.findRequiredView(source, R.id.catalog, "method 'openCatalog'");
    catalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openCatalog();
      }
    });
    view = Utils.findRequiredView(source, R.id.single_read, "method 'continueRead'");
    continueReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.continueRead();
      }
    });
    view = Utils.findRequiredView(source, R.id.repeat_row, "method 'repeatRead'");
    repeatReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.repeatRead();
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_read, "method 'followRead'");
    followReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.followRead();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise reach the view fields that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields means the activity no longer holds these views after unbinding.
    target.mViewPager = null;
    target.catalogLayout = null;
    target.mRecyclerView = null;
    target.progressBar = null;
    target.mPlayPauseView = null;
    target.mRepeatSingleView = null;
    target.translateView = null;
    target.infoView = null;
    target.pageNumberView = null;
    target.thumbnailListView = null;
    target.arcMenu = null;
    target.stopBtn = null;
    target.simpleBack = null;
    target.header = null;

    // Detaching each listener stops later clicks on a still-attached view from calling into the
    // target.
    playPauseView.setOnClickListener(null);
    playPauseView = null;
    repeatOptionView.setOnClickListener(null);
    repeatOptionView = null;
    stopReadView.setOnClickListener(null);
    stopReadView = null;
    simpleBackView.setOnClickListener(null);
    simpleBackView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    backView.setOnClickListener(null);
    backView = null;
    catalogView.setOnClickListener(null);
    catalogView = null;
    continueReadView.setOnClickListener(null);
    continueReadView = null;
    repeatReadView.setOnClickListener(null);
    repeatReadView = null;
    followReadView.setOnClickListener(null);
    followReadView = null;

    // Cleared last, because this is the field the null check at the top tests.
    this.target = null;
  }
}
