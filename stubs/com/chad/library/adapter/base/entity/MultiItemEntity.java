// Stand-in for MultiItemEntity of BaseRecyclerViewAdapterHelper 2.x (JitPack only, not served by Maven Central).
package com.chad.library.adapter.base.entity;

/** An item of a {@link com.chad.library.adapter.base.BaseMultiItemQuickAdapter}, telling its view type. */
public interface MultiItemEntity {
    int getItemType();
}
