/*
 * Stand-in for the GestureImageView widget (com.polites.android): an ImageView that fits its image
 * in the view and lets the user zoom it (pinch, double tap) and move it (drag) through its matrix.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private final Matrix mMatrix = new Matrix();
	private float mFitScale = 1f;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Double tap zooms in to twice the fitted size, or back to fit.
						if (scale() > mFitScale * 1.01f)
							fit();
						else
							zoomBy(2f, e.getX(), e.getY());
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						mMatrix.postTranslate(-dx, -dy);
						apply();
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Also reached from ImageView's constructor, before this class's fields exist.
		if (mGestureDetector != null)
			fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		mMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		mFitScale = scale();
		setImageMatrix(mMatrix);
	}

	private float scale() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float x, float y) {
		float target = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale() * factor));
		float f = target / scale();
		mMatrix.postScale(f, f, x, y);
		apply();
	}

	/** Keeps the image covering the view, or centred where it is smaller than the view. */
	private void apply() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(r);
			float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
					: Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
			float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
					: Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
			mMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(ev);
		return true;
	}
}
