/*
 * Puts a TitleModel holding the page's display name into each PBaseFragment page's common items,
 * and draws it with HeaderBinder, which is registered next to the base class's binders.
 */
package com.valletix.jalrorix.nativepage;

import com.valletix.jalrorix.nativepage.adapter.HeaderBinder;
import com.valletix.jalrorix.nativepage.model.TitleModel;

import me.drakeet.multitype.Items;

public class POuterFragment extends PBaseFragment {

    public boolean isLoaded;

    @Override
    protected void registerBinders() {
        super.registerBinders();
        getAdapter().register(TitleModel.class, new HeaderBinder(this));
    }

    @Override
    protected void addCommonItems(Items items) {
        items.add(new TitleModel(getDisplayName()));
    }
}
