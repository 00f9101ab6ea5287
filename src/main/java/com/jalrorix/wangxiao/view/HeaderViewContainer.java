package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.bean.Room;

/**
 * Grid of square avatar cells. Each cell stacks, in add order (which is draw order): an optional
 * frame, the avatar, a badge, an optional mask and an optional marquee border.
 */
public class HeaderViewContainer extends ViewGroup {
    private MarqueeBorderView[] strokeViews;
    private ImageView[] avatars;
    private ImageView[] badges;
    private ImageView[] frames;
    private View[] maskViews;
    private int horizontalSpace;
    private int verticalSpace;
    private int columns;
    private int count;
    private int itemWidth;
    private int itemHeight;
    private int avatarPadding = 0;
    private int rowCount;
    private HeaderClickCallback headerClickCallback;
    private Context context;
    private Object[] items;
    private boolean strokeAnim;
    private int frameResId;
    private boolean maskView;
    private boolean rankRightToLeft;

    /**
     * Attributes must be read before initViews, because count, columns and the flags decide which
     * view arrays get built.
     */
    public HeaderViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderViewContainer);
        horizontalSpace = (int) typedArray.getDimension(R.styleable.HeaderViewContainer_wx_h_space, 10);
        verticalSpace = (int) typedArray.getDimension(R.styleable.HeaderViewContainer_wx_v_space, 10);
        columns = typedArray.getInteger(R.styleable.HeaderViewContainer_wx_colums, 5);
        // The size defaults to the column count, i.e. one full row.
        count = typedArray.getInteger(R.styleable.HeaderViewContainer_wx_size, columns);
        rankRightToLeft = typedArray.getBoolean(R.styleable.HeaderViewContainer_wx_rank_right_to_left, false);
        strokeAnim = typedArray.getBoolean(R.styleable.HeaderViewContainer_wx_stroke_anim, false);
        maskView = typedArray.getBoolean(R.styleable.HeaderViewContainer_wx_mask_view, false);
        defaultResId = typedArray.getResourceId(R.styleable.HeaderViewContainer_wx_default_res, R.drawable.wx_fenzu_group_head_bg);
        bgResId = typedArray.getResourceId(R.styleable.HeaderViewContainer_wx_bg_res, R.drawable.wx_fenzu_header_stroke);
        typedArray.recycle();

        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is used. The height is derived from the row count, unless the width
        // is 0, in which case the spec height passes through.
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecSize > 0) {
            // Cells are square. For example, width 600, no padding, 5 columns and 10 px spacing
            // give (600 - 40) / 5 = 112.
            itemWidth = (widthSpecSize - getPaddingLeft() - getPaddingRight() - horizontalSpace * (columns - 1)) / columns;
            itemHeight = itemWidth;
            // Rows times cell height plus the gaps between rows; e.g. 2 rows of 112 with 10 px
            // spacing gives 234 plus vertical padding.
            heightSpecSize = itemHeight * rowCount + (rowCount - 1) * verticalSpace + getPaddingTop() + getPaddingBottom();
            // The avatar inset is 5/108 of the cell, rounded; 112 gives 5. The same value is used
            // as the marquee border height.
            avatarPadding = (int) ((5 * itemWidth * 1.0f / 108) + 0.5);
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (avatars != null && badges != null) {
            // Cell i sits at column i % columns and row i / columns.
            for (int i = 0; i < count; i++) {
                MarqueeBorderView strokeView = null;
                if (strokeViews != null) {
                    strokeView = strokeViews[i];
                    strokeView.setHeight(avatarPadding);
                }
                View maskView = null;
                if (maskViews != null) {
                    maskView = maskViews[i];
                }
                int l2;
                int r2;
                // Mirrors the column, so with 5 columns index 0 goes to the rightmost cell.
                if (rankRightToLeft) {
                    l2 = (columns - i % columns - 1) * (itemWidth + horizontalSpace) + getPaddingLeft();
                    r2 = l2 + itemWidth;
                } else {
                    l2 = (i % columns) * (itemWidth + horizontalSpace) + getPaddingLeft();
                    r2 = l2 + itemWidth;
                }
                int t2 = (i / columns) * (itemHeight + verticalSpace) + getPaddingTop();
                int b2 = t2 + itemHeight;
                avatars[i].layout(l2, t2, r2, b2);
                if (frames != null) frames[i].layout(l2, t2, r2, b2);
                badges[i].layout(l2, t2, r2, b2);
                // Cells with an item get the avatar inset by avatarPadding; empty cells fill the
                // whole cell.
                if (items != null && items[i] != null) {
                    avatars[i].setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
                } else {
                    avatars[i].setPadding(0, 0, 0, 0);
                }
                if (strokeViews != null && strokeView != null) {
                    strokeView.layout(l2, t2, r2, b2);
                }
                if (maskView != null) maskView.layout(l2, t2, r2, b2);
            }
        }
    }

    /**
     * Only count and layout change here. The view arrays, child views and rowCount stay as
     * initViews built them, so count cannot exceed the number of built cells.
     */
    public void setSize(int size) {
        this.count = Math.min(size, avatars.length);
        requestLayout();
    }

    private void initViews() {
        avatars = new ImageView[count];
        badges = new ImageView[count];
        if (strokeAnim) {
            strokeViews = new MarqueeBorderView[count];
        }
        if (frameResId != 0) {
            frames = new ImageView[count];
        }
        if (maskView) {
            maskViews = new View[count];
        }
        // Ceiling division: count 7 with 5 columns gives 2 rows.
        rowCount = (count - 1) / columns + 1;
        for (int i = 0; i < count; i++) {
            ImageView avatarImage = avatars[i];
            ImageView badgeImage = badges[i];
            if (frames != null) {
                ImageView frameImage = new ImageView(context);
                frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
                frameImage.setImageResource(frameResId);
                frames[i] = frameImage;
                addView(frameImage);
            }
            if (avatarImage == null) {
                avatarImage = new ImageView(context);
                avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(context).load(Integer.valueOf(defaultResId)).into(avatarImage);
                avatars[i] = avatarImage;
                avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerClickCallback == null) {
                            return;
                        }
                        // Finds the clicked cell by identity. Only Room.User items fire the
                        // callback, so cells filled through setHeaderUrl never report clicks.
                        for (int i = 0; i < avatars.length; i++) {
                            if (v == avatars[i]
                                    && items != null && i < items.length
                                    && items[i] != null
                                    && items[i] instanceof Room.User) {
                                headerClickCallback.onClick((Room.User) items[i]);
                                return;
                            }
                        }
                    }
                });
                addView(avatarImage);
            }
            if (badgeImage == null) {
                badgeImage = new ImageView(context);
                badgeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                badges[i] = badgeImage;
                addView(badgeImage);
            }
            if (maskView && maskViews[i] == null) {
                View maskV = new View(context);
                maskV.setBackgroundColor(0xB2FFFFFF);
                maskV.setVisibility(INVISIBLE);
                maskViews[i] = maskV;
                addView(maskV);
            }
            if (strokeAnim && strokeViews[i] == null) {
                MarqueeBorderView strokeV = new MarqueeBorderView(context);
                strokeViews[i] = strokeV;
                addView(strokeV);
            }
        }
    }

    /**
     * Indexes at or past count are ignored. The first setter after reset() fixes the element type
     * of items: User[] here, String[] in setHeaderUrl.
     */
    public void setHeaderUser(int index, Room.User userInfo) {
        if (index >= count) {
            return;
        }
        if (items == null) {
            items = new Room.User[count];
        }
        items[index] = userInfo;
        if (avatars != null) {
            ImageView avatarImage = avatars[index];
            if (avatarImage != null) {
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.wx_default_icon)
                        .error(R.drawable.wx_default_icon);
                Glide.with(context).load(userInfo.head_img).apply(requestOptions).into(avatarImage);
                // Setting a user also shows the badge with the background stroke drawable.
                if (badges != null) {
                    ImageView badgeImage = badges[index];
                    if (badgeImage != null) {
                        badgeImage.setVisibility(VISIBLE);
                        badgeImage.setImageResource(bgResId);
                    }
                }
            }
        }
    }

    public void setHeaderUrl(int index, String headurl) {
        if (index >= count) {
            return;
        }
        if (items == null) {
            items = new String[count];
        }
        items[index] = headurl;
        if (avatars != null) {
            ImageView avatarImage = avatars[index];
            if (avatarImage != null) {
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.wx_default_icon)
                        .error(R.drawable.wx_default_icon);
                Glide.with(context).load(headurl).apply(requestOptions).into(avatarImage);
                if (badges != null) {
                    ImageView badgeImage = badges[index];
                    if (badgeImage != null) {
                        badgeImage.setVisibility(VISIBLE);
                        badgeImage.setImageResource(bgResId);
                    }
                }
            }
        }
    }

    public void setBadgeRes(int index, int badgeResId) {
        if (index >= count) {
            return;
        }
        if (badges != null) {
            ImageView badgeImage = badges[index];
            if (badgeImage != null) {
                // A resource id of 0 hides the badge instead of loading an image.
                if (badgeResId == 0) {
                    badgeImage.setVisibility(INVISIBLE);
                } else {
                    badgeImage.setVisibility(VISIBLE);
                    badgeImage.setImageResource(badgeResId);
                }
            }
        }
    }

    public void startStrokeAnim(int index) {
        if (strokeViews != null) {
            MarqueeBorderView strokeView = strokeViews[index];
            if (strokeView != null) {
                strokeView.start();
            }
        }
    }

    public void setMaskVisible(int index, boolean visible) {
        if (maskViews != null) {
            View maskView = maskViews[index];
            if (maskView != null) {
                maskView.setVisibility(visible ? INVISIBLE : VISIBLE);
            }
        }
    }

    /**
     * Puts the default image back and clears the inset. The next layout pass reapplies insets from
     * items, which is null after this.
     */
    public void reset() {
        items = null;
        for (ImageView avatar : avatars) {
            Glide.with(context).load(Integer.valueOf(defaultResId)).into(avatar);
            avatar.setPadding(0, 0, 0, 0);
        }
        for (ImageView badge : badges) {
            badge.setVisibility(INVISIBLE);
        }
        if (strokeViews != null) {
            for (MarqueeBorderView stroke : strokeViews) {
                if (stroke != null) {
                    stroke.setVisibility(INVISIBLE);
                }
            }
        }
        if (maskViews != null) {
            for (View mask : maskViews) {
                if (mask != null) {
                    mask.setVisibility(INVISIBLE);
                }
            }
        }
    }

    public int getSize() {
        return count;
    }

    public interface HeaderClickCallback {
        void onClick(Room.User user);
    }

    public void setHeaderClickCallback(HeaderClickCallback headerClickCallback) {
        this.headerClickCallback = headerClickCallback;
    }

    private int defaultResId;
    private int bgResId;
}
