package com.PelnoTra.Mojmasti.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.network.ZoomTouchListener;

/**
 * An image view that fits its image and lets it be pinch-zoomed (1x to 4x) and dragged. Dragging is
 * done by ZoomTouchListener; this class keeps the matrix and the sizes it reads.
 */
public class TouchImageView extends AppCompatImageView {
    public Matrix matrix = new Matrix();
    /** 0 none, 1 drag, 2 zoom. */
    public int mode = 0;
    public PointF lastTouch = new PointF();
    public PointF startTouch = new PointF();
    public float saveScale = 1f;
    private static final float MIN_SCALE = 1f, MAX_SCALE = 4f;
    public float viewWidth, viewHeight;
    /** The fitted image size at scale 1. */
    public float origWidth, origHeight;
    public ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new ZoomTouchListener(this));
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * detector.getScaleFactor()));
            float factor = newScale / saveScale;
            saveScale = newScale;
            // While the image still fits the view it zooms about the centre, otherwise about the
            // fingers.
            if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
                matrix.postScale(factor, factor, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            }
            constrainTranslation();
            return true;
        }
    }

    /** Moves the image back so that it never leaves a gap at an edge it could cover. */
    public void constrainTranslation() {
        float[] values = new float[9];
        matrix.getValues(values);
        float fixX = fixTranslation(values[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float fixY = fixTranslation(values[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    /**
     * Asked by the ViewPager before it takes a sideways drag: a zoomed image that can still move
     * that way keeps the drag; otherwise the page turns.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        float[] values = new float[9];
        matrix.getValues(values);
        float trans = values[Matrix.MTRANS_X];
        // constrainTranslation keeps an image narrower than the view within it, so it never
        // scrolls. Within a pixel of an edge counts as at it.
        return direction < 0 ? trans < -1 : trans > viewWidth - origWidth * saveScale + 1;
    }

    private float fixTranslation(float trans, float viewSize, float contentSize) {
        // Content smaller than the view stays inside it; larger content must cover it.
        float min = Math.min(0, viewSize - contentSize);
        float max = Math.max(0, viewSize - contentSize);
        if (trans < min) {
            return min - trans;
        }
        if (trans > max) {
            return max - trans;
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        Drawable drawable = getDrawable();
        // Refit only while not zoomed, so a relayout keeps the user's zoom.
        if (saveScale == 1f && drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float scale = Math.min(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());
            origWidth = scale * drawable.getIntrinsicWidth();
            origHeight = scale * drawable.getIntrinsicHeight();
            matrix.setScale(scale, scale);
            matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
            setImageMatrix(matrix);
        }
    }
}
