/*
 * Stand-in for the Android Image Cropper view (com.theartofdev.edmodo.cropper.CropImageView, not
 * served by Maven): shows a bitmap with its crop rectangle, whose nearest corner follows a touch;
 * rotates the bitmap (and the rectangle with it) and returns the cropped part.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	private Bitmap bitmap;
	private final Rect crop = new Rect();
	private final Paint paint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
	}

	/** Shows the bitmap with the crop rectangle over all of it. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		crop.set(0, 0, bm.getWidth(), bm.getHeight());
		super.setImageBitmap(bm);
	}

	/** Sets the crop rectangle in bitmap pixels, kept inside the bitmap. */
	public void setCropRect(Rect rect) {
		crop.set(rect);
		crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		invalidate();
	}

	/** Turns the bitmap clockwise by degrees; the crop rectangle turns with it. */
	public void rotateImage(int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF r = new RectF(crop);
		m.mapRect(bounds);
		m.mapRect(r);
		r.offset(-bounds.left, -bounds.top);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		super.setImageBitmap(bitmap);
		r.round(crop);
		crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public Bitmap getCroppedImage() {
		return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			RectF r = new RectF(crop);
			getImageMatrix().mapRect(r);
			r.offset(getPaddingLeft(), getPaddingTop());
			canvas.drawRect(r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		float[] p = { event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() };
		inverse.mapPoints(p);
		int x = Math.max(0, Math.min(bitmap.getWidth(), Math.round(p[0])));
		int y = Math.max(0, Math.min(bitmap.getHeight(), Math.round(p[1])));
		if (Math.abs(x - crop.left) < Math.abs(x - crop.right)) {
			crop.left = Math.min(x, crop.right - 1);
		} else {
			crop.right = Math.max(x, crop.left + 1);
		}
		if (Math.abs(y - crop.top) < Math.abs(y - crop.bottom)) {
			crop.top = Math.min(y, crop.bottom - 1);
		} else {
			crop.bottom = Math.max(y, crop.top + 1);
		}
		invalidate();
		return true;
	}
}
