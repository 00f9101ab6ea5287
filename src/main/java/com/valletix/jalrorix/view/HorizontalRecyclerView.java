/*
 * Each down event remembers the row under the finger. A horizontal move past the touch slop, on an
 * editable row that has a menu, starts interception. onTouchEvent then drags that row's content
 * between 0 and minus the menu width, and on release snaps it open or closed at the halfway point.
 * Taps that never pass the slop go to handleTap, which chooses between delete, close and item
 * click according to openRow. Starting a swipe on another row snaps the open one shut, so at most
 * one row is open.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list whose rows open sideways: a row is a ViewGroup whose first child is the content and whose last child is
 * the delete button lying under the content's right end. Swiping a row left shifts its content by the button's
 * width (swipeState {@link #STATE_OPEN}); a tap on the open button reports onDeleteClick, a tap on a closed row
 * onItemClick, and any other tap closes the open row. Rows do not open while the list is not editable.
 */
public class HorizontalRecyclerView extends RecyclerView {

    /**
     * Both callbacks default to doing nothing, so a listener overrides only what it needs.
     */
    public interface OnItemActionListener {
        default void onItemClick(int position) {
        }

        default void onDeleteClick(int position) {
        }
    }

    public static final int STATE_CLOSED = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_OPEN = 3;

    /**
     * Written by the gesture code and the close methods; assigning it from outside moves no row.
     */
    public int swipeState = STATE_CLOSED;
    private OnItemActionListener listener;
    private boolean editable = true;
    private final int touchSlop;
    private float downX, downY;
    /**
     * Null when the down event lands between rows or below the last one.
     */
    private View touchedRow;
    private View openRow;
    private boolean swiping;

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Turning editing off also shuts any open row at once, so no delete button stays visible.
        if (!editable) snapClose();
    }

    private static View content(View row) {
        // A row with fewer than two children is its own content, but menuWidth gives 0 for it, so
        // it never starts a swipe.
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 ? ((ViewGroup) row).getChildAt(0) : row;
    }

    private static int menuWidth(View row) {
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) return 0;
        ViewGroup group = (ViewGroup) row;
        // Read from the laid-out view, so a menu that has not been laid out yet gives 0.
        return group.getChildAt(group.getChildCount() - 1).getWidth();
    }

    /** Closes the open row at once. */
    public void snapClose() {
        if (openRow != null) content(openRow).setTranslationX(0);
        openRow = null;
        swipeState = STATE_CLOSED;
    }

    /** Closes the open row with a short slide. */
    public void animateClose() {
        if (openRow == null) {
            swipeState = STATE_CLOSED;
            return;
        }
        swipeState = STATE_SETTLING;
        content(openRow).animate().translationX(0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                swipeState = STATE_CLOSED;
            }
        }).start();
        // Cleared before the slide ends, so a tap during the animation is handled as a tap on a
        // closed list.
        openRow = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            touchedRow = findChildViewUnder(e.getX(), e.getY());
            swiping = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && editable && touchedRow != null
                && menuWidth(touchedRow) > 0) {
            float dx = e.getX() - downX;
            // The horizontal distance must exceed both the slop and the vertical distance, so
            // mostly vertical drags still scroll. With a slop of 8, dx 12 and dy 5 start a swipe,
            // but dx 12 and dy 20 do not.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                if (openRow != null && openRow != touchedRow) snapClose();
                swiping = true;
                swipeState = STATE_DRAGGING;
                return true;
            }
        }
        // Once swiping starts, every later event of the gesture is intercepted, so the children
        // get none of them.
        return swiping || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!swiping) {
            // A tap counts only if the up event lands within the slop of the down event on both
            // axes.
            if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(e.getX() - downX) < touchSlop
                    && Math.abs(e.getY() - downY) < touchSlop) {
                handleTap(e);
            }
            // Returning true on down keeps the rest of the gesture coming here even when the
            // superclass does not consume it.
            return super.onTouchEvent(e) || e.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        View content = content(touchedRow);
        int width = menuWidth(touchedRow);
        // Dragging an open row starts from its open offset. With a menu width of 120, dragging an
        // open row right by 50 gives -70, clamped to -120..0.
        float base = touchedRow == openRow ? -width : 0;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(Math.max(-width, Math.min(0, base + e.getX() - downX)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Cancel is handled like up. With a menu width of 120, a release at -70 opens the
                // row and one at -50 closes it.
                if (content.getTranslationX() < -width / 2f) {
                    content.setTranslationX(-width);
                    openRow = touchedRow;
                    swipeState = STATE_OPEN;
                } else {
                    content.setTranslationX(0);
                    openRow = null;
                    swipeState = STATE_CLOSED;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void handleTap(MotionEvent e) {
        View row = findChildViewUnder(e.getX(), e.getY());
        if (openRow != null) {
            // The hit test uses the row's right edge minus the menu width, which is where the
            // button sits while the row is open.
            if (row == openRow && e.getX() >= row.getRight() - menuWidth(row)) {
                // The position is read before snapClose, so it refers to the row that was tapped.
                int position = getChildAdapterPosition(row);
                snapClose();
                if (listener != null && position != NO_POSITION) listener.onDeleteClick(position);
            } else {
                // Any other tap while a row is open only closes it and reports no click.
                animateClose();
            }
            return;
        }
        if (row != null && listener != null) {
            int position = getChildAdapterPosition(row);
            if (position != NO_POSITION) listener.onItemClick(position);
        }
    }
}
