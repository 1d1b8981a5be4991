/*
 * Swings each ViewPager page about its bottom centre by 18.75 degrees per page of offset, so
 * position 1 gives 18.75 and -0.5 gives -9.375.
 */
package app.network;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotatePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        final float height = view.getHeight();
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(height);
        view.setRotation(position * -15.0f * -1.25f);
    }
}
