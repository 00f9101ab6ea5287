// Stand-in for SectionEntity of BaseRecyclerViewAdapterHelper 2.x (JitPack only, not served by Maven Central).
package com.chad.library.adapter.base.entity;

/** An item of a sectioned list: either a header with its title, or a row holding t. */
public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
