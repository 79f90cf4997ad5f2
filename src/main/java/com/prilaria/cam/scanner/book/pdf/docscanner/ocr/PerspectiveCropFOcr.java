/*
 * Lets the user mark a four-cornered area on a photo loaded from the "image-path" intent extra,
 * then straightens that area with an OpenCV perspective warp and writes it back over the same
 * file. After a one-second delay, DetectCorners places the four TouchImage handles on the image
 * corners, converting bitmap pixels to view coordinates. The rotate buttons replace currbitmap and
 * run DetectCorners again. GetWrapedImage converts the handles back to bitmap pixels with
 * getRelativePoint, calls warp, saves a JPEG and finishes with a result code. currbitmap,
 * resultimg and the TouchImage points are shared between the UI thread and these background tasks.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner.ocr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaria.cam.scanner.book.pdf.docscanner.BaseActivity;
import com.prilaria.cam.scanner.book.pdf.docscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class PerspectiveCropFOcr extends BaseActivity
{
	
	
	TouchImage touchImage=null;
	/**
	 * currbitmap is the image being edited and is replaced on each rotation; resultimg holds the
	 * warped output shown after saving.
	 */
	Bitmap currbitmap=null,resultimg=null;
	ImageView actImageView=null;
	LinearLayout effectDialog=null;
	TextView effecttextView=null;
	ImageButton apply=null;
	/**
	 * Screen density, read in onCreate and used by getPixels to turn dp into pixels.
	 */
	float scale=1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocr_crop_perspective);
		
		if(getResources().getBoolean(R.bool.isTablet))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setTitle("Select Text Area");
		effectDialog=(LinearLayout)findViewById(R.id.effectsdialog);
		effectDialog.setVisibility(View.GONE);
		effecttextView=(TextView)findViewById(R.id.effecttext);
		apply=(ImageButton)findViewById(R.id.apply_crop);
		
		scale = getResources().getDisplayMetrics().density;
		
		touchImage=(TouchImage)findViewById(R.id.touchImage);
		actImageView=(ImageView)findViewById(R.id.actualimage);
		currbitmap=BitmapFactory.decodeFile(getIntent().getExtras().getString("image-path"));
		actImageView.setImageBitmap(currbitmap);

		// The delay lets the views be laid out first, because the mapping helpers read
		// actImageView's width and height, which are zero before layout.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				new DetectCorners().execute();
			}
		}, 1000);
		
		touchImage.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The event is consumed whatever the view's own handler returns, so touches on the
				// handle layer are never passed to views beneath it.
				if (v.onTouchEvent(event))
				{
					return true;
				}
				return true;
			}
		});
		
		findViewById(R.id.rotate_right).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Bitmap bit=currbitmap;
				Matrix matrix = new Matrix();
		        matrix.postRotate(90);
		        // Rotating by 90 degrees swaps width and height, so the old handle positions no
		        // longer match the image; DetectCorners is run again to put them on the new
		        // bitmap's corners.
		        currbitmap = Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(), matrix, true);
		        actImageView.setImageBitmap(currbitmap);
		        new DetectCorners().execute();
			}
		});
		
		findViewById(R.id.rotate_left).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Bitmap bit=currbitmap;
				Matrix matrix = new Matrix();
		        // A 270-degree turn is the same as 90 degrees anticlockwise.
		        matrix.postRotate(270);
		        currbitmap = Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(), matrix, true);
		        actImageView.setImageBitmap(currbitmap);
		        new DetectCorners().execute();
			}
		});
		
		findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		findViewById(R.id.apply_crop).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				new GetWrapedImage().execute();
			}
		});
		findViewById(R.id.cancel_crop).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add("TIPS").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
			// The item is matched by its title text, so this string must stay equal to the one
			// added in onCreateOptionsMenu.
			if(item.getTitle().toString().equals("TIPS"))
			{
				AlertDialog.Builder build=new AlertDialog.Builder(PerspectiveCropFOcr.this);
				build.setTitle("Tips");
				build.setMessage("1.Text lines are aligned horizontally.\n2.Text should sharp and clear, good contrast with background.");
				build.setPositiveButton("Ok", null);
				build.show();
			}
		return true;
	}


	/**
	 * Resets the four handles to the full image bounds and shows the busy panel while it runs;
	 * apply stays disabled until the handles are placed.
	 */
	public class DetectCorners extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			effectDialog.setVisibility(View.VISIBLE);
			apply.setEnabled(false);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			// With both gaps at zero the handles sit exactly on the image edges; a positive gap
			// would inset them by that many bitmap pixels.
			int gap=0,gap1=0;
			int width=currbitmap.getWidth();
		    int height=currbitmap.getHeight();
		    
		    // Handle order is point1 top-left, point4 top-right, point3 bottom-right and point2
		    // bottom-left, which matches the destination corners that warp assigns.
		    touchImage.point1.x=getRelativePointforx(0+gap, currbitmap);
			touchImage.point1.y=getRelativePointfory(0+gap1, currbitmap);
			touchImage.point4.x=getRelativePointforx(width-gap, currbitmap);
			touchImage.point4.y=getRelativePointfory(0+gap1, currbitmap);
			touchImage.point3.x=getRelativePointforx(width-gap, currbitmap);
			touchImage.point3.y=getRelativePointfory(height-gap1, currbitmap);
			touchImage.point2.x=getRelativePointforx(0+gap, currbitmap);
			touchImage.point2.y=getRelativePointfory(height-gap1, currbitmap);
			
		    return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			// This runs on the UI thread, so the handles are recentred and redrawn here after the
			// background writes.
			touchImage.setCentrePoints();
			touchImage.setVisibility(View.VISIBLE);
			touchImage.invalidate();
			effectDialog.setVisibility(View.GONE);
			apply.setEnabled(true);
			super.onPostExecute(result);
		}
	}
	
	public class GetWrapedImage extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Records whether the JPEG reached the file; it decides the result code.
		 */
		boolean written = false;
		@Override
		protected void onPreExecute() 
		{
			effectDialog.setVisibility(View.VISIBLE);
			effecttextView.setText("Please wait..");
			apply.setEnabled(false);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			// The handles are in view coordinates, so they are scaled back to bitmap pixels before
			// warping.
			Point p1=getRelativePoint(touchImage.point1.x, touchImage.point1.y);
			Point p2=getRelativePoint(touchImage.point2.x, touchImage.point2.y);
			Point p3=getRelativePoint(touchImage.point3.x, touchImage.point3.y);
			Point p4=getRelativePoint(touchImage.point4.x, touchImage.point4.y);
			
			resultimg=warp(currbitmap,p1,p2,p3,p4);
			
			// The input file is replaced in place by the crop, written at JPEG quality 100.
			File file=new File(getIntent().getExtras().getString("image-path"));
			if(file.exists())
			{
				file.delete();
			}
			try (OutputStream outStream = new FileOutputStream(file))
			{
				resultimg.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				written = true;
			} 
			catch (Exception e) 
			{
				// On failure written stays false and the caller receives RESULT_CANCELED.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			effectDialog.setVisibility(View.GONE);
			findViewById(R.id.crop_save_retake).setVisibility(View.VISIBLE);;
			findViewById(R.id.crop_apply).setVisibility(View.GONE);
			apply.setEnabled(true);
			actImageView.setImageBitmap(resultimg);
			touchImage.setVisibility(View.GONE);
			// RESULT_OK only when the cropped image was written; the caller then reads it.
			setResult(written ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			finish();
			super.onPostExecute(result);
		}
	}
	
	    /**
	     * Output size is the bounding box of the four points: for p1 (10,20), p2 (12,300), p3
	     * (210,310) and p4 (200,15), the sorted x values give 210-10=200 and the sorted y values
	     * give 310-15=295. p1, p2, p3 and p4 are mapped to (0,0), (0,h), (w,h) and (w,0), so they
	     * must arrive as top-left, bottom-left, bottom-right and top-right, or the result comes
	     * out mirrored or twisted.
	     */
	    public Bitmap warp(Bitmap image, Point p1, Point p2, Point p3, Point p4)
	    {
	    int x = (int) p1.x;
	    int y = (int)p1.y;
	    
	    int[] xvalues=new int[4];
	    xvalues[0]=(int)p1.x;
	    xvalues[1]=(int)p2.x;
	    xvalues[2]=(int)p3.x;
	    xvalues[3]=(int)p4.x;

	    int[] yvalues=new int[4];
	    yvalues[0]=(int)p1.y;
	    yvalues[1]=(int)p2.y;
	    yvalues[2]=(int)p3.y;
	    yvalues[3]=(int)p4.y;

	    java.util.Arrays.sort(xvalues);
	    java.util.Arrays.sort(yvalues);

	    int resultWidth=xvalues[3] - xvalues[0];
	    int resultHeight=yvalues[3]- yvalues[0];

	    Mat inputMat = new Mat(image.getHeight(), image.getHeight(), CvType.CV_8UC4);
	    Utils.bitmapToMat(image, inputMat);

	    Mat outputMat = new Mat(resultWidth,resultHeight, CvType.CV_8UC4);

	    org.opencv.core.Point ocvPIn1 = new org.opencv.core.Point(p1.x,p1.y);
	    org.opencv.core.Point ocvPIn2 = new org.opencv.core.Point(p2.x,p2.y);
	    org.opencv.core.Point ocvPIn3 = new org.opencv.core.Point(p3.x,p3.y);
	    org.opencv.core.Point ocvPIn4 = new org.opencv.core.Point(p4.x, p4.y);
	    List<org.opencv.core.Point> source = new ArrayList<org.opencv.core.Point>();
	    source.add(ocvPIn1);
	    source.add(ocvPIn2);
	    source.add(ocvPIn3);
	    source.add(ocvPIn4);
	    // getPerspectiveTransform needs exactly four float points in each Mat, listed in matching
	    // order.
	    Mat startM = Converters.vector_Point2f_to_Mat(source);
	
	    org.opencv.core.Point ocvPOut1 = new org.opencv.core.Point(0, 0);
	    org.opencv.core.Point ocvPOut2 = new org.opencv.core.Point(0, resultHeight);
	    org.opencv.core.Point ocvPOut3 = new org.opencv.core.Point(resultWidth, resultHeight);
	    org.opencv.core.Point ocvPOut4 = new org.opencv.core.Point(resultWidth,0);
	
	    List<org.opencv.core.Point> dest = new ArrayList<org.opencv.core.Point>();
	    dest.add(ocvPOut1);
	    dest.add(ocvPOut2);
	    dest.add(ocvPOut3);
	    dest.add(ocvPOut4);
	    Mat endM = Converters.vector_Point2f_to_Mat(dest);

	    Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM,endM);

	    Imgproc.warpPerspective(inputMat, outputMat, perspectiveTransform, new org.opencv.core.Size(resultWidth, resultHeight), Imgproc.INTER_CUBIC);

	    // RGB_565 drops the alpha channel and uses half the memory per pixel of ARGB_8888.
	    Bitmap output = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.RGB_565);
	    Utils.matToBitmap(outputMat, output);

	    return output;
	    }
	 
	    /**
	     * Maps a point in actImageView to bitmap pixels. It assumes the bitmap is fitted to the
	     * view's width, or to its height if fitting the width would make it too tall. Example: a
	     * 2000x3000 bitmap in a 1000x1200 view would be 1500 tall, which is too tall, so it
	     * becomes 800x1200. Both ratios are then 2.5, and (400,600) becomes (1000,1500).
	     * Coordinates are rounded both before and after scaling.
	     */
	    public Point getRelativePoint(float x,float y)
	    {
	    	 int displayHeight = actImageView.getHeight();
	         int displaywidth = actImageView.getWidth();
	         float intrinsicHeight = currbitmap.getHeight();
	         float intrinsicWidth = currbitmap.getWidth();
	         float scaledWidth = displaywidth;
	 		 float scaledHeight = intrinsicHeight * (scaledWidth / intrinsicWidth);
	 		 if (scaledHeight > displayHeight) 
	 		 {
				scaledHeight = displayHeight;
				scaledWidth = intrinsicWidth * (scaledHeight / intrinsicHeight);
	 		 }
	 		 float heightRatio = intrinsicHeight / scaledHeight;
	 		 float widthRatio = intrinsicWidth / scaledWidth;
	    	float scaledImageOffsetX =  Math.round(x);
	    	float scaledImageOffsetY =  Math.round(y);		
			float originalImageOffsetX = Math.round(scaledImageOffsetX * widthRatio);
			float originalImageOffsetY = Math.round(scaledImageOffsetY * heightRatio);

			Point point = new Point((int)originalImageOffsetX, (int)originalImageOffsetY);
			return point;
	    }
	 
	public int getPixels(int dbvalue)
	{
		// Adding 0.5 before truncating rounds to the nearest whole number for positive values; for
		// example, 10 dp at density 2.625 gives 26.25+0.5, which truncates to 26.
		return (int)(dbvalue * scale + 0.5f);
	}
	/**
	 * The reverse of getRelativePoint for x: it multiplies a bitmap column by scaled width over
	 * intrinsic width, so with a 2000-wide bitmap fitted to 800 view pixels, 2000 maps to 800.
	 */
	public float getRelativePointforx(double relx, Bitmap bitmap){

		 int displayHeight = actImageView.getHeight();
        int displaywidth = actImageView.getWidth();
        float intrinsicHeight = bitmap.getHeight();
        float intrinsicWidth = bitmap.getWidth();
        float scaledWidth = displaywidth;
		float scaledHeight = intrinsicHeight * (scaledWidth / intrinsicWidth);
		if (scaledHeight > displayHeight) {
			scaledHeight = displayHeight;
			scaledWidth = intrinsicWidth * (scaledHeight / intrinsicHeight);
		}
		float heightRatio = scaledHeight / intrinsicHeight;
		float widthRatio = scaledWidth / intrinsicWidth;
		float scaledImageOffsetX = Math.round(relx);
		float originalImageOffsetX = Math.round(scaledImageOffsetX * widthRatio);
		return originalImageOffsetX;
	}
	
	/**
	 * Uses the same fitting as getRelativePointforx, applied to a y value with the height ratio.
	 */
	public float getRelativePointfory(double rely, Bitmap bitmap){

		   
		int displayHeight = actImageView.getHeight();
        int displaywidth = actImageView.getWidth();
        float intrinsicHeight = bitmap.getHeight();
        float intrinsicWidth = bitmap.getWidth();
        float scaledWidth = displaywidth;
		float scaledHeight = intrinsicHeight * (scaledWidth / intrinsicWidth);
		if (scaledHeight > displayHeight) {
			scaledHeight = displayHeight;
			scaledWidth = intrinsicWidth * (scaledHeight / intrinsicHeight);
		}
		float heightRatio = scaledHeight / intrinsicHeight;
		float widthRatio = scaledWidth / intrinsicWidth;
		float scaledImageOffsetY = Math.round(rely);
		float originalImageOffsetY = Math.round(scaledImageOffsetY * heightRatio);
		return originalImageOffsetY;
	}
	
	/**
	 * Returns the direction from t to target in degrees, moved from atan2's range of -180 to 180
	 * into 0 up to 360; for example, target (0,-1) from (0,0) gives -90, which is returned as 270.
	 */
	public float getAngle(org.opencv.core.Point target,org.opencv.core.Point t)
	{
	    float angle = (float) Math.toDegrees(Math.atan2(target.y - t.y, target.x - t.x));
	    if(angle < 0)
	     	{
	            angle += 360;
	    	}
	    return angle;
	}
}
