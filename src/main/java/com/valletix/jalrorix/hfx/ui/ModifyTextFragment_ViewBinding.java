/*
 * Wires four views from a source view hierarchy into fields of a ModifyTextFragment, then clears
 * them on unbind. The constructor looks up each view by id and type, and unbind nulls the same
 * fields. A binding can be unbound only once, because a second call finds target null and throws.
 */
package com.valletix.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class ModifyTextFragment_ViewBinding<T extends ModifyTextFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ModifyTextFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class;
    // the string names the field in that message.
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit, "field 'editText'", EditText.class);
    target.tipsTextView = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tipsTextView'", TextView.class);
    target.sampleTextView = Utils.findRequiredViewAsType(source, R.id.sample_text, "field 'sampleTextView'", TextView.class);
    target.sampleView = Utils.findRequiredViewAsType(source, R.id.sample, "field 'sampleView'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editText = null;
    target.tipsTextView = null;
    target.sampleTextView = null;
    target.sampleView = null;

    this.target = null;
  }
}
