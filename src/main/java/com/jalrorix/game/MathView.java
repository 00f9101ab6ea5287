/*
 * Shows a math expression as a horizontal row of FractionInputView children, where each bracketed
 * part such as "[1/2]" becomes an editable answer box and the rest becomes static pieces, with
 * plain fractions split out on their own. setText rebuilds the row, and inputChar and delete then
 * go to whichever child reports focus. Each child calls back through onFocusChanged, which
 * unfocuses the other editable children. Answer checks and input reading work only on the editable
 * children.
 */
package com.jalrorix.game;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MathView extends LinearLayout implements FractionInputView.FocusCallback {

    /**
     * Matches a plain fraction in static text, such as "3/4".
     */
    private static Pattern fractionPattern = Pattern.compile("\\d+/\\d+");
    /**
     * Matches a bracketed answer such as "[1/2]" or "[0.5]"; group 1 holds the content without the
     * brackets.
     */
    private static Pattern bracketPattern = Pattern.compile("\\[([\\d/\\.]+)\\]");

    /**
     * Kept in the same order as the child views, which is also the search order of every loop
     * below.
     */
    private List<FractionInputView> elements = new ArrayList<>();
    private String text;

    public MathView(Context context) {
        super(context);
        init(context);
    }

    public MathView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setText(String text) {
        // Null or empty text is ignored and the current row stays as it is.
        if (TextUtils.isEmpty(text)) return;
        reset();
        this.text = text;
        buildElements();
    }

    /**
     * Goes to the first child that reports any focus; if no child is focused, the character is
     * dropped.
     */
    public void inputChar(char c) {
        FractionInputView element = getFocusElement();
        if (element != null) {
            element.inputChar(c);
        }
    }

    public void delete() {
        FractionInputView element = getFocusElement();
        if (element != null) {
            element.delete();
        }
    }

    /**
     * Calls restoreAnswer on every editable child; static children are left untouched.
     */
    public void clearActive() {
        Iterator<FractionInputView> iterator = elements.iterator();
        while (iterator.hasNext()) {
            FractionInputView icon = iterator.next();
            if (icon.isEditable()) {
                icon.restoreAnswer();
            }
        }
    }

    /**
     * True only when every editable child is correct; a row with no brackets, or one never set,
     * counts as complete.
     */
    public boolean isComplete() {
        Iterator<FractionInputView> iterator = elements.iterator();
        while (iterator.hasNext()) {
            FractionInputView icon = iterator.next();
            if (icon.isEditable() && !icon.isCorrect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first editable child is read; the input of later answer boxes is not returned, and
     * "" is returned when none exist.
     */
    public String getInputText() {
        Iterator<FractionInputView> iterator = elements.iterator();
        while (iterator.hasNext()) {
            FractionInputView icon = iterator.next();
            if (icon.isEditable()) {
                return icon.getInputText();
            }
        }
        return "";
    }

    private void reset() {
        text = null;
        elements.clear();
        removeAllViews();
    }

    /**
     * Splits the text into editable elements for bracketed answers and static segments for the rest.
     */
    private void buildElements() {
        // Example "1+[2]=3": the match "[2]" starts at 2, so "1+" becomes a segment, "2" an
        // editable child, textIndex moves to 2+3=5, and the tail "=3" becomes a final segment.
        Matcher matcher = bracketPattern.matcher(text);
        boolean firstActiveElement = false;
        int textIndex = 0;
        while (matcher.find()) {
            String group = matcher.group(0);
            String number = matcher.group(1);
            int groupIndex = matcher.start();
            if (textIndex < groupIndex) {
                addSegment(text.substring(textIndex, groupIndex));
            }
            FractionInputView element = addElement(number, true);
            // Only the first editable child gets initial focus, so typing goes there until the
            // focus moves.
            if (!firstActiveElement) {
                element.setFocusElement(0);
                firstActiveElement = true;
            }
            // The index moves past the whole bracketed match, brackets included, so they never
            // show as static text.
            textIndex = groupIndex + group.length();
        }
        if (textIndex < text.length()) {
            addSegment(text.substring(textIndex));
        }
    }

    /**
     * Recursively splits the text at each fraction. For "2+1/3=" it adds "2+", then "1/3", then
     * recurses on "="; when a fraction ends the text, the recursive call gets "" and adds an empty
     * static child.
     */
    private void addSegment(String text) {
        Matcher matcher = fractionPattern.matcher(text);
        if (matcher.find()) {
            String group = matcher.group(0);
            int groupIndex = text.indexOf(group);
            if (groupIndex > 0) {
                addElement(text.substring(0, groupIndex), false);
            }
            addElement(group, false);
            addSegment(text.substring(groupIndex + group.length()));
        } else {
            addElement(text, false);
        }
    }

    private FractionInputView addElement(String text, boolean editable) {
        FractionInputView fractionView = new FractionInputView(getContext());
        fractionView.setText(text, editable);
        elements.add(fractionView);
        addView(fractionView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Registers this row as the focus callback, so focus changes in any child reach
        // onFocusChanged.
        fractionView.setOnFocusCallback(this);
        return fractionView;
    }

    @Override
    public void onFocusChanged(FractionInputView focusView) {
        Iterator<FractionInputView> iterator = elements.iterator();
        while (iterator.hasNext()) {
            FractionInputView icon = iterator.next();
            if (icon.isEditable() && icon != focusView) {
                icon.unfocusAll();
            }
        }
    }

    private FractionInputView getFocusElement() {
        Iterator<FractionInputView> iterator = elements.iterator();
        while (iterator.hasNext()) {
            FractionInputView icon = iterator.next();
            if (icon.isAnyFocused()) {
                return icon;
            }
        }
        return null;
    }

}
