// Stand-in for GSDocViewGx of the Gensee live SDK (com.gensee.*, not served by any registry): the SDK's
// document and whiteboard renderer is not rebuilt; this is the plain view it would draw into.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSDocViewGx extends View {
    public GSDocViewGx(Context context) {
        super(context);
    }

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
