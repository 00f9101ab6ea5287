/*
 * Pages a set of emoji drawables into a pager, eighteen per page in a six-column grid. The
 * constructor copies the drawables into an ordered map, drops one entry, snapshots the remaining
 * keys into an array and works out the page count from its size. Each page gets its own grid
 * adapter covering an inclusive index range of that shared array. Tapping a cell hands the emoji's
 * key to the listener.
 */
package com.example.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.gensee.chat.gif.SpanResource;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExpressionPagerAdapter extends PagerAdapter {
    Context context;
    /**
     * Key snapshot taken after the removal in the constructor; cell i on page p reads keys[p * 18
     * + i], so it must stay in step with emojiMap.
     */
    Object[] keys;
    /**
     * LinkedHashMap keeps the order putAll inserted the entries, so the key array and page layout
     * follow that order.
     */
    Map<String, Drawable> emojiMap = new LinkedHashMap<>();
    int pageCount;
    OnExpressionClickListener listener;

    public ExpressionPagerAdapter(Context context, OnExpressionClickListener listener) {
        this.context = context;
        this.listener = listener;
        Map<String, Drawable> yamoji = SpanResource.getBrowMap(context);
        emojiMap.putAll(yamoji);
        Drawable deleteDrawable = emojiMap.get(context.getString(R.string.gensee_admin_cn));
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        // The entry under this string resource is removed before the keys are taken, so it never
        // appears as a grid cell or in the page count.
        emojiMap.remove(context.getString(R.string.gensee_admin_cn));
        keys = emojiMap.keySet().toArray();
        int size = emojiMap.size();
        // Ceiling division by the 18 cells per page: with 40 entries, 40 % 18 is 4, so pageCount
        // is 40 / 18 + 1 = 3; with 36 entries it is exactly 2.
        if (size % 18 == 0) {
            pageCount = size / 18;
        } else {
            pageCount = size / 18 + 1;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View root = LayoutInflater.from(context).inflate(R.layout.chat_gridview_expression_layout, container, false);
        GridView expressionGrid = (GridView) root.findViewById(R.id.allexpressionGrid);
        // First key index of this page; with 40 keys, page 2 starts at 36.
        int startIndex = position * 18;
        int endIndex;
        if (position == pageCount - 1) {//当前是最后一页，最后一个item即最后一个表情
            // This reduces to keys.length - 1, so the last page ends at the final key and may hold
            // fewer than 18 cells (indexes 36..39 with 40 keys).
            endIndex = keys.length - startIndex + startIndex - 1;
        } else {
            // Full page: the last index is inclusive, so page 1 covers 18..35.
            endIndex = (position + 1) * 18 - 1;
        }
        // Six columns by three rows matches the 18 keys per page.
        expressionGrid.setNumColumns(6);
        ExpressionGridAdapter adapter = new ExpressionGridAdapter(startIndex, endIndex);
        expressionGrid.setAdapter(adapter);
        // The inflated root is both added to the pager and returned as the page object, which
        // isViewFromObject matches by identity and destroyItem removes.
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Reads the outer adapter's keys array and emojiMap directly, translating grid positions into
     * offsets from startIndex.
     */
    private class ExpressionGridAdapter extends BaseAdapter {
        int startIndex;
        int endIndex;

        ExpressionGridAdapter(int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        @Override
        public int getCount() {
            // Both ends are inclusive, so 36..39 gives 4 cells.
            return endIndex - startIndex + 1;
        }

        @Override
        public Object getItem(int index) {
            return keys[startIndex + index];
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // Recycled cells are reused; the drawable and click listener are set again below on
            // every bind, so a reused view never keeps an old key.
            if (convertView == null) {
                convertView = new ImageView(parent.getContext());
            }
            ImageView expressionIV = (ImageView) convertView;
            final String key = (String) getItem(index);
            Drawable drawable = emojiMap.get(key);
            expressionIV.setImageDrawable(drawable);
            expressionIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A null listener is allowed; taps then do nothing.
                    if (listener != null) {
                        listener.onExpressionClick(key);
                    }
                }
            });
            return convertView;
        }

    }

    public interface OnExpressionClickListener {
        void onExpressionClick(String expression);
    }
}
