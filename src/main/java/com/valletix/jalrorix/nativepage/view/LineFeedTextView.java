/*
 * A TextView that draws its own text, wrapping at any character instead of at word boundaries. The
 * constructor copies the text colour and size into the view's paint and works out the line height
 * from font metrics. onDraw wraps the current text to the padded width and, for CENTER_VERTICAL
 * with LEFT gravity, centres the block vertically. It then draws one line per lineHeight step. The
 * wrapped lines live in one shared list that each draw pass rebuilds.
 */
package com.valletix.jalrorix.nativepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import java.util.ArrayList;

public class LineFeedTextView extends AppCompatTextView {
    private Paint paint = null;
    private Paint.FontMetrics fontMetrics;
    private float lineHeight;
    /**
     * wrapText clears and refills this same list on every call, so a returned list holds only
     * until the next call.
     */
    private ArrayList<String> lines = new ArrayList<>(0);

    public LineFeedTextView(Context context) {
        this(context, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public LineFeedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
        // The view's own paint is used, so the colour and size set here apply to everything this
        // view draws with it.
        paint = this.getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.setTextSize(this.getTextSize());
        initFontMetrics();
    }

    public int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 1dp at density 2.75 gives
        // 3.25, which becomes 3.
        return (int) (dp * scale + 0.5f);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initFontMetrics() {
        fontMetrics = paint.getFontMetrics();
        // The leading is the lineSpacingExtra attribute when it is positive, otherwise 1dp.
        // Because ascent is negative, lineHeight adds the glyph height and the leading: ascent
        // -30, descent 8 and leading 3 give 41.
        if (this.getLineSpacingExtra() > 0){
            fontMetrics.leading = this.getLineSpacingExtra();
        } else {
            fontMetrics.leading = dpToPx(1.0f);
        }
        lineHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getPaddingLeft();
        // The first baseline sits at -top, so the tallest glyph's top lines up with the top
        // padding.
        float y = -fontMetrics.top +  getPaddingTop();

        ArrayList<String> strings = wrapText(getText().toString(), getWidth() - getPaddingLeft() - getPaddingRight());
        int gravity = getGravity();
        // centre the block of lines vertically when it is shorter than the view
        if (gravity == Gravity.CENTER_VERTICAL + Gravity.LEFT) {
            // Each line counts as bottom - top, with leading only between lines: 3 lines with
            // bottom - top 40 and leading 3 give 120 + 6 = 126.
            int totalHei = (int) ((fontMetrics.bottom - fontMetrics.top) * strings.size() + fontMetrics.leading * (strings.size() - 1));
            if (totalHei < getHeight() - getPaddingTop() - getPaddingBottom()) {
                // The halving is integer division, so an odd gap drops its half pixel.
                y += (getHeight() - getPaddingTop() - getPaddingBottom() - totalHei) / 2;
            }
        }
        for (String string : strings) {
            canvas.drawText(string, x, y, paint);
            y += lineHeight;
        }
    }

    /**
     * Splits the text into lines that fit the given width, breaking at any character; a
     * character wider than the width takes a line of its own.
     */
    private ArrayList<String> wrapText(String text, int width) {
        lines.clear();

        int length = text.length();
        float measureWidth = paint.measureText(text);
        // Text that fits whole, empty text included, comes back as a single line without the
        // character-by-character scan.
        if (measureWidth <= width) {
            lines.add(text);
            return lines;
        }
        int start = 0;
        int end = 1;
        while (start < length) {
            // Once the window start..end is too wide and holds more than one character, the last
            // character is left for the next line. With four 10px characters and width 25, "ab" is
            // emitted and start moves to index 2.
            if (paint.measureText(text, start, end) > width && end - start > 1) {
                lines.add(text.substring(start, end - 1));
                start = end - 1;
            } else {
                // end stops at length, and only the check below ends the loop from there.
                if (end < length) {
                    end += 1;
                }
            }
            // The last piece is added once it fits or is a single character. Continuing the
            // example, "cd" measures 20 ≤ 25, so it is added and the loop ends.
            if (end == length && (paint.measureText(text, start, end) <= width || end - start == 1)) {
                lines.add(text.substring(start, end));
                break;
            }
        }
        return lines;
    }
}
