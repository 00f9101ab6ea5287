/*
 * Adds one TitleModel row carrying the page's display name to each item list, drawn by
 * HeaderBinder, alongside the base fragment's rows.
 */
package com.valletix.jalrorix.nativepage;

import com.valletix.jalrorix.nativepage.adapter.HeaderBinder;
import com.valletix.jalrorix.nativepage.model.TitleModel;

import me.drakeet.multitype.Items;

public class PWorldFragment extends PBaseFragment {
    @Override
    protected void registerBinders() {
        super.registerBinders();
        this.getAdapter().register(TitleModel.class, new HeaderBinder(this));
    }

    @Override
    protected void addCommonItems(Items items) {
        items.add(new TitleModel(getDisplayName()));
    }
}
