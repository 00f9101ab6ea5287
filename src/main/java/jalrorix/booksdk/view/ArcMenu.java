package jalrorix.booksdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Floating menu of the click-read screen: its last child is the menu button, the other children are the menu items,
 * shown while the menu is open.
 */
public class ArcMenu extends LinearLayout {
    private boolean open;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int count = getChildCount();
        if (count > 0) {
            getChildAt(count - 1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
        applyState();
    }

    public boolean isOpen() {
        return open;
    }

    public void toggle() {
        open = !open;
        applyState();
    }

    private void applyState() {
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
    }
}
