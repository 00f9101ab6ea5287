/*
 * Receives an index when a selection is made, for the implementer to act on.
 */
package com.google.android.exoplayer.lib;

public interface IndexSelectionListener {
   public void onIndexSelected(int index);
}
