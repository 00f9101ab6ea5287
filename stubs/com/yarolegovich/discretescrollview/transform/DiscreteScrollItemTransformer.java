// Stand-in for DiscreteScrollItemTransformer of the DiscreteScrollView library (not served by any registry).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/** Changes an item view by its distance from the centre: 0 at the centre, -1/1 one item to the left/right. */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
