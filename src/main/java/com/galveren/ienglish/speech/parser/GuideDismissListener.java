/*
 * Dismisses the guide overlay on tap. It removes the tapped view from its layout and stores the
 * cache flag that stops showGuideOverlay from adding the overlay again.
 */
package com.galveren.ienglish.speech.parser;

import android.view.View;
import android.widget.FrameLayout;

import com.galveren.flippedjxb.utils.ACache;

final class GuideDismissListener implements View.OnClickListener {
   final FrameLayout layout;
   final ACache cache;

   GuideDismissListener(FrameLayout layout, ACache cache) {
      this.layout = layout;
      this.cache = cache;
   }

   @Override
   public void onClick(View view) {
      this.layout.removeView(view);
      this.cache.put("speech_guide_first", "hasShow");
   }
}
