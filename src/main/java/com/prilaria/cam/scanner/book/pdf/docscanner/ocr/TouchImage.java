/*
 * Draws a four-corner selection shape over the image and lets the user reshape it by dragging one
 * of eight handles: four corners and four edge midpoints. onTouchEvent picks the handle nearest
 * the first move and shifts the affected corners in place within the view bounds. setCentrePoints
 * then rebuilds the midpoints, and invalidate triggers onDraw. Corner objects are mutated, not
 * replaced, so callers reading topLeft or point1 to point4 see the current shape, while the
 * midpoint fields get new objects on every move.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//draws a quadrilateral with draggable corner and edge handles

public class TouchImage extends ImageView {
	Paint paint = new Paint();
	
	//control points
	public ControlPoint topLeft = new ControlPoint(dpToPx(10), dpToPx(10));
	public ControlPoint topRight = new ControlPoint(dpToPx(240), dpToPx(10));
	public ControlPoint bottomRight = new ControlPoint(dpToPx(240), dpToPx(240));
	public ControlPoint bottomLeft = new ControlPoint(dpToPx(10), dpToPx(240));
	/**
	 * Edge handles start halfway between their corners in whole pixels; corners at 20 and 480 px
	 * put the handle at 250.
	 */
	public ControlPoint leftMid = new ControlPoint((int) ((topLeft.x + bottomLeft.x)/2),(int) ((topLeft.y + bottomLeft.y)/2));
	public ControlPoint bottomMid = new ControlPoint((int) ((bottomLeft.x + bottomRight.x)/2),(int) ((bottomLeft.y + bottomRight.y)/2));
	public ControlPoint rightMid = new ControlPoint((int) ((bottomRight.x + topRight.x)/2),(int) ((bottomRight.y + topRight.y)/2));
	public ControlPoint topMid = new ControlPoint((int) ((topRight.x + topLeft.x)/2),(int) ((topRight.y + topLeft.y)/2));
	/**
	 * The corners by number, the same objects: 1 top-left, 2 bottom-left, 3 bottom-right, 4
	 * top-right.
	 */
	public ControlPoint point1 = topLeft, point2 = bottomLeft, point3 = bottomRight, point4 = topRight;
	int handleRadius = 40;
	
	//helper variables
	int deltaX, deltaY;
	Rect bounds = null;
	/**
	 * After a move, lastX and lastY hold the previous event's position and currX and currY the
	 * newest; a touch down sets all four to the touch.
	 */
	float lastX = 0, lastY = 0, currX = 0, currY = 0;
	/**
	 * The chosen handle is kept from the first move after a touch down until the next touch down.
	 */
	ClosestPoint selected = null;
	
	public class ControlPoint {
		public float x;
		public float y;
		
		ControlPoint(int x_, int y_){
			this.x = x_;
			this.y = y_;
		}
	}
    
    
    public TouchImage(Context ctx, AttributeSet attrs){
        super(ctx, attrs);
       
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(Color.CYAN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(2));

    }
    
    /**
     * Converts dp to pixels using the horizontal dpi over 160; with xdpi 320, 12 dp gives 24 px.
     */
    public int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().xdpi;
        return Math.round((float)dp * (density / 160));
    }

    
    /** Paint the drawing onto the Canvas */
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	super.onDraw(canvas);
    	// The quadrilateral is filled first at alpha 80 and then outlined and ringed at full
    	// alpha, so edges and handles sit over the tinted area.
    	paint.setStyle(Paint.Style.FILL);
    	
    	paint.setAlpha(80);
    	Path path = new Path();
    	path.reset();
    	path.moveTo(topLeft.x, topLeft.y);
    	path.lineTo(bottomLeft.x, bottomLeft.y);
    	path.lineTo(bottomRight.x, bottomRight.y);
    	path.lineTo(topRight.x, topRight.y);
    	path.close();
    	
    	canvas.drawPath(path, paint);
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setAlpha(255);
    	canvas.drawLine(topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y, paint);
    	canvas.drawLine(bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y, paint);
    	canvas.drawLine(bottomRight.x, bottomRight.y, topRight.x, topRight.y, paint);
    	canvas.drawLine(topRight.x, topRight.y, topLeft.x, topLeft.y, paint);

    	canvas.drawCircle(topLeft.x, topLeft.y, dpToPx(12), paint);
    	canvas.drawCircle(bottomLeft.x, bottomLeft.y, dpToPx(12), paint);
    	canvas.drawCircle(bottomRight.x, bottomRight.y, dpToPx(12), paint);
    	canvas.drawCircle(topRight.x, topRight.y, dpToPx(12), paint);
    	canvas.drawCircle(leftMid.x, leftMid.y, dpToPx(12), paint);
    	canvas.drawCircle(bottomMid.x, bottomMid.y, dpToPx(12), paint);
    	canvas.drawCircle(rightMid.x, rightMid.y, dpToPx(12), paint);
    	canvas.drawCircle(topMid.x, topMid.y, dpToPx(12), paint);
    	
    	// The same eight circles are filled again in white at alpha 125 over their rings. The
    	// color goes back to cyan at the end, so the next draw starts from the stroke color.
    	paint.setColor(Color.WHITE);
    	paint.setStyle(Paint.Style.FILL);
    	paint.setAlpha(125);
    	canvas.drawCircle(topLeft.x, topLeft.y, dpToPx(12), paint);
    	canvas.drawCircle(bottomLeft.x, bottomLeft.y, dpToPx(12), paint);
    	canvas.drawCircle(bottomRight.x, bottomRight.y, dpToPx(12), paint);
    	canvas.drawCircle(topRight.x, topRight.y, dpToPx(12), paint);
    	canvas.drawCircle(leftMid.x, leftMid.y, dpToPx(12), paint);
    	canvas.drawCircle(bottomMid.x, bottomMid.y, dpToPx(12), paint);
    	canvas.drawCircle(rightMid.x, rightMid.y, dpToPx(12), paint);
    	canvas.drawCircle(topMid.x, topMid.y, dpToPx(12), paint);
    	
    	paint.setColor(Color.CYAN);
    }

    
    /** Handle touch interaction */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	   // ACTION_DOWN has no break and falls into ACTION_MOVE. It sets the last and current points
	   // to the touch and clears the selection, so delX and delY come out zero and the method
	   // returns before anything moves. Other actions skip the switch and just return true.
	   switch (event.getAction()) {
	      case MotionEvent.ACTION_DOWN:
	    	 
		  	 lastX = event.getX();
			 lastY = event.getY();
			 currX = event.getX();
			 currY = event.getY();
			 selected = null;
	
	      case MotionEvent.ACTION_MOVE: 
	    	 
	         final float x = event.getX();
	         final float y = event.getY();
	         // delX and delY measure from the event before the previous one and are halved below.
	         // Steady 10 px steps give delX 20 and deltaX 10, and the first 10 px move after a
	         // down gives deltaX 5. A 1 px change passes the zero check but halves to 0, so
	         // nothing moves.
	         final int delX = (int) (x - lastX);
	         final int delY = (int) (y - lastY);
	         
	         if(delX == 0 && delY == 0) return true;

	         lastX = currX;
	         lastY = currY;
	         currX = event.getX();
	         currY = event.getY();
	         deltaX = delX/2;
	         deltaY = delY/2;
	         
	         // no handle chosen yet ... pick the one closest to the touch
	         if(selected == null){
	        	 
	    		 // Handle indices 1 to 4 are corners. Each edge handle's index joins the numbers
	    		 // of its two corners, giving 12, 23, 34 and 41, and the move code below tests
	    		 // these indices.
	    		 List<ClosestPoint> points = new ArrayList<ClosestPoint>();
	        	 float  eventX = event.getX();
	       		 float eventY = event.getY();
	    	   	 double distance = Math.sqrt((topLeft.x - eventX) * (topLeft.x - eventX) + (topLeft.y - eventY)
	    				 * (topLeft.y - eventY));
	    	   	 points.add(new ClosestPoint(distance, 1, topLeft));
	    	   	 distance = Math.sqrt((bottomLeft.x - eventX) * (bottomLeft.x - eventX) + (bottomLeft.y - eventY)
	    				 * (bottomLeft.y - eventY));
	    	   	 points.add(new ClosestPoint(distance, 2, bottomLeft));
	    	   	 distance = Math.sqrt((bottomRight.x - eventX) * (bottomRight.x - eventX)
	    				 + (bottomRight.y - eventY) * (bottomRight.y - eventY));
	    	   	 points.add(new ClosestPoint(distance, 3, bottomRight));
	    	   	 distance = Math.sqrt((topRight.x - eventX) * (topRight.x - eventX) + (topRight.y - eventY)
	    				 * (topRight.y - eventY));
	    	   	 points.add(new ClosestPoint(distance, 4, topRight));
	    	   	 distance = Math.sqrt((leftMid.x - eventX) * (leftMid.x - eventX) + (leftMid.y - eventY)
	    				 * (leftMid.y - eventY));
	    	   	 points.add(new ClosestPoint(distance, 12, leftMid));
	    	   	 distance = Math.sqrt((bottomMid.x - eventX) * (bottomMid.x - eventX) + (bottomMid.y - eventY)
	    				 * (bottomMid.y - eventY));
	    	   	 points.add(new ClosestPoint(distance, 23, bottomMid));
	    	   	 distance = Math.sqrt((rightMid.x - eventX) * (rightMid.x - eventX) + (rightMid.y - eventY)
	    				 * (rightMid.y - eventY));
	    	   	 points.add(new ClosestPoint(distance, 34, rightMid));
	    	   	 distance = Math.sqrt((topMid.x - eventX) * (topMid.x - eventX) + (topMid.y - eventY)
	    				 * (topMid.y - eventY));
	    	   	 points.add(new ClosestPoint(distance, 41, topMid));

	    	   	 // Sorting is by ascending distance. Collections.sort is stable, so on a tie the
	    	   	 // earlier entry wins, and corners come before edges.
	    	   	 Collections.sort(points);
	    	   	 selected = points.get(0);
	    	   	 
	         }
	         
	         // The extra pixel lets a corner rest on the right or bottom edge, since Rect.contains
	         // excludes those sides.
	         bounds = new Rect(0, 0, getWidth()+1, getHeight()+1);
	         
	         // Each axis step is reverted on its own when it leaves bounds, so a corner can slide
	         // along a border. An edge handle drags both of its corners, but only across the edge:
	         // 12 and 34 keep y fixed, and 41 and 23 keep x fixed. For example, dragging topMid
	         // (41) by deltaY 10 lowers topLeft and topRight by 10 and leaves their x unchanged.
	         if(selected.index == 1 || selected.index == 12 || selected.index == 41){
	        	 topLeft.x += deltaX;
	        	 if(!bounds.contains((int) topLeft.x, (int) topLeft.y) || selected.index == 41) topLeft.x -= deltaX;
	        	 topLeft.y += deltaY;
	        	 if(!bounds.contains((int) topLeft.x, (int) topLeft.y) || selected.index == 12) topLeft.y -= deltaY;
	         }
	         
	         if(selected.index == 2 || selected.index == 23 || selected.index == 12){
	        	 
	        	 bottomLeft.x += deltaX;
	        	 if(!bounds.contains((int) bottomLeft.x, (int) bottomLeft.y) || selected.index == 23) bottomLeft.x -= deltaX;
	        	 bottomLeft.y += deltaY;
	        	 if(!bounds.contains((int) bottomLeft.x, (int) bottomLeft.y) || selected.index == 12) bottomLeft.y -= deltaY;
	         }
	         
	         if(selected.index == 3 || selected.index == 23 || selected.index == 34){
	        	 
	        	 bottomRight.x += deltaX;
	        	 if(!bounds.contains((int) bottomRight.x, (int) bottomRight.y) || selected.index == 23) bottomRight.x -= deltaX;
	        	 bottomRight.y += deltaY;
	        	 if(!bounds.contains((int) bottomRight.x, (int) bottomRight.y) || selected.index == 34) bottomRight.y -= deltaY;
	         }
	         
	         if(selected.index == 4 || selected.index == 41 || selected.index == 34){
	        	 
	        	 topRight.x += deltaX;
	        	 if(!bounds.contains((int) topRight.x, (int) topRight.y) || selected.index == 41) topRight.x -= deltaX;
	        	 topRight.y += deltaY;
	        	 if(!bounds.contains((int) topRight.x, (int) topRight.y) || selected.index == 34) topRight.y -= deltaY;
	         }
	         
	         setCentrePoints();
	     	   
	         
	         invalidate(); // redraw the image
	   }
	    
	  //widget handled the move event
	  return true;
	}

	/** Puts each edge handle back on the midpoint of its two corners. */
	public void setCentrePoints() {
		// New objects are created here, so an old midpoint reference no longer follows the shape.
		// selected.point then refers to the old object, though the move code reads only
		// selected.index.
		leftMid = new ControlPoint((int) ((topLeft.x + bottomLeft.x)/2),(int) ((topLeft.y + bottomLeft.y)/2));
		bottomMid = new ControlPoint((int) ((bottomLeft.x + bottomRight.x)/2),(int) ((bottomLeft.y + bottomRight.y)/2));
		rightMid = new ControlPoint((int) ((bottomRight.x + topRight.x)/2),(int) ((bottomRight.y + topRight.y)/2));
		topMid = new ControlPoint((int) ((topRight.x + topLeft.x)/2),(int) ((topRight.y + topLeft.y)/2));
	}

	/**
	 * Pairs a handle with its distance from the touch and its index so the list can be sorted
	 * nearest first.
	 */
	class ClosestPoint implements Comparable {
	  private final Double distance;
	  private final int index; 
	  public ControlPoint point;

	  public ClosestPoint(Double distance, int index, ControlPoint point_) {
	    this.distance = distance;
	    this.index = index;
	    this.point = point_;
	  }
	  /**
	   * Returns -1, 1 or 0 by distance. compareTo casts its argument, so it accepts only other
	   * ClosestPoint objects.
	   */
	  public int compareDistance(ClosestPoint c) {
	    return distance < c.distance ? -1 :
	           distance > c.distance ? 1 :
	           0;
	  }
	  @Override
	  public int compareTo(Object o) {
	    return compareDistance((ClosestPoint) o);
	  }
	}
   
}
