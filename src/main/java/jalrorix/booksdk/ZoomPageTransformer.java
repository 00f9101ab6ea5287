package jalrorix.booksdk;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // position 0 is the centred page; -1 and 1 are one full page to the left or right.
        int pageWidth = page.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            page.setAlpha(1);
            // Reset because pages are reused and would otherwise keep the scale and offset from an
            // earlier swipe.
            page.setTranslationX(0);
            page.setScaleX(1f);
            page.setScaleY(1f);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            page.setAlpha(1 - position);
            // Counteract the default slide transition
            page.setTranslationX(pageWidth * -position);

            // Scale the page down (between 0.8 and 1)
            float scaleFactor = 0.8f + (1 - Math.abs(position)) * (1 - 0.8f);
            // For example, at position 0.5 alpha is 0.5, scale 0.9, and translation half the width
            // back.
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
        }
    }
}
