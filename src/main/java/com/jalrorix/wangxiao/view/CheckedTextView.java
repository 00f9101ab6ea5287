package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.jalrorix.util.SpanBuilder;
import com.jalrorix.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a hint with one fill-in slot written in brackets. Until an answer is set, the slot shows
 * spaces. Once set, the answer appears in the slot, coloured and underlined.
 */
public class CheckedTextView extends AppCompatTextView implements Checkable {
    private static Pattern BRACKET_PATTERN = Pattern.compile("\\[([^\\[\\\\\\]]*)\\]");
    private boolean checked;

    private String hintText;
    private String displayText;

    private String prefixText;
    private String suffixText;

    private boolean hasBrackets;
    private boolean leftVisible;
    private float prefixWidth;
    private float strokeWidth;

    private boolean rightVisible;
    private int normalColor = 0xFF0A46EC;
    private int checkedColor = 0xFFE94900;

    final com.github.a.a.a.b leftHighlight = new com.github.a.a.a.b();
    final com.github.a.a.a.b rightHighlight = new com.github.a.a.a.b();

    public CheckedTextView(Context context) {
        super(context);
        initPaints(context);
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * strokeWidth is kept in a field because onSizeChanged uses it again.
     */
    private void initPaints(Context context) {
        strokeWidth = AppUtils.dp2px(context, 0.8f);
        leftHighlight
                .h(strokeWidth)
                .b(strokeWidth)
                .a(0xFFE94900);

        rightHighlight
                .h(AppUtils.dp2px(context, 8f))
                .a(0x80FFC84B);
    }

    public void setLeftVisible(boolean leftVisible) {
        this.leftVisible = leftVisible;
        invalidate();
    }

    public void setRightVisible(boolean rightVisible) {
        this.rightVisible = rightVisible;
        invalidate();
    }

    /**
     * Only the first bracket pair is split out. A null hintText throws from the matcher.
     */
    public void setHintText(String hintText) {
        this.hintText = hintText;
        prefixText = "";
        suffixText = "";
        prefixWidth = 0;
        Matcher matcher = BRACKET_PATTERN.matcher(hintText);
        if (matcher.find()) {
            hasBrackets = true;
            int start = matcher.start();
            int end = matcher.end();
            prefixText = hintText.substring(0, start);
            if (end < hintText.length()) {
                suffixText = hintText.substring(end);
            }
        } else {
            hasBrackets = false;
        }
        if (!TextUtils.isEmpty(prefixText)) {
            // Measured once, with the text size the paint has at this moment.
            prefixWidth = getPaint().measureText(prefixText);
        }
        // If an answer is already shown, it stays; only the stored hint parts change.
        if (TextUtils.isEmpty(displayText)) {
            showHintPlaceholder();
        }
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
        if (TextUtils.isEmpty(displayText)) {
            showHintPlaceholder();
        } else {
            showDisplayText();
        }
    }

    private void showHintPlaceholder() {
        if (hasBrackets) {
            // Ten spaces stand in for the empty slot. The same string is inserted by setText
            // below, so the measured width matches what is drawn.
            float holderWidth = getPaint().measureText("          ");
            leftHighlight.c(getPaddingLeft() + prefixWidth).a(holderWidth);
            rightHighlight.c(getPaddingLeft() + prefixWidth).a(holderWidth);
        }
        setTextColor(normalColor);
        setText(hasBrackets ? prefixText + "          " + suffixText : hintText);
    }

    private void showDisplayText() {
        // With a slot, the highlights start after the left padding plus the prefix and are as wide
        // as the answer.
        if (hasBrackets) {
            float textWidth = getPaint().measureText(displayText);
            leftHighlight.c(getPaddingLeft() + prefixWidth).a(textWidth);
            rightHighlight.c(getPaddingLeft() + prefixWidth).a(textWidth);
        }
        if (hasBrackets) {
            SpanBuilder spanBuilder = new SpanBuilder();
            spanBuilder.append(prefixText, new ForegroundColorSpan(normalColor));
            spanBuilder.append(displayText, new ForegroundColorSpan(checkedColor), new UnderlineSpan());
            spanBuilder.append(suffixText, new ForegroundColorSpan(normalColor));
            setText(spanBuilder);
        } else {
            setTextColor(checkedColor);
            setText(displayText);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        leftHighlight.g((float) h);
        rightHighlight.b((float) h).g(h - strokeWidth);
        // Without brackets, both highlights span the whole width. With brackets, they keep the
        // offsets set when the text was shown.
        if (!hasBrackets) {
            leftHighlight.c(0f).a((float) w);
            rightHighlight.c(0f).a((float) w);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Highlights are drawn only while there is no slot or the slot is empty. They are drawn
        // before super so the text paints over them.
        if (!hasBrackets || TextUtils.isEmpty(displayText)) {
            if (this.rightVisible && isChecked()) {
                rightHighlight.b(canvas);
            }
            if (this.leftVisible) {
                leftHighlight.b(canvas);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Redraws so that onDraw reads the new flag.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
