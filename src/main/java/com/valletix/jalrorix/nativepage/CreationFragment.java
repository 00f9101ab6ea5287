/*
 * Fills a PBaseFragment page with header and grid items parsed from JSON, and shows the page's
 * display name as the title of its host CreationActivity. The base class drives the flow:
 * registerBinders maps model classes to binders, the add*Items hooks turn each JSON block into
 * adapter items, and onItemsLoaded runs once the list is ready.
 */
package com.valletix.jalrorix.nativepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.valletix.jalrorix.nativepage.adapter.CreationHeaderBinder;
import com.valletix.jalrorix.nativepage.model.FlagSection;
import com.valletix.jalrorix.nativepage.model.SectionHeader;
import com.valletix.jalrorix.nativepage.model.SpanGridPage;

import me.drakeet.multitype.Items;

public class CreationFragment extends PBaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageMode(2);
    }

    @Override
    protected void onItemsLoaded(Items items) {
        super.onItemsLoaded(items);
        // The cast assumes a CreationActivity host; an empty display name leaves the current title
        // in place.
        if (!TextUtils.isEmpty(getDisplayName())) {
            ((CreationActivity) activity).setTitleText(getDisplayName());
        }
    }

    @Override
    protected void registerBinders() {
        super.registerBinders();
        // FlagSection items added by addComposeHeaderItems are drawn by CreationHeaderBinder.
        getAdapter().register(FlagSection.class, new CreationHeaderBinder(this));
    }

    @Override
    protected void addComposeHeaderItems(Items items, JsonElement data) {
        FlagSection flagModel = new Gson().fromJson(data, FlagSection.class);
        // The whole block is dropped unless its first entry has a background image, so a section
        // title with no image is never shown.
        if (flagModel.list == null || flagModel.list.size() <= 0 || TextUtils.isEmpty(flagModel.list.get(0).bgImg)) {
            return;
        }
        if (flagModel.section != null) {
            // A section is added only when it has a plain or HTML title, and it goes in before the
            // flag model so it renders above it.
            if (!TextUtils.isEmpty(flagModel.section.title) || !TextUtils.isEmpty(flagModel.section.htmltitle)) {
                items.add(flagModel.section);
            }
        }
        if (flagModel.list != null) {
            items.add(flagModel);
        }
    }

    @Override
    protected void addNormalColumnItems(Items items, JsonElement data) {
        SpanGridPage composeModel = new Gson().fromJson(data, SpanGridPage.class);
        // With no section in the JSON an empty SectionHeader is still added, so every grid block
        // gets a header item.
        if (composeModel.section == null) {
            items.add(new SectionHeader());
        } else {
            items.add(composeModel.section);
        }
        if (composeModel.list != null) {
            // Type and span count are fixed here whatever the JSON says: type 0 and four columns.
            composeModel.type = 0;
            composeModel.spanCount = 4;
            items.add(composeModel);
        }

    }
}
