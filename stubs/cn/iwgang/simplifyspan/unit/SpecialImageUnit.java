// Stand-in for SpecialImageUnit of SimplifySpan (cn.iwgang:simplifyspan, not served by any registry).
package cn.iwgang.simplifyspan.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import cn.iwgang.simplifyspan.other.SpecialGravity;

/** A picture in the text, at the bottom, top or centre of its line. */
public class SpecialImageUnit extends BaseSpecialUnit {
    private final Context context;
    private final Bitmap bitmap;

    public SpecialImageUnit(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    /** One of {@link SpecialGravity}'s places. */
    public SpecialImageUnit setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    @Override
    public void appendTo(SpannableStringBuilder builder, TextView textView) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        int start = builder.length();
        builder.append("\uFFFC");
        builder.setSpan(new PlacedImageSpan(drawable, gravity), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static final class PlacedImageSpan extends ImageSpan {
        private final int gravity;

        PlacedImageSpan(Drawable drawable, int gravity) {
            super(drawable, ALIGN_BOTTOM);
            this.gravity = gravity;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            int height = drawable.getBounds().height();
            int drawTop;
            if (gravity == SpecialGravity.TOP) {
                drawTop = top;
            } else if (gravity == SpecialGravity.CENTER) {
                drawTop = top + (bottom - top - height) / 2;
            } else {
                drawTop = bottom - height;
            }
            canvas.save();
            canvas.translate(x, drawTop);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
