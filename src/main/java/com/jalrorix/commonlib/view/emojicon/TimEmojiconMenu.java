/*
 * Lays out the emoji keyboard vertically: a seven-column grid of every emoji from
 * EmojiconRepository filling the free height, with a "删除" text button at the end below it. Taps on
 * a cell or on the delete button go to the listener set with setEmojiconMenuListener; until one is
 * set, taps do nothing. The list is read once per menu, and the grid cell at each position shows
 * the emoji at the same index.
 */
package com.jalrorix.commonlib.view.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorix.commonlib.view.emojicon.domain.EmojiconRepository;
import com.jalrorix.commonlib.view.emojicon.domain.TimEmojicon;
import com.jalrorix.commonlib.view.emojicon.listener.EmojiconMenuListener;

import java.util.List;

/**
 * The emoji keyboard: a grid of the emoji and a delete key.
 */
public class TimEmojiconMenu extends LinearLayout {
    /**
     * Fixed at construction; the adapter and the click handler both index into it by position.
     */
    private final List<TimEmojicon> emojicons = EmojiconRepository.getEmojicons();
    private EmojiconMenuListener listener;

    public TimEmojiconMenu(Context context) {
        this(context, null);
    }

    public TimEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The cell side is 40 dp, for example 120 px at density 3. The delete button's padding is
        // derived from it too.
        final int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojicons.size();
            }

            @Override
            public Object getItem(int position) {
                return emojicons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one. Layout, scale type and image
                // are set on every call because a reused view still shows its previous emoji.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view.setImageResource(emojicons.get(position).getIcon());
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onExpressionClicked(emojicons.get(position));
                }
            }
        });
        // Height 0 with weight 1 makes the grid take the height left after the delete button.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        TextView delete = new TextView(context);
        delete.setText("删除");
        // Padding is half a cell on the sides and a quarter cell at top and bottom, for example 20
        // and 10 px at density 1.
        delete.setPadding(size / 2, size / 4, size / 2, size / 4);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteImageClicked();
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // END gravity puts the button at the end of the row, which is the right side in
        // left-to-right layouts.
        params.gravity = android.view.Gravity.END;
        addView(delete, params);
    }

    public void setEmojiconMenuListener(EmojiconMenuListener listener) {
        this.listener = listener;
    }
}
