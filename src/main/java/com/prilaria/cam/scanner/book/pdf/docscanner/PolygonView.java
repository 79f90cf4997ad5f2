/*
 * Draws and edits a quadrilateral of four handles over a bitmap preview. setPoints hands in the
 * map, and onDraw outlines it and circles each corner shifted by the padding. onTouchEvent moves
 * the PointF objects of that same map in place, so the caller's points change as the user drags.
 * getPoints reads them back, sorted into corners again.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The four-handle overlay of PerspectiveCrop. Points are in the coordinates of the preview bitmap,
 * which the view surrounds by scanPadding on every side; keys 0 to 3 are top-left, top-right,
 * bottom-left and bottom-right. A touch drags the nearest handle.
 */
public class PolygonView extends View {
	private Map<Integer, PointF> points = new HashMap<Integer, PointF>();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float padding;
	private PointF dragged = null;

	public PolygonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		padding = getResources().getDimension(R.dimen.scanPadding);
		linePaint.setColor(getResources().getColor(R.color.blue));
		linePaint.setStrokeWidth(3);
		handlePaint.setColor(Color.WHITE);
		handlePaint.setStyle(Paint.Style.STROKE);
		handlePaint.setStrokeWidth(4);
	}

	/**
	 * The two highest points (smallest y) are the top corners, each pair ordered left to right.
	 */
	public Map<Integer, PointF> getOrderedPoints(List<PointF> pointFs) {
		// Needs at least four points, and only the first four after sorting are used. Example:
		// (10,5), (90,8), (5,100), (95,110) keep that order. Row 0 gives 0=(10,5) and 1=(90,8);
		// row 1 gives 2=(5,100) and 3=(95,110).
		List<PointF> sorted = new ArrayList<PointF>(pointFs);
		Collections.sort(sorted, new Comparator<PointF>() {
			public int compare(PointF p1, PointF p2) {
				return Float.compare(p1.y, p2.y);
			}
		});
		Map<Integer, PointF> ordered = new HashMap<Integer, PointF>();
		for (int row = 0; row < 2; row++) {
			PointF first = sorted.get(row * 2);
			PointF second = sorted.get(row * 2 + 1);
			boolean firstLeft = first.x <= second.x;
			ordered.put(row * 2, firstLeft ? first : second);
			ordered.put(row * 2 + 1, firstLeft ? second : first);
		}
		return ordered;
	}

	public void setPoints(Map<Integer, PointF> pointFMap) {
		points = pointFMap;
		invalidate();
	}

	public Map<Integer, PointF> getPoints() {
		// Re-sorting gives a handle dragged past another its new corner key. A top-left handle
		// pulled below both bottom ones becomes key 2 or 3.
		return getOrderedPoints(new ArrayList<PointF>(points.values()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points.size() < 4) {
			return;
		}
		// The order 0-1-3-2 walks the outline round, so the lines never cross as 0-1-2-3 would.
		int[][] sides = { { 0, 1 }, { 1, 3 }, { 3, 2 }, { 2, 0 } };
		for (int[] side : sides) {
			PointF a = points.get(side[0]), b = points.get(side[1]);
			canvas.drawLine(a.x + padding, a.y + padding, b.x + padding, b.y + padding,
					linePaint);
		}
		for (PointF p : points.values()) {
			canvas.drawCircle(p.x + padding, p.y + padding, padding * 0.75f, handlePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Removing the padding that onDraw adds turns touch coordinates into bitmap coordinates.
		float x = event.getX() - padding, y = event.getY() - padding;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = null;
			// Only a handle within three paddings of the finger is grabbed, and the nearest wins.
			// A touch farther from all handles returns false so the event goes elsewhere.
			float best = 3 * padding;
			for (PointF p : points.values()) {
				float dist = (float) Math.hypot(p.x - x, p.y - y);
				if (dist < best) {
					best = dist;
					dragged = p;
				}
			}
			return dragged != null;
		case MotionEvent.ACTION_MOVE:
			if (dragged != null) {
				// Clamps to the bitmap area, 0 to the view size minus both paddings; width 500
				// with padding 20 allows x from 0 to 460.
				dragged.set(Math.max(0, Math.min(getWidth() - 2 * padding, x)),
						Math.max(0, Math.min(getHeight() - 2 * padding, y)));
				invalidate();
			}
			return true;
		default:
			// Up or cancel releases the handle, so the next down must pick one again.
			dragged = null;
			return true;
		}
	}
}
