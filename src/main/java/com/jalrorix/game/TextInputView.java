/*
 * Turns a spelling template into a row of boxes and lets a keyboard fill the blanks one character
 * at a time. setTemplate splits the template on whitespace. Each token with a digit followed by a
 * bracketed answer becomes a blank (KIND_RANDOM or KIND_MULTIPLE); any other token becomes a fixed
 * word (KIND_NORMAL), and each element gets its own BlankView. At most one element has focus,
 * shown by a highlighted background; typeChar and delete work on it and move focus forward or
 * back. Every public method except setTemplate needs a non-empty template to have been set first.
 */
package com.jalrorix.game;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拼写游戏的文字输入控件
 */

public class TextInputView extends LinearLayout {
    /**
     * Matches a digit followed by an answer in brackets, such as "1[apple]" or "2[color|colour]";
     * group 1 is the bracket content, where '|' separates alternative answers.
     */
    private static Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\d\\[([A-Za-z\\s'\\-|]+?)\\]");

    //原始模版字符串, 输入后不会变
    private String text;
    //输入模版元素, 输入后会进行更新, 例如用户的输入
    private InputElement[] elements;
    /**
     * Read once at construction; a width above 480dp selects the larger heights, fonts and minimum
     * widths.
     */
    private float density;
    private int screenWidthDp;

    public TextInputView(Context context) {
        super(context);
        initView(context);
    }

    public TextInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        density = context.getResources().getDisplayMetrics().density;
        Configuration configuration = getResources().getConfiguration();
        screenWidthDp = configuration.screenWidthDp;
    }

    /**
     * A null or empty template is ignored and the current elements remain. Otherwise the old views
     * are removed before new ones are built. random lets one-character answers become KIND_RANDOM
     * blanks.
     */
    public void setTemplate(String template, boolean random) {
        if (TextUtils.isEmpty(template)) {
            return;
        }
        clearViews();
        text = template;
        buildElements(random);
        if (elements == null) {
            return;
        }
        layoutElements();
    }

    /**
     * isFull is true while a blank still has room. If the focused blank has room it takes the key,
     * and once that leaves it with no room, focus moves to the next blank that does. If it has no
     * room, the key goes to the next blank ahead that does, which also gains focus; with none
     * ahead, the key is dropped.
     */
    public void typeChar(char key) {
        int focus = getFocusElement();
        if (elements[focus].isFull()) {
            elements[focus].appendChar(key);
            if (!elements[focus].isFull()) {
                nextEditable(focus);
            }
        } else {
            int next = nextEditable(focus);
            if (next >= 0) {
                elements[next].appendChar(key);
            }
        }
    }

    /**
     * Removes the focused blank's last character. If that blank is empty, focus moves to the
     * nearest earlier blank, which loses its last character if it has one.
     */
    public void delete() {
        int focus = getFocusElement();
        if (elements[focus].hasInput()) {
            elements[focus].deleteChar();
        } else {
            int next = previousEditable(focus);
            if (next >= 0 && elements[next].hasInput()) {
                elements[next].deleteChar();
            }
        }
    }

    /**
     * Fills every blank with its first answer and redraws it, so the row shows the expected
     * spelling; fixed words are untouched.
     */
    public void reset() {
        for (InputElement element : elements) {
            if (element.kind != InputElement.KIND_NORMAL) {
                element.input = element.answers[0];
                element.refreshText();
            }
        }
    }

    /**
     * KIND_RANDOM blanks must equal their answer exactly; KIND_MULTIPLE blanks pass when the
     * trimmed input equals any listed answer. A blank never typed into fails, and fixed words are
     * not checked.
     */
    public boolean isCorrect() {
        for (InputElement element : elements) {
            if (element.kind == InputElement.KIND_RANDOM) {
                if (!element.answers[0].equals(element.input)) {
                    return false;
                }
            } else if (element.kind == InputElement.KIND_MULTIPLE) {
                boolean correct = false;
                for (String answer : element.answers) {
                    if (element.input != null && answer.equals(element.input.trim())) {
                        correct = true;
                        break;
                    }
                }
                if (!correct) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Joins words and inputs with no separator, writing one space for a blank still null. Example:
     * "I", a blank holding "am", and "here" give "Iamhere".
     */
    public String getInputText() {
        StringBuilder buffer = new StringBuilder();
        for (InputElement element : elements) {
            if (element.kind == InputElement.KIND_NORMAL) {
                buffer.append(element.answers[0]);
            } else {
                buffer.append(element.input == null ? " " : element.input);
            }
        }
        return buffer.toString();
    }

    private void clearViews() {
        text = null;
        elements = null;
        removeAllViews();
    }

    private void buildElements(boolean random) {
        // Splitting on single whitespace characters turns two adjacent spaces into an empty token,
        // which becomes an empty fixed word.
        String[] items = text.trim().split("\\s");
        elements = new InputElement[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            Matcher matcher = PLACEHOLDER_PATTERN.matcher(item);
            if (matcher.find()) {
                String src = matcher.group(1);
                // Example: with random true, "1[a]" becomes a KIND_RANDOM blank; "1[ab]", or
                // "1[a]" with random false, becomes a KIND_MULTIPLE blank with one answer.
                if (random && src.length() <= 1) {
                    //单字符且要求随机的，不允许多个备选项
                    elements[i] = new InputElement(InputElement.KIND_RANDOM, src);
                } else if (src.contains("|")) {
                    // Example: "2[color|colour]" gives the answers "color" and "colour", and
                    // isCorrect accepts either.
                    String[] array = src.trim().split("\\|");
                    elements[i] = new InputElement(InputElement.KIND_MULTIPLE, array);
                } else {
                    elements[i] = new InputElement(InputElement.KIND_MULTIPLE, src);
                }
            } else {
                elements[i] = new InputElement(InputElement.KIND_NORMAL, item);
            }
        }
    }

    private void layoutElements() {
        // Every box has the same height, 56dp on screens wider than 480dp and 50dp otherwise,
        // converted to pixels.
        int heightDp = screenWidthDp > 480 ? 56 : 50;
        boolean focusSet = false;//是否已经给第一个可用的Element指定了焦点

        for (int i = 0; i < elements.length; i++) {
            InputElement element = elements[i];
            if (element.kind == InputElement.KIND_RANDOM) {
                BlankView view = new BlankView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (heightDp * density));
                params.gravity = Gravity.CENTER;
                // bindView must run before setFocused, which highlights the bound view.
                element.bindView(screenWidthDp, view);
                addView(view, params);
                if (!focusSet) {
                    element.setFocused(true);
                    focusSet = true;
                }
            } else if (element.kind == InputElement.KIND_MULTIPLE) {
                BlankView view = new BlankView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (heightDp * density));
                params.gravity = Gravity.CENTER;
                element.bindView(screenWidthDp, view);
                addView(view, params);
                if (!focusSet) {
                    element.setFocused(true);
                    focusSet = true;
                }
                final int index = i;
                // Only KIND_MULTIPLE blanks take focus from a tap; KIND_RANDOM blanks get it at
                // layout or through typing and deleting.
                element.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFocusElement(index);
                    }
                });
            } else {
                BlankView view = new BlankView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (heightDp * density));
                params.gravity = Gravity.CENTER;
                element.bindView(screenWidthDp, view);
                addView(view, params);
            }
        }
    }

    /**
     * Returns the first element after currentIndex that still has room, and moves focus to it, or
     * -1 if there is none. Fixed words never qualify, since their isFull is false.
     */
    private int nextEditable(int currentIndex) {
        if (currentIndex == elements.length - 1) {
            return -1;
        } else {
            int nextIndex = -1;
            for (int i = currentIndex + 1; i < elements.length; i++) {
                if (elements[i].isFull()) {
                    nextIndex = i;
                    break;
                }
            }
            if (nextIndex != -1) {
                setFocusElement(nextIndex);
                return nextIndex;
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns the nearest earlier blank of either kind and moves focus to it, whether or not it
     * holds input, or -1 if no blank comes before currentIndex.
     */
    private int previousEditable(int currentIndex) {
        if (currentIndex == 0) {
            return -1;
        } else {
            int previousIndex = -1;
            for (int i = currentIndex - 1; i >= 0; i--) {
                if (elements[i].kind != InputElement.KIND_NORMAL) {
                    previousIndex = i;
                    break;
                }
            }
            if (previousIndex != -1) {
                setFocusElement(previousIndex);
                return previousIndex;
            } else {
                return -1;
            }
        }
    }

    /**
     * Falls back to 0 when no element has focus, as with a template of fixed words only.
     */
    private int getFocusElement() {
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].focused) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Sets focus on one index and clears it everywhere else, so at most one box is highlighted.
     */
    private void setFocusElement(int focus) {
        for (int i = 0; i < elements.length; i++) {
            elements[i].setFocused(focus == i);
        }
    }

    /**
     * Box for one element: draws an optional underline and shows a rounded, translucent background
     * only while highlighted.
     */
    private static class BlankView extends AppCompatTextView {
        private float density;
        private LayerDrawable backgroundLayer;

        private boolean underlined;
        private boolean selected;
        private Paint linePaint;

        public BlankView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            density = context.getResources().getDisplayMetrics().density;
            // Corners are 6dp; the layer is inset 6dp at top and bottom, so the highlight is
            // shorter than the padded box.
            float roundPx = 6 * density;
            float[] roundArray = {roundPx, roundPx, roundPx, roundPx, roundPx, roundPx, roundPx, roundPx};
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(roundArray, null, null));
            shapeDrawable.getPaint().setColor(0x72FFFFFF);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            linePaint = new Paint();
            linePaint.setColor(Color.WHITE);
            linePaint.setStrokeWidth(3 * density);
            int padding = (int) (10 * density);
            int inset = (int) (6 * density);
            setPadding(padding, padding, padding, padding);

            Drawable[] layers = {shapeDrawable};
            backgroundLayer = new LayerDrawable(layers);
            backgroundLayer.setLayerInset(0, 0, inset, 0, inset);
        }

        /**
         * With null the background is removed, so a box without focus is transparent.
         */
        private void updateBackground() {
            LayerDrawable layerDrawable = selected ? backgroundLayer : null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(layerDrawable);
            } else {
                //noinspection deprecation
                setBackgroundDrawable(layerDrawable);
            }
        }

        public void setMinWidthDp(int minWidth) {
            int minWidthPx = (int) (minWidth * density);
            setMinWidth(minWidthPx);
        }

        public void setUnderline(boolean underline) {
            this.underlined = underline;
            invalidate();
        }

        public void setHighlighted(boolean highlight) {
            this.selected = highlight;
            updateBackground();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (underlined) {
                // The line is inset by the full 3dp stroke width from the left, right and bottom,
                // and is drawn before the text so the text paints over it.
                float half = linePaint.getStrokeWidth();
                float width = getWidth();
                float height = getHeight();
                canvas.drawLine(half, height - half, width - half, height - half, linePaint);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * One template token: a fixed word or a blank, its accepted answers, the typed input and the
     * view that shows it.
     */
    private static class InputElement {
        private static final int KIND_NORMAL = 0;
        private static final int KIND_RANDOM = 1;
        private static final int KIND_MULTIPLE = 2;

        private int kind = KIND_NORMAL;
        private String input;
        private String[] answers;
        private boolean focused;

        private BlankView view;

        InputElement(int kind, String[] answers) {
            this.kind = kind;
            this.answers = answers;
        }

        InputElement(int kind, String answer) {
            this.kind = kind;
            this.answers = new String[1];
            this.answers[0] = answer;
        }

        /**
         * The first character replaces a null or empty input; later ones are appended. The view
         * updates at once, so bindView must have run first.
         */
        void appendChar(char key) {
            if (TextUtils.isEmpty(input)) {
                input = String.valueOf(key);
            } else {
                input += key;
            }
            refreshText();
        }

        /**
         * Precondition: input is non-empty, which callers check with hasInput.
         */
        void deleteChar() {
            input = input.substring(0, input.length() - 1);
            refreshText();
        }

        /**
         * Input limit in characters: the longest answer plus 3 for KIND_MULTIPLE, 1 for
         * KIND_RANDOM, the word length for fixed words. Example: answers "color" and "colour"
         * allow up to 9.
         */
        int measureWidth() {
            if (kind == KIND_MULTIPLE) {
                int largest = 0;
                for (String answer : answers) {
                    largest = Math.max(largest, answer.length() + 3);
                }
                return largest;
            } else if (kind == KIND_RANDOM) {
                return 1;
            } else {
                return answers[0].length();
            }
        }

        boolean hasInput() {
            return !TextUtils.isEmpty(input);
        }

        /**
         * True while the blank can take another character, meaning input is empty or shorter than
         * measureWidth; fixed words always give false. Example: a KIND_RANDOM blank holding "a"
         * gives false.
         */
        boolean isFull() {
            if (kind == KIND_MULTIPLE || kind == KIND_RANDOM) {
                return TextUtils.isEmpty(input) || input.length() < measureWidth();
            } else {
                return false;
            }
        }

        void refreshText() {
            view.setText((kind == KIND_MULTIPLE || kind == KIND_RANDOM) ? input : answers[0]);
        }

        /**
         * Styles the view for the element's kind and keeps it for later updates. Blanks get an
         * underline and a minimum width; fixed words get neither.
         */
        void bindView(int screenWidthDp, BlankView view) {
            float fontSizeSp = screenWidthDp > 480 ? 28f : 24f;
            if (kind == KIND_MULTIPLE) {
                this.view = view;
                this.view.setText(input);
                this.view.setTextColor(Color.WHITE);
                this.view.setTextSize(fontSizeSp);
                this.view.setGravity(Gravity.CENTER);
                this.view.setTypeface(null, Typeface.BOLD);
                this.view.setUnderline(true);
                // The minimum width keeps an empty blank visible: 80 or 72dp here and 40 or 30dp
                // for KIND_RANDOM, the larger on screens wider than 480dp.
                this.view.setMinWidthDp(screenWidthDp > 480 ? 80 : 72);
            } else if (kind == KIND_RANDOM) {
                this.view = view;
                this.view.setText(input);
                this.view.setTextColor(Color.WHITE);
                this.view.setTextSize(fontSizeSp);
                this.view.setGravity(Gravity.CENTER);
                this.view.setTypeface(null, Typeface.BOLD);
                this.view.setUnderline(true);
                this.view.setMinWidthDp(screenWidthDp > 480 ? 40 : 30);
            } else {
                this.view = view;
                this.view.setText(answers[0]);
                this.view.setTextColor(Color.WHITE);
                this.view.setTextSize(fontSizeSp);
                this.view.setTypeface(null, Typeface.BOLD);
                this.view.setGravity(Gravity.CENTER);
                this.view.setUnderline(false);
            }
        }

        void setFocused(boolean focus) {
            this.focused = focus;
            view.setHighlighted(focus);
        }
    }
}
