package com.valletix.jalrorix.view;

import android.database.DataSetObserver;

/**
 * Keeps a {@link PageIndicator}'s page count in step with its pager's adapter.
 */
class AdapterObserver extends DataSetObserver {

    private final PageIndicator indicator;

    AdapterObserver(PageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onChanged() {
        if (indicator.viewPager != null && indicator.viewPager.getAdapter() != null) {
            indicator.setPageCount(indicator.viewPager.getAdapter().getCount());
        }
    }
}
