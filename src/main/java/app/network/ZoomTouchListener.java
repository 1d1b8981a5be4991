/*
 * Pans a zoomed TouchImageView with one finger and turns a near-still touch into a click. Every
 * event goes to the view's scale detector first, so pinch zoom works alongside. Drag state lives
 * in the view's mode, lastTouch and startTouch fields, and the matrix is reapplied after every
 * event.
 */
package app.network;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.PelnoTra.Mojmasti.util.TouchImageView;

public class ZoomTouchListener implements View.OnTouchListener {

    public final TouchImageView imageView;

    public ZoomTouchListener(TouchImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        imageView.scaleDetector.onTouchEvent(event);

        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                imageView.lastTouch.set(curr);
                imageView.startTouch.set(imageView.lastTouch);
                // 1 = dragging
                imageView.mode = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (imageView.mode == 1) {
                    float deltaX = curr.x - imageView.lastTouch.x;
                    float deltaY = curr.y - imageView.lastTouch.y;
                    // An axis pans only when the scaled image is larger than the view: origWidth
                    // 500 at saveScale 1.5 gives 750, over a 600 wide view, so deltaX applies; at
                    // scale 1 it gives 500 and nothing moves horizontally.
                    float fixTransX = (imageView.origWidth * imageView.saveScale <= imageView.viewWidth) ? 0 : deltaX;
                    float fixTransY = (imageView.origHeight * imageView.saveScale <= imageView.viewHeight) ? 0 : deltaY;
                    imageView.matrix.postTranslate(fixTransX, fixTransY);

                    imageView.constrainTranslation();
                    imageView.lastTouch.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                imageView.mode = 0;
                int xDiff = (int) Math.abs(curr.x - imageView.startTouch.x);
                int yDiff = (int) Math.abs(curr.y - imageView.startTouch.y);
                // Movement under 3 pixels on both axes counts as a tap: from (100,100) to
                // (102.9,101) the truncated differences are 2 and 1, so performClick runs.
                if (xDiff < 3 && yDiff < 3)
                    imageView.performClick();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends dragging, so the remaining finger does not
                // pan from a stale lastTouch.
                imageView.mode = 0;
                break;
        }

        imageView.setImageMatrix(imageView.matrix);
        imageView.invalidate();
        return true;
    }
}
