/*
 * Keeps one Matrix as the image matrix. fitImage sets it to fit the drawable centred in the
 * content area whenever the bitmap or the view size changes. The scale detector then applies zoom
 * and pan on top of it. All touches go to the detector, so one-finger drags do nothing.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted to the view, zoomed and panned with two fingers.
 */
public class ZoomableImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastFocusX, lastFocusY;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						lastFocusX = detector.getFocusX();
						lastFocusY = detector.getFocusY();
						return true;
					}

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Scaling around the current focus keeps the point under the fingers
						// fixed. The translate then follows the focus movement since the last
						// event, which is the two-finger pan.
						float f = detector.getScaleFactor();
						matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
						matrix.postTranslate(detector.getFocusX() - lastFocusX,
								detector.getFocusY() - lastFocusY);
						lastFocusX = detector.getFocusX();
						lastFocusY = detector.getFocusY();
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		// Before layout the width is 0 and there is nothing to fit; onSizeChanged calls again once
		// the size is known.
		if (getDrawable() == null || getWidth() == 0) {
			return;
		}
		// Example: a 1000x500 image in a 500x500 content area scales by 0.5 to 500x250 and moves
		// down 125 to centre it. Any earlier zoom is discarded.
		matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(),
				getDrawable().getIntrinsicHeight()), new RectF(0, 0, getWidth()
				- getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop()
				- getPaddingBottom()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Returning true keeps every later event of the gesture coming to this view.
		return true;
	}
}
