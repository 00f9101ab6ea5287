/*
 * Callback contract that receives a view's four new edge coordinates after they change.
 */
package com.jalrorix.commonlib.view;

public interface BoundsListener {
    void onBoundsChanged(int paramLeft, int paramTop, int paramRight, int paramBottom);
}
