/*
 * Fills PhotoViewPlusActivity's annotated view fields from a source view and routes clicks on five
 * views to target.onClick. Each lookup goes through Utils.findRequired*, which throws if the id is
 * missing or the view has the wrong type. Clicks pass through DebouncingOnClickListener, which
 * drops a click that closely follows another. unbind nulls the fields and detaches the listeners,
 * and it may run only once.
 */
package com.valletix.jalrorix.common.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class PhotoViewPlusActivity_ViewBinding<T extends PhotoViewPlusActivity> implements Unbinder {
    protected T target;
    /**
     * The clicked views are kept so unbind can remove their listeners even for views the activity
     * holds no field for.
     */
    private View headImgClickView;
    private View inputLayoutClickView;
    private View moreImgClickView;
    private View actionOriginClickView;
    private View closeImgClickView;

    @UiThread
    public PhotoViewPlusActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.statusBarLayout = Utils.findRequiredViewAsType(source, R.id.status_bar_layout, "field 'statusBarLayout'", LinearLayout.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.controlLayout = Utils.findRequiredViewAsType(source, R.id.controlLayout, "field 'controlLayout'", LinearLayout.class);
        View view;
        // headImg is both a bound field and a click target, so a single lookup serves both and
        // castView checks the type.
        view = Utils.findRequiredView(source, R.id.headImg, "field 'headImg' and method 'onClick'");
        target.headImg = Utils.castView(view, R.id.headImg, "field 'headImg'", ImageView.class);
        headImgClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.inputLayout, "field 'inputLayout' and method 'onClick'");
        target.inputLayout = Utils.castView(view, R.id.inputLayout, "field 'inputLayout'", LinearLayout.class);
        inputLayoutClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.moreImg, "field 'moreImg' and method 'onClick'");
        target.moreImg = Utils.castView(view, R.id.moreImg, "field 'moreImg'", ImageView.class);
        moreImgClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // action_origin and closeImg only get click listeners; the activity has no bound fields
        // for them.
        view = Utils.findRequiredView(source, R.id.action_origin, "method 'onClick'");
        actionOriginClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.closeImg, "method 'onClick'");
        closeImgClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one clears target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.statusBarLayout = null;
        target.content = null;
        target.controlLayout = null;
        target.headImg = null;
        target.titleLayout = null;
        target.inputLayout = null;
        target.moreImg = null;

        headImgClickView.setOnClickListener(null);
        headImgClickView = null;
        inputLayoutClickView.setOnClickListener(null);
        inputLayoutClickView = null;
        moreImgClickView.setOnClickListener(null);
        moreImgClickView = null;
        actionOriginClickView.setOnClickListener(null);
        actionOriginClickView = null;
        closeImgClickView.setOnClickListener(null);
        closeImgClickView = null;

        // Clearing target marks the bindings as released for the check above.
        this.target = null;
    }
}
