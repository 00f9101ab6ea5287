/*
 * Shows a whole value or a fraction as a vertical stack of large white text slots and, when
 * editable, lets a keypad type into the focused slot and then grades the typed value against the
 * answer. setText splits the text on "/" into answer slots, binds each to a SlotTextView and, for
 * two slots, puts a white divider line between numerator and denominator. Focus lives in each
 * SlotTextView's own flag: clicks call setFocusElement, which moves focus and notifies the
 * FocusCallback, and inputChar and delete write to whichever slot getFocusElement finds.
 * inputChar, delete, getInputText, isCorrect and the focus methods read slots without a null
 * check, so setText must already have run with non-empty text.
 */
package com.jalrorix.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FractionInputView extends LinearLayout {
    /**
     * Allows an optional sign followed by any run of digits and dots, so "", "+", "." and "1.2.3"
     * all match; isCorrect only uses it to choose float comparison over string comparison.
     */
    private static Pattern numericPattern = Pattern.compile("^[-\\+]?[.\\d]*$"); //只包含数字和小数点
    private String text;
    /**
     * Holds one slot for a whole value, or numerator then denominator; reset sets it to null until
     * buildSlots runs again.
     */
    private AnswerSlot[] slots;
    private boolean editable;
    private float density;
    private FocusCallback focusCallback;

    public FractionInputView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Null or empty text returns early and keeps the current slots and views; otherwise the old
     * views are removed and every slot is rebuilt with the same editable mode.
     */
    public void setText(String text, boolean editable) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        reset();
        this.editable = editable;
        this.text = text;
        buildSlots();
        if (slots != null) {
            addSlotViews();
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Writes into the focused slot, or slot 0 when none is focused; the slot refuses the character
     * when it is read-only or already at maxLength, and appendChar drops a second dot.
     */
    public void inputChar(char ch) {
        int ix = getFocusElement();
        if (slots[ix].acceptsInput()) {
            slots[ix].appendChar(ch);
        }
    }

    public void delete() {
        int ix = getFocusElement();
        if (slots[ix].hasInput()) {
            slots[ix].deleteChar();
        }
    }

    /**
     * Input starts as null, so an untouched part is joined as "null", e.g. "null/4" when only the
     * denominator was typed.
     */
    public String getInputText() {
        String inputText;
        if (slots.length == 1) {
            inputText = slots[0].input;
        } else {
            inputText = slots[0].input + "/" + slots[1].input;
        }
        return inputText;
    }

    /**
     * Copies each answer into the input so refresh shows the correct value and a later isCorrect
     * or getInputText sees it as if typed.
     */
    public void restoreAnswer() {
        for (AnswerSlot slot : slots) {
            slot.input = slot.answer;
            slot.refresh();
        }
    }

    public static boolean isNumeric(String str) {
        Matcher isNum = numericPattern.matcher(str);
        return isNum.matches();
    }

    /**
     * A single value that matches the numeric pattern is compared as a float, so "2.50" matches
     * "2.5". Any other value must match exactly. A fraction is checked by cross-multiplication, so
     * 2/4 matches 1/2 because 1*4 == 2*2. Input is compared as a float, a zero input denominator
     * is wrong, and the answer parts must parse as int.
     */
    public boolean isCorrect() {
        if (slots.length == 1) {
            // Empty input, or input that starts or ends with a dot, is wrong before any parsing is
            // tried.
            if (!isValidNumber(slots[0].input)) {
                return false;
            }
            if(isNumeric(slots[0].answer)) {
                Float inputNum =  Float.valueOf(slots[0].input);
                Float answerNum =  Float.valueOf(slots[0].answer);
                // Both strings become floats first, so "2.50" and "2.5" both give 2.5f and compare
                // equal.
                return answerNum.equals(inputNum);
            }
            return slots[0].answer.equals(slots[0].input);
        } else {
            if (!isValidNumber(slots[0].input) || !isValidNumber(slots[1].input)) {
                return false;
            }
            int answer0 = Integer.valueOf(slots[0].answer);
            int answer1 = Integer.valueOf(slots[1].answer);
            float input0 = Float.valueOf(slots[0].input);
            float input1 = Float.valueOf(slots[1].input);
            // Example: answer 1/2, input 2/4 gives 1*4.0 == 2*2.0, so true; input 3/0 fails on the
            // zero check before the products are compared.
            return input1 != 0 && answer0 * input1 == input0 * answer1;
        }
    }

    private boolean isValidNumber(String number) {
        return !TextUtils.isEmpty(number) && !number.startsWith(".") && !number.endsWith(".");
    }

    private void reset() {
        text = null;
        slots = null;
        removeAllViews();
    }

    /**
     * Pairs one part's answer with what the player typed and the view that shows it; a mode 1 slot
     * displays input, a mode 0 slot displays answer.
     */
    private class AnswerSlot {
        String answer;
        int mode; // 0 - regular, 1 - input
        String input;
        SlotTextView view;

        public AnswerSlot(int mode, String answer) {
            this.mode = mode;
            this.answer = answer;
        }

        /**
         * The first character is stored as is, even a dot; after that a second dot returns without
         * refreshing the view.
         */
        void appendChar(char ch) {
            if (TextUtils.isEmpty(input)) {
                input = String.valueOf(ch);
            } else {
                //只输入一个点
                if (ch == '.' && input.contains(".")) {
                    return;
                }
                input = input + ch;
            }
            refresh();
        }

        void deleteChar() {
            if (!TextUtils.isEmpty(input)) {
                input = input.substring(0, input.length() - 1);
                refresh();
            }
        }

        /**
         * Example: answer "12" lets the player type up to 5 characters.
         */
        int maxLength() {
            return answer.length() + 3; // 整数部分位数相等，小数点后面保留两位
        }

        boolean hasInput() {
            return !TextUtils.isEmpty(input);
        }

        /**
         * Read-only slots never accept input; an editable slot accepts until its input reaches
         * maxLength.
         */
        boolean acceptsInput() {
            return mode == 1 && (TextUtils.isEmpty(input) || input.length() < maxLength());
        }

        void refresh() {
            view.setText(mode == 1 ? input : answer);
        }

        /**
         * Must run before refresh, isFocused or setFocused, which all use view; an input slot
         * keeps a width of 50 dp even while its input is empty.
         */
        void bind(SlotTextView slotTextView) {
            this.view = slotTextView;
            this.view.setTextColor(Color.WHITE);
            this.view.setTextSize(30);
            this.view.setGravity(Gravity.CENTER);
            this.view.setTypeface(null, Typeface.BOLD);
            if (mode == 1) {
                this.view.setText(input);
                this.view.setMinWidthDp(50);
            } else {
                this.view.setText(answer);
            }
        }

        boolean isFocused() {
            return this.view.focused;
        }

        void setFocused(boolean b) {
            this.view.setFocused(b);
        }
    }

    /**
     * Example: "3/4" gives slots "3" and "4"; text without "/" gives one slot holding the whole
     * text.
     */
    private void buildSlots() {
        if (text.contains("/")) {
            String[] slotItems = text.split("/");
            slots = new AnswerSlot[slotItems.length];
            for (int i = 0; i < slotItems.length; i++) {
                String slotItem = slotItems[i];
                slots[i] = new AnswerSlot(editable?1:0, slotItem);
            }
        } else {
            slots = new AnswerSlot[1];
            slots[0] = new AnswerSlot(editable?1:0, text);
        }
    }

    /**
     * Views are added in order, so the vertical layout puts the numerator above the divider and
     * the denominator below; the divider is 1.5 dp tall, e.g. 3 px at density 2.
     */
    private void addSlotViews() {
        if (slots.length == 1) {
            SlotTextView answerSlot0 = new SlotTextView(getContext());
            slots[0].bind(answerSlot0);
            addView(answerSlot0, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            slots[0].view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setFocusElement(0);
                }
            });
        } else {
            SlotTextView answerSlot0 = new SlotTextView(getContext());
            slots[0].bind(answerSlot0);
            addView(answerSlot0, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            slots[0].view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setFocusElement(0);
                }
            });
            View divideLine = new View(getContext());
            divideLine.setBackgroundColor(Color.WHITE);
            addView(divideLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1.5 * density)));
            SlotTextView answerSlot1 = new SlotTextView(getContext());
            slots[1].bind(answerSlot1);
            addView(answerSlot1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            slots[1].view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setFocusElement(1);
                }
            });
        }
    }

    /**
     * Tracks focus in its own flag rather than Android view focus, and swaps between the chosen
     * and normal background drawables to show it.
     */
    private static class SlotTextView extends AppCompatTextView {

        private boolean focused;
        private float density;
        private Drawable focusedBackground;
        private Drawable normalBackground;

        public SlotTextView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            density = context.getResources().getDisplayMetrics().density;
            this.focusedBackground = ContextCompat.getDrawable(context, R.drawable.bdc_text_choice_bg);
            this.normalBackground = ContextCompat.getDrawable(context, R.drawable.bdc_text_normal_bg);
        }

        private void updateBackground() {
            setBackground(focused ? focusedBackground : normalBackground);
        }

        public void setMinWidthDp(int dp) {
            setMinWidth((int) (density * dp));
        }

        public void setFocused(boolean focused) {
            this.focused = focused;
            updateBackground();
        }
    }

    /**
     * Returns the first focused slot, or 0 when none is, so keypad input lands in slot 0 until a
     * slot is tapped.
     */
    public int getFocusElement() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isFocused()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Read-only views ignore focus changes; otherwise only the slot at index ends up focused, and
     * the callback fires even when focus did not change; an index outside the slots unfocuses all
     * of them.
     */
    public void setFocusElement(int index) {
        if (!isEditable()) return;
        for (int i = 0; i < slots.length; i++) {
            slots[i].setFocused(index == i);
        }
        if (focusCallback != null) {
            focusCallback.onFocusChanged(this);

        }
    }

    /**
     * Unlike setFocusElement, this works on read-only views too and does not notify the callback.
     */
    public void unfocusAll() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].setFocused(false);
        }
    }

    public boolean isAnyFocused() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isFocused()) {
                return true;
            }
        }
        return false;
    }

    public void setOnFocusCallback(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    /**
     * Receives the view whose focus was just set through setFocusElement.
     */
    public interface FocusCallback {
        void onFocusChanged(FractionInputView fraction);
    }
}
