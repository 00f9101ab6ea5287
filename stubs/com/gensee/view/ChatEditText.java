// Stand-in for ChatEditText of the Gensee live SDK (com.gensee.*, not served by any registry).
package com.gensee.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/** The chat input; its rich text is the typed text as HTML, emoji keys kept as they are. */
public class ChatEditText extends EditText {
    public ChatEditText(Context context) {
        super(context);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getRichText() {
        return TextUtils.htmlEncode(getText().toString());
    }
}
