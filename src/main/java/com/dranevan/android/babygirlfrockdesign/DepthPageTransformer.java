/*
 * Gives ViewPager pages a depth effect. A page more than one page away is hidden, and the page
 * moving left stays at full size. The page on the right is held in place while it fades and
 * shrinks.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.view.View;

public class DepthPageTransformer implements android.support.v4.view.ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            float alpha=1 - position;
            try {
                view.setAlpha(alpha);
            }catch (Exception ignored){}
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = 1.0f-Math.abs(position);
            // Scale runs from 0.75 at position 1 to 1 at position 0; at 0.5 the page is at scale
            // 0.875 and alpha 0.5.
            scaleFactor =  .75f +scaleFactor*.25f;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0);
        }
    }
}
