/*
 * Lets the user mark a document's four corners over a preview of a photo, then warps that
 * quadrilateral into a flat rectangular bitmap. Once the layout is measured, DetectTask runs
 * OpenCV blur, Canny edge and Hough line detection on a fixed 240×320 copy of the source. It keeps
 * one line per side, intersects them into corners, scales the corners to the preview and hands
 * them to the polygon overlay. CropTask maps the overlay points back to the full-size bitmap,
 * warps it, stores the result in Global and then either finishes with RESULT_OK or chains into
 * SaveTask. The detection helpers share activity fields (the four line lists,
 * imageWidth/imageHeight, center and the corners) that DetectTask.doInBackground sets first, so
 * they must not run before it.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class PerspectiveCrop extends BaseActivity {

	/**
	 * Full-resolution source bitmap. Detection copies, the preview and the final crop are all
	 * scaled from it.
	 */
	Bitmap originalBitmap = null;
	Bitmap croppedBitmap = null;

	ImageView imageView = null;

	LinearLayout progressLayout = null;
	TextView statusText = null;
	Button applyButton = null;
	float density = 1;
	/**
	 * Median blur aperture in pixels. OpenCV's medianBlur needs an odd size greater than 1.
	 */
	final int kernelSize = 9;
	String openCvTag ="OPENCVlOCAL";
		
	int offsetX = 0;
	int offsetY = 0;

	/**
	 * Corners arrive as pt1 top-left, pt2 top-right, pt3 bottom-left, pt4 bottom-right, in src
	 * pixel coordinates. Example: (10,10), (110,10), (0,210), (120,210) give a top width of 100, a
	 * bottom width of 120 and both heights of about 200.25, so the output is 100×200.
	 */
	private Bitmap warpPerspective(Bitmap src, float mPt1x, float mPt1y,
			float mPt2x, float mPt2y, float mPt3x, float mPt3y, float mPt4x,
			float mPt4y) {

		double bottomWidth = Math.sqrt(Math.pow((mPt4x - mPt3x), 2)
				+ Math.pow((mPt4y - mPt3y), 2));
		double topWidth = Math.sqrt(Math.pow((mPt2x - mPt1x), 2)
				+ Math.pow((mPt2y - mPt1y), 2));
		double rightHeight = Math.sqrt(Math.pow((mPt2x - mPt4x), 2)
				+ Math.pow((mPt2y - mPt4y), 2));
		double leftHeight = Math.sqrt(Math.pow((mPt1x - mPt3x), 2)
				+ Math.pow((mPt1y - mPt3y), 2));
		int dstWidth, dstHeight;
		// Output width is the smaller of the two widths and height the smaller of the two heights.
		// If either rounds to 0, Bitmap.createBitmap throws IllegalArgumentException.
		if (bottomWidth < topWidth) {
			dstWidth = (int) Math.round(bottomWidth);
		} else {
			dstWidth = (int) Math.round(topWidth);
		}
		if (rightHeight < leftHeight) {
			dstHeight = (int) Math.round(rightHeight);
		} else {
			dstHeight = (int) Math.round(leftHeight);
		}

		Mat srcMat = new Mat(src.getHeight(), src.getHeight(), CvType.CV_8UC4);
		Utils.bitmapToMat(src, srcMat);

		Mat dstMat = new Mat(dstWidth, dstHeight, CvType.CV_8UC4);

		Point src_first = new Point(mPt1x, mPt1y);
		Point src_second = new Point(mPt2x, mPt2y);
		Point src_third = new Point(mPt3x, mPt3y);
		Point src_fourth = new Point(mPt4x, mPt4y);

		List<Point> source = new ArrayList<Point>();
		source.add(src_first);
		source.add(src_second);
		source.add(src_third);
		source.add(src_fourth);

		// Packs the four points into the two-channel float matrix that getPerspectiveTransform
		// expects. It needs exactly four points, in the same order as the destination list.
		Mat startM = Converters.vector_Point2f_to_Mat(source);

		// Destination order mirrors the source order: first maps to (0,0), second to (w,0), third
		// to (0,h) and fourth to (w,h). Corners passed in any other order come out mirrored or
		// twisted.
		Point dst_first = new Point(0, 0);
		Point dst_second = new Point(dstWidth, 0);
		Point dst_third = new Point(0, dstHeight);
		Point dst_fourth = new Point(dstWidth, dstHeight);

		List<Point> dest = new ArrayList<Point>();
		dest.add(dst_first);
		dest.add(dst_second);
		dest.add(dst_third);
		dest.add(dst_fourth);

		Mat endM = Converters.vector_Point2f_to_Mat(dest);

		Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM, endM);
		// Samples srcMat through the 3×3 homography into a dstWidth×dstHeight image, so everything
		// outside the chosen quadrilateral is dropped.
		Imgproc.warpPerspective(srcMat, dstMat, perspectiveTransform, new Size(dstWidth,
				dstHeight));

		// The output is RGB_565, so matToBitmap drops alpha when it converts the four-channel Mat.
		Bitmap warped = Bitmap
				.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
		Utils.matToBitmap(dstMat, warped);
		return warped;
	}

	/**
	 * CENTER mode picks one uniform scale that fits the whole bitmap inside maxX×maxY, so the
	 * aspect ratio is kept and smaller images are scaled up. Example: 1000×2000 into a 500×500
	 * frame gives a factor of 0.25 and a 250×500 result.
	 */
	private Bitmap scaleToFit(Bitmap bitmap, int maxX, int maxY) {
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, maxX, maxY), Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * Points are in the coordinates of the bitmap currently shown in imageView. Each one is scaled
	 * by the ratio of full size to shown size on its own axis. Example: a 250-wide preview of a
	 * 1000-wide original turns x=50 into x=200. Keys 0 to 3 are passed to warpPerspective in that
	 * order, so the map must follow its corner order, and a missing key throws.
	 */
	private Bitmap cropWithPoints(Bitmap bitmap, Map<Integer, PointF> points) {

		// CropTask.onPreExecute has just put the scaled preview here, so the ratio is taken
		// against the same size the polygon was drawn over. The drawable must be a BitmapDrawable.
		Bitmap img = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

		float x1 = 0, x2 = 0, x3 = 0, x4 = 0;
		float y1 = 0, y2 = 0, y3 = 0, y4 = 0;

		x1 = (((points.get(0).x) * (bitmap.getWidth()) / (img.getWidth())));
		x2 = (((points.get(1).x) * (bitmap.getWidth()) / (img.getWidth())));
		x3 = (((points.get(2).x) * (bitmap.getWidth()) / (img.getWidth())));
		x4 = (((points.get(3).x) * (bitmap.getWidth()) / (img.getWidth())));

		y1 = (((points.get(0).y) * (bitmap.getHeight()) / (img.getHeight())));
		y2 = (((points.get(1).y) * (bitmap.getHeight()) / (img.getHeight())));
		y3 = (((points.get(2).y) * (bitmap.getHeight()) / (img.getHeight())));
		y4 = (((points.get(3).y) * (bitmap.getHeight()) / (img.getHeight())));

		Log.d("", "POints(" + x1 + "," + y1 + ")" + "(" + x2 + "," + y2 + ")"
				+ "(" + x3 + "," + y3 + ")" + "(" + x4 + "," + y4 + ")");

		return warpPerspective(bitmap, x1, y1, x2, y2, x3, y3, x4, y4);

	}

	// Finds up to three candidate edge lines on each side of the image centre.
	private HashMap<String, ArrayList<Line>> detectLines(Bitmap cropBitmap) {
		Mat outputMat = new Mat(cropBitmap.getHeight(),
				cropBitmap.getWidth(), CvType.CV_8UC1, new Scalar(4));

		Mat orgMat = new Mat();
		Utils.bitmapToMat(cropBitmap, orgMat);
		Mat srcMat = new Mat();
		Mat dstMat = new Mat();

		// The four-channel Mat from bitmapToMat is reduced in place to one grey channel, which
		// Canny and HoughLinesP need.
		Imgproc.cvtColor(orgMat, orgMat,
				Imgproc.COLOR_BGR2GRAY);

		// A large median blur removes text and paper texture but keeps long page borders, so fewer
		// short edges reach Canny.
		Imgproc.medianBlur(orgMat, orgMat, kernelSize);

		Mat edges = new Mat();
		double threshold1 = 20;
		double threshold2 = 80;
		int apertureSize = 3;
		boolean L2gradient = true;
		// Hysteresis thresholds of 20 and 80 with the L2 gradient norm. Edge pixels are kept above
		// 80, or above 20 when connected to a strong edge.
		Imgproc.Canny(orgMat, orgMat, threshold1, threshold2,
				apertureSize, L2gradient);

		Mat element = new Mat();
		// An empty kernel makes OpenCV use its default 3×3 rectangle. One pass thickens the edges
		// so small gaps close before the Hough search.
		Imgproc.dilate(orgMat, orgMat, element, new Point(-1, -1), 1);

		Mat lines = new Mat();

		int threshold;

		ArrayList<Line> topLines = new ArrayList<Line>();
		ArrayList<Line> bottomLines = new ArrayList<Line>();
		ArrayList<Line> leftLines = new ArrayList<Line>();
		ArrayList<Line> rightLines = new ArrayList<Line>();

		// Four passes with vote thresholds 120, 100, 80 and 60. Lines accumulate across passes, so
		// stricter passes fill the three slots per side first. A segment found again in a later
		// pass can be added again while slots remain.
		for (threshold = 120; threshold > 59; threshold -= 20) {

			// lines is reused and overwritten on each pass. Segments shorter than 80 px are
			// ignored, and gaps up to 80 px are bridged. On the 240×320 detection image, 80 px is
			// a third of the width.
			Imgproc.HoughLinesP(orgMat, lines, 1, 0.017453292519943295,
					threshold, 80, 80);

			List<Line> horizontalLines = new ArrayList<Line>();
			List<Line> verticalLines = new ArrayList<Line>();

			for (int i = 0; i < lines.rows(); i++) {
				// Each row holds one segment as x1, y1, x2, y2.
				double[] points = lines.get(i, 0);
				double x1 = points[0];
				double y1 = points[1];
				double x2 = points[2];
				double y2 = points[3];

				Point pt1 = new Point(x1, y1);

				Point pt2 = new Point(x2, y2);

				Line line = new Line(pt1, pt2);

				// The larger extent decides the class. (0,10)-(100,20) has dx 100 > dy 10 and is
				// horizontal. A segment with exactly equal dx and dy falls into neither list.
				if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
					horizontalLines.add(line);
				} else if (Math.abs(x2 - x1) < Math.abs(y2 - y1)) {
					verticalLines.add(line);
				}

			}

			// Integer division happens before widening, so a width of 241 gives a centre of 120.
			double x0 = cropBitmap.getWidth() / 2;
			double y0 = cropBitmap.getHeight() / 2;

			Point imageCenter = new Point(x0, y0);
			Imgproc.circle(outputMat, imageCenter, 6,
					new Scalar(255, 255, 255));

			for (int j = 0; j < horizontalLines.size(); j++) {
				// Both endpoints must lie on the same side of the centre. With centre y 160, a
				// segment from y 40 to y 55 is a top candidate, while one from 150 to 170 crosses
				// the centre and is skipped.
				if (horizontalLines.get(j).start.y < imageCenter.y
						&& horizontalLines.get(j).end.y < imageCenter.y) {

					Line finalLine = horizontalLines.get(j);

					if (topLines.size() < 3) {
						topLines.add(finalLine);
					}

				} else if (horizontalLines.get(j).start.y > imageCenter.y
						&& horizontalLines.get(j).end.y > imageCenter.y) {

					Line finalLine = horizontalLines.get(j);

					if (bottomLines.size() < 3) {
						bottomLines.add(finalLine);
					}

				}
			}

			// Same rule on x for vertical segments: both endpoints left of centre make a left
			// candidate, and both right of it make a right candidate.
			for (int j = 0; j < verticalLines.size(); j++) {
				if (verticalLines.get(j).start.x < imageCenter.x
						&& verticalLines.get(j).end.x < imageCenter.x) {

					Line finalLine = verticalLines.get(j);

					if (leftLines.size() < 3) {
						leftLines.add(finalLine);
					}
				} else if (verticalLines.get(j).start.x > imageCenter.x
						&& verticalLines.get(j).end.x > imageCenter.x) {

					Line finalLine = verticalLines.get(j);

					if (rightLines.size() < 3) {
						rightLines.add(finalLine);
					}

				}
			}
		}

		Bitmap _bitmap2 = Bitmap.createBitmap(cropBitmap.getWidth(), cropBitmap.getHeight(),
				Bitmap.Config.RGB_565);
		Utils.matToBitmap(outputMat, _bitmap2);

		// Every key is always present, but any list may be empty when no segment qualified.
		HashMap<String, ArrayList<Line>> returnLines = new HashMap<String, ArrayList<Line>>();
		returnLines.put("top", topLines);
		returnLines.put("bottom", bottomLines);
		returnLines.put("left", leftLines);
		returnLines.put("right", rightLines);

		return returnLines;

	}

	/**
	 * Corner ordering is delegated to the polygon view, and the resulting map is handed straight
	 * to setPoints.
	 */
	private Map<Integer, PointF> mapPoints(Bitmap cropBitmap,
			List<PointF> pointFs) {

		return polygonView.getOrderedPoints(pointFs);
	}

	/**
	 * Intersects the infinite lines through AB and CD by Cramer's rule, so the result can lie
	 * beyond both segments or outside the image. Example: AB (0,0)-(10,0) and CD (5,-5)-(5,5) give
	 * a1=0, b1=-10, c1=0, a2=10, b2=0, c2=50 and determinant 100, so the result is (5,0). A
	 * zero-length segment also gives a zero determinant.
	 */
	private Point intersect(Point a, Point b, Point c, Point d) {

		// Line AB represented as a1x + b1y = c1
		double a1 = b.y - a.y;
		double b1 = a.x - b.x;
		double c1 = a1 * (a.x) + b1 * (a.y);

		// Line CD represented as a2x + b2y = c2
		double a2 = d.y - c.y;
		double b2 = c.x - d.x;
		double c2 = a2 * (c.x) + b2 * (c.y);

		double determinant = a1 * b2 - a2 * b1;

		if (determinant == 0) {
			// The lines are parallel; fall back to the origin
			return new Point(0, 0);
		} else {
			double x = (b2 * c1 - b1 * c2) / determinant;
			double y = (a1 * c2 - a2 * c1) / determinant;
			return new Point(x, y);
		}

	}

	/**
	 * Segment given by two OpenCV points. The constructor stores the references it is given
	 * without copying them.
	 */
	private class Line {
		Point start;
		Point end;

		Line(Point start, Point end) {
			this.start = start;
			this.end = end;
		}

	}

	private double distance(Point pt1, Point pt2) {

		double x1, x2, y1, y2;

		x1 = pt1.x;
		y1 = pt1.y;

		x2 = pt2.x;
		y2 = pt2.y;

		return Math.sqrt((1 * Math.pow((x2 - x1), 2))
				+ (1 * Math.pow(y2 - y1, 2)));
	}

	/**
	 * Matches by coordinate values rather than identity and removes only the first match. A
	 * duplicated line therefore stays a candidate. Callers pass a line taken from the same list,
	 * so a match exists.
	 */
	private void removeLine(Line line, ArrayList<Line> lineArray) {

		for (int i = 0; i < lineArray.size(); i++) {

			if (lineArray.get(i).start.x == line.start.x
					&& lineArray.get(i).start.y == line.start.y
					&& lineArray.get(i).end.x == line.end.x
					&& lineArray.get(i).end.y == line.end.y) {
				
				lineArray.remove(i);
				break;
			}

		}
	}
	
	
	/**
	 * Candidate lines per side, in detection-image coordinates. doInBackground replaces them on
	 * every run, and adjustCorners shrinks them.
	 */
	ArrayList<Line> topLines = null;
	ArrayList<Line> bottomLines = null;
	ArrayList<Line> leftLines = null;
	ArrayList<Line> rightLines = null;

	/**
	 * Moves the point in place onto the nearest image border. Example: in 240×320, (-12,330)
	 * becomes (0,320).
	 */
	private void clampPoint(Point point) {
		if (point.x < 0)
			point.x = 0;
		if (point.x > imageWidth)
			point.x = imageWidth;
		if (point.y < 0)
			point.y = 0;
		if (point.y > imageHeight)
			point.y = imageHeight;

	}

	// Intersects the chosen edges into corners; while a corner falls outside the
	// image, the offending line is dropped and the corners are recomputed.
	private void adjustCorners() {

		Line topLine = findTopLine();
		Line bottomLine = findBottomLine();
		Line leftLine = findLeftLine();
		Line rightLine = findRightLine();

		topLeft = intersect(topLine.start, topLine.end, leftLine.start,
				leftLine.end);
		topRight = intersect(topLine.start, topLine.end, rightLine.start,
				rightLine.end);
		bottomLeft = intersect(bottomLine.start, bottomLine.end,
				leftLine.start, leftLine.end);
		bottomRight = intersect(bottomLine.start, bottomLine.end,
				rightLine.start, rightLine.end);

		if (isOutOfBounds(topLeft)) {

			// A top line is dropped only if another candidate remains and its extension meets the
			// left or right image border above or below the image, meaning it tilts out of the
			// frame.
			if (topLines.size() > 1 && crossesLeftRight(topLine)) {
				removeLine(topLine, topLines);

				adjustCorners();
				return;

			}

			if (leftLines.size() > 1 && crossesTopBottom(leftLine)) {
				removeLine(leftLine, leftLines);

				adjustCorners();
				return;

			}

			// With no removable line left, the corner is forced onto the image border instead.
			clampPoint(topLeft);

		} else if (isOutOfBounds(topRight)) {

			if (topLines.size() > 1 && crossesLeftRight(topLine)) {
				removeLine(topLine, topLines);

				adjustCorners();
				return;

			}

			// Both right-line branches test the line against the top and bottom borders.
			if (rightLines.size() > 1 && crossesTopBottomAlt(rightLine)) {
				removeLine(rightLine, rightLines);
				adjustCorners();
				return;

			}

			clampPoint(topRight);

		} else if (isOutOfBounds(bottomLeft)) {

			// Both bottom-line branches test the line against the left and right borders.
			if (bottomLines.size() > 1 && crossesLeftRightAlt(bottomLine)) {
				removeLine(bottomLine, bottomLines);
				adjustCorners();
				return;

			}

			if (leftLines.size() > 1 && crossesTopBottom(leftLine)) {
				removeLine(leftLine, leftLines);
				adjustCorners();
				return;

			}

			clampPoint(bottomLeft);

		} else if (isOutOfBounds(bottomRight)) {

			if (bottomLines.size() > 1 && crossesLeftRightAlt(bottomLine)) {
				removeLine(bottomLine, bottomLines);
				adjustCorners();
				return;

			}

			if (rightLines.size() > 1 && crossesTopBottomAlt(rightLine)) {
				removeLine(rightLine, rightLines);
				adjustCorners();
				return;

			}

			clampPoint(bottomRight);
		}

	}

	/**
	 * Size of the detection image (240×320 after doInBackground). All bounds checks and clamping
	 * use it.
	 */
	int imageWidth = 0;
	int imageHeight = 0;

	/**
	 * Picks the candidate whose crossing with the vertical centre line lies farthest from center,
	 * so the outermost top edge wins. Example: centre (120,160), crossings at y 40 and y 10 give
	 * distances 120 and 150, and the y=10 line is chosen. Ties keep the earlier line. At least one
	 * entry is required.
	 */
	private Line findTopLine() {

		Line finalTopLine = topLines.get(0);

		if (topLines.size() > 1) {
			Point pt1 = new Point(imageWidth / 2, 0);
			Point pt2 = new Point(imageWidth / 2, imageHeight);

			Line vertMiddle = new Line(pt1, pt2);

			Point t1 = intersect(vertMiddle.start, vertMiddle.end,
					topLines.get(0).start, topLines.get(0).end);

			double firstDistance = distance(center, t1);

			for (int i = 1; i < topLines.size(); i++) {

				double curDistance = distance(center,
						intersect(vertMiddle.start, vertMiddle.end,
								topLines.get(i).start, topLines.get(i).end));
				if (curDistance > firstDistance) {

					finalTopLine = topLines.get(i);

					firstDistance = curDistance;

				}
			}

		}

		return finalTopLine;

	}

	/**
	 * Same selection as findTopLine, measured along the vertical centre line, over the bottom
	 * candidates.
	 */
	private Line findBottomLine() {

		Line finalBottomLine = bottomLines.get(0);

		if (bottomLines.size() > 1) {
			Point pt1 = new Point(imageWidth / 2, 0);
			Point pt2 = new Point(imageWidth / 2, imageHeight);

			Line vertMiddle = new Line(pt1, pt2);

			Point t1 = intersect(vertMiddle.start, vertMiddle.end,
					bottomLines.get(0).start, bottomLines.get(0).end);

			double firstDistance = distance(center, t1);

			for (int i = 1; i < bottomLines.size(); i++) {

				double curDistance = distance(center,
						intersect(vertMiddle.start, vertMiddle.end,
								bottomLines.get(i).start, bottomLines.get(i).end));
				if (curDistance > firstDistance) {

					finalBottomLine = bottomLines.get(i);

					firstDistance = curDistance;

				}
			}

		}

		return finalBottomLine;

	}

	/**
	 * Measures along the horizontal centre line y = imageHeight/2 and keeps the left candidate
	 * that crosses it farthest from center.
	 */
	private Line findLeftLine() {

		Line finalLeftLine = leftLines.get(0);

		if (leftLines.size() > 1) {
			Point pt1 = new Point(0, imageHeight / 2);
			Point pt2 = new Point(imageWidth, imageHeight / 2);

			Line horizMiddle = new Line(pt1, pt2);

			Point t1 = intersect(horizMiddle.start, horizMiddle.end,
					leftLines.get(0).start, leftLines.get(0).end);

			double firstDistance = distance(center, t1);

			for (int i = 1; i < leftLines.size(); i++) {

				double curDistance = distance(center,
						intersect(horizMiddle.start, horizMiddle.end,
								leftLines.get(i).start, leftLines.get(i).end));
				if (curDistance > firstDistance) {

					finalLeftLine = leftLines.get(i);

					firstDistance = curDistance;

				}
			}

		}

		return finalLeftLine;

	}

	/**
	 * Same selection as findLeftLine, over the right candidates.
	 */
	private Line findRightLine() {

		Line finalRightLine = rightLines.get(0);

		if (rightLines.size() > 1) {
			Point pt1 = new Point(0, imageHeight / 2);
			Point pt2 = new Point(imageWidth, imageHeight / 2);

			Line horizMiddle = new Line(pt1, pt2);

			Point t1 = intersect(horizMiddle.start, horizMiddle.end,
					rightLines.get(0).start, rightLines.get(0).end);

			double firstDistance = distance(center, t1);

			for (int i = 1; i < rightLines.size(); i++) {

				double curDistance = distance(center,
						intersect(horizMiddle.start, horizMiddle.end,
								rightLines.get(i).start, rightLines.get(i).end));
				if (curDistance > firstDistance) {

					finalRightLine = rightLines.get(i);

					firstDistance = curDistance;

				}
			}

		}

		return finalRightLine;

	}

	
	
	/**
	 * Corners in detection-image coordinates, written by adjustCorners (which may clamp them in
	 * place) and read by DetectTask.onPostExecute.
	 */
	Point topLeft = null;
	Point topRight = null;
	Point bottomLeft = null;
	Point bottomRight = null;
	
	
	/**
	 * True when the line's extension meets the border x=0 or x=imageWidth at a y outside
	 * 0..imageHeight. Example in 240×320: the line through (20,5) and (220,-5) reaches y=-6 at
	 * x=240, so it returns true. A vertical line gives the origin fallback from intersect and
	 * counts as inside.
	 */
	boolean crossesLeftRight(Line l) {
		boolean crosses = false;

		Point b1 = new Point(0, 0);
		Point b2 = new Point(0, imageHeight);

		Line leftEdge = new Line(b1, b2);

		Point t1 = intersect(leftEdge.start, leftEdge.end, l.start, l.end);

		if (isOutOfBounds(t1))
			return true;

		b1 = new Point(imageWidth, 0);
		b2 = new Point(imageWidth, imageHeight);

		Line rightEdge = new Line(b1, b2);

		t1 = intersect(rightEdge.start, rightEdge.end, l.start, l.end);

		if (isOutOfBounds(t1))
			return true;

		return crosses;
	}

	/**
	 * Bounds are inclusive, so a point exactly on the border, such as x == imageWidth, counts as
	 * inside.
	 */
	boolean isOutOfBounds(Point pt) {
		boolean outOfBounds = false;
		if (pt.x < 0)
			outOfBounds = true;
		if (pt.x > imageWidth)
			outOfBounds = true;
		if (pt.y < 0)
			outOfBounds = true;
		if (pt.y > imageHeight)
			outOfBounds = true;

		return outOfBounds;

	}

	/**
	 * Performs the same two border tests as crossesLeftRight. adjustCorners uses it for the bottom
	 * line.
	 */
	boolean crossesLeftRightAlt(Line l) {
		boolean crosses = false;

		Point b1 = new Point(0, 0);
		Point b2 = new Point(0, imageHeight);

		Line leftEdge = new Line(b1, b2);

		Point t1 = intersect(leftEdge.start, leftEdge.end, l.start, l.end);

		if (isOutOfBounds(t1))
			return true;

		b1 = new Point(imageWidth, 0);
		b2 = new Point(imageWidth, imageHeight);

		Line rightEdge = new Line(b1, b2);

		t1 = intersect(rightEdge.start, rightEdge.end, l.start, l.end);

		if (isOutOfBounds(t1))
			return true;

		return crosses;
	}

	/**
	 * True when the line's extension meets y=0 or y=imageHeight at an x outside 0..imageWidth. A
	 * horizontal line yields the origin fallback and returns false.
	 */
	boolean crossesTopBottom(Line l) {
		boolean crosses = false;

		Point b1 = new Point(0, 0);
		Point b2 = new Point(imageWidth, 0);

		Line topMiddle = new Line(b1, b2);

		Point t1 = intersect(topMiddle.start, topMiddle.end, l.start, l.end);

		if (isOutOfBounds(t1))
			return true;

		b1 = new Point(0, imageHeight);
		b2 = new Point(imageWidth, imageHeight);

		Line botMiddle = new Line(b1, b2);

		t1 = intersect(botMiddle.start, botMiddle.end, l.start, l.end);

		if (isOutOfBounds(t1))
			return true;

		return crosses;
	}

	/**
	 * Performs the same two border tests as crossesTopBottom. adjustCorners uses it for the right
	 * line.
	 */
	boolean crossesTopBottomAlt(Line l) {
		boolean crosses = false;

		Point b1 = new Point(0, 0);
		Point b2 = new Point(imageWidth, 0);

		Line topMiddle = new Line(b1, b2);

		Point t1 = intersect(topMiddle.start, topMiddle.end, l.start, l.end);

		if (isOutOfBounds(t1))
			return true;

		b1 = new Point(0, imageHeight);
		b2 = new Point(imageWidth, imageHeight);

		Line botMiddle = new Line(b1, b2);

		t1 = intersect(botMiddle.start, botMiddle.end, l.start, l.end);

		if (isOutOfBounds(t1))
			return true;

		return crosses;
	}

	/**
	 * Centre of the detection image, set in doInBackground. The find methods measure distances
	 * from it.
	 */
	Point center = null;

	/**
	 * AsyncTask.execute must be called on the UI thread. onPreExecute then replaces the full
	 * bitmap with the scaled preview.
	 */
	public void detectCorners() {
		imageView.setImageBitmap(originalBitmap);
		new DetectTask().execute();
	}
	
	
	/**
	 * onPreExecute prepares bitmaps on the UI thread, doInBackground fills the shared line lists
	 * and corners on a worker thread, and onPostExecute pushes the corners to the overlay.
	 */
	public class DetectTask extends AsyncTask<Void, Void, Void> {

		Bitmap scratch = null;
		Bitmap preview = null;
		Bitmap smallImage = null;
		Bitmap largeImage = null;

		@Override
		protected void onPreExecute() {

			// Fitting to sourceFrame needs the frame's measured size, which is why onCreate defers
			// detection with post.
			Bitmap sized = scaleToFit(originalBitmap, sourceFrame.getWidth(),
					sourceFrame.getHeight());
			imageView.setImageBitmap(sized);

			preview = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

			// Both copies are stretched to fixed 3:4 sizes regardless of the photo's aspect ratio.
			// Coordinates convert between them by exactly 2/3 on each axis.
			smallImage = Bitmap.createScaledBitmap(originalBitmap, 240, 320, false);
			largeImage = Bitmap.createScaledBitmap(originalBitmap, 360, 480, false);

			// The apply button stays disabled until onPostExecute, so a crop can't start from
			// half-set corners.
			progressLayout.setVisibility(View.VISIBLE);
			applyButton.setEnabled(false);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Fresh lists keep a rerun from inheriting lines added or removed by an earlier
			// adjustCorners.
			topLines = new ArrayList<Line>();
			bottomLines = new ArrayList<Line>();
			leftLines = new ArrayList<Line>();
			rightLines = new ArrayList<Line>();

			imageWidth = smallImage.getWidth();
			imageHeight = smallImage.getHeight();

			// With the 240×320 copy this is (120,160).
			center = new Point(imageWidth / 2, imageHeight / 2);

			HashMap<String, ArrayList<Line>> MapOflines = detectLines(smallImage);

			if ((MapOflines.get("top").size() == 0)
					|| (MapOflines.get("bottom").size() == 0)
					|| (MapOflines.get("left").size() == 0)
					|| (MapOflines.get("right").size() == 0)) {

				// Sides missing on the small image are taken from the larger one,
				// scaled back to the small image's coordinates
				HashMap<String, ArrayList<Line>> MapOfLargelines = detectLines(largeImage);

				if (MapOflines.get("top").size() == 0) {

					ArrayList<Line> bigLine = MapOfLargelines.get("top");

					for (int i = 0; i < bigLine.size(); i++) {

						// Large-image coordinates are scaled to the small image by 2/3 on each
						// axis. Example: (180,240) becomes (120,160).
						Point pt1 = new Point(bigLine.get(i).start.x * 240.0 / 360.0,
								bigLine.get(i).start.y * 320.0 / 480.0);
						Point pt2 = new Point(bigLine.get(i).end.x * 240.0 / 360.0,
								bigLine.get(i).end.y * 320.0 / 480.0);

						topLines.add(new Line(pt1, pt2));

					}

				} else {
					topLines.addAll(MapOflines.get("top"));
				}

				if (MapOflines.get("bottom").size() == 0) {
					ArrayList<Line> bigLine = MapOfLargelines.get("bottom");

					for (int i = 0; i < bigLine.size(); i++) {
						Point pt1 = new Point(bigLine.get(i).start.x * 240.0 / 360.0,
								bigLine.get(i).start.y * 320.0 / 480.0);
						Point pt2 = new Point(bigLine.get(i).end.x * 240.0 / 360.0,
								bigLine.get(i).end.y * 320.0 / 480.0);

						bottomLines.add(new Line(pt1, pt2));

					}

				} else {
					bottomLines.addAll(MapOflines.get("bottom"));
				}

				if (MapOflines.get("left").size() == 0) {
					ArrayList<Line> bigLine = MapOfLargelines.get("left");

					for (int i = 0; i < bigLine.size(); i++) {
						Point pt1 = new Point(bigLine.get(i).start.x * 240.0 / 360.0,
								bigLine.get(i).start.y * 320.0 / 480.0);
						Point pt2 = new Point(bigLine.get(i).end.x * 240.0 / 360.0,
								bigLine.get(i).end.y * 320.0 / 480.0);

						leftLines.add(new Line(pt1, pt2));

					}

				} else {
					leftLines.addAll(MapOflines.get("left"));

				}

				if (MapOflines.get("right").size() == 0) {
					ArrayList<Line> bigLine = MapOfLargelines.get("right");

					for (int i = 0; i < bigLine.size(); i++) {
						Point pt1 = new Point(bigLine.get(i).start.x * 240.0 / 360.0,
								bigLine.get(i).start.y * 320.0 / 480.0);
						Point pt2 = new Point(bigLine.get(i).end.x * 240.0 / 360.0,
								bigLine.get(i).end.y * 320.0 / 480.0);

						rightLines.add(new Line(pt1, pt2));

					}

				} else {
					rightLines.addAll(MapOflines.get("right"));

				}

			} else {

				topLines.addAll(MapOflines.get("top"));
				bottomLines.addAll(MapOflines.get("bottom"));
				leftLines.addAll(MapOflines.get("left"));
				rightLines.addAll(MapOflines.get("right"));

			}

			// Sides still without a line fall back to the image border
			if (topLines.size() == 0) {
				Point pt1 = new Point(0, 0);
				Point pt2 = new Point(smallImage.getWidth(), 0);
				Line topLine = new Line(pt1, pt2);

				topLines.add(topLine);

			}

			if (leftLines.size() == 0) {
				Point pt1 = new Point(0, 0);
				Point pt2 = new Point(0, smallImage.getHeight());
				Line leftLine = new Line(pt1, pt2);

				leftLines.add(leftLine);

			}

			if (bottomLines.size() == 0) {

				Point pt1 = new Point(0, smallImage.getHeight());
				Point pt2 = new Point(smallImage.getWidth(), smallImage.getHeight());
				Line bottomLine = new Line(pt1, pt2);

				bottomLines.add(bottomLine);

			}

			if (rightLines.size() == 0) {

				Point pt1 = new Point(smallImage.getWidth(), smallImage.getHeight());
				Point pt2 = new Point(smallImage.getWidth(), 0);
				Line rightLine = new Line(pt1, pt2);

				rightLines.add(rightLine);

			}

			// Needs every list non-empty, which the border fallbacks above guarantee.
			adjustCorners();

			return null;
		}

		/**
		 * Scales each corner from the 240×320 space to the preview with separate x and y ratios,
		 * rounded to whole pixels. Example: a 300×400 preview turns (60,80) into (75,100). Corners
		 * are added as top-left, top-right, bottom-left, bottom-right.
		 */
		protected void onPostExecute(Void result) {

			List<PointF> corners = new ArrayList();
			float x1 = (float) Math.round(topLeft.x * preview.getWidth()
					/ (smallImage.getWidth()));
			float y1 = (float) Math.round(topLeft.y * preview.getHeight()
					/ (smallImage.getHeight()));

			corners.add(new PointF(x1, y1));

			float x2 = (float) Math.round(topRight.x * preview.getWidth()
					/ (smallImage.getWidth()));
			float y2 = (float) Math.round(topRight.y * preview.getHeight()
					/ (smallImage.getHeight()));

			corners.add(new PointF(x2, y2));

			float x3 = (float) Math.round(bottomLeft.x * preview.getWidth()
					/ (smallImage.getWidth()));
			float y3 = (float) Math.round(bottomLeft.y * preview.getHeight()
					/ (smallImage.getHeight()));

			corners.add(new PointF(x3, y3));

			float x4 = (float) Math.round(bottomRight.x * preview.getWidth()
					/ (smallImage.getWidth()));
			float y4 = (float) Math.round(bottomRight.y * preview.getHeight()
					/ (smallImage.getHeight()));

			corners.add(new PointF(x4, y4));

			Map<Integer, PointF> pointsMap = mapPoints(null, corners);

			polygonView.setPoints(pointsMap);
			polygonView.setVisibility(View.VISIBLE);
			// The overlay is sized to the preview plus scanPadding on each side and centred in the
			// frame.
			int padding = (int) getResources().getDimension(
					R.dimen.scanPadding);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					preview.getWidth() + 2 * padding, preview.getHeight()
							+ 2 * padding);
			layoutParams.gravity = Gravity.CENTER;
			polygonView.setLayoutParams(layoutParams);

			applyButton.setEnabled(true);
			progressLayout.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

	}

	/**
	 * onPreExecute shows the preview again and reads the overlay points, doInBackground warps the
	 * full-size original, and onPostExecute publishes the result.
	 */
	public class CropTask extends AsyncTask<Void, Void, Void> {

		Map<Integer, PointF> points = null;

		@Override
		protected void onPreExecute() {
			progressLayout.setVisibility(View.VISIBLE);
			statusText.setText("Please wait..");

			applyButton.setEnabled(false);
			// Restores the preview so cropWithPoints scales against the same size the polygon
			// coordinates belong to.
			Bitmap sized = scaleToFit(originalBitmap, sourceFrame.getWidth(),
					sourceFrame.getHeight());
			imageView.setImageBitmap(sized);

			points = polygonView.getPoints();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			croppedBitmap = cropWithPoints(originalBitmap, points);

			return null;
		}

		protected void onPostExecute(Void result) {

			progressLayout.setVisibility(View.GONE);

			// The cropped bitmap is handed back through Global rather than through the result
			// intent.
			Global.globalObj.setBitmap(croppedBitmap);

			// issave is a one-shot flag: it is cleared before SaveTask runs, and the activity
			// finishes only after saving.
			if (!Global.globalObj.issave) {
				setResult(RESULT_OK);
				finish();
			} else {
				Global.globalObj.issave = false;
				new SaveTask().execute();

			}

			super.onPostExecute(result);

		}

	}

	/**
	 * Runs Global.globalObj.savePageMain("Edited") off the UI thread, then finishes with
	 * RESULT_OK.
	 */
	public class SaveTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			progressLayout.setVisibility(View.VISIBLE);

			statusText.setText("Please wait..");

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			Global.globalObj.savePageMain("Edited");

			return null;
		}

		protected void onPostExecute(Void result) {

			progressLayout.setVisibility(View.GONE);

			setResult(RESULT_OK);
			finish();

			super.onPostExecute(result);

		}

	}

	/**
	 * Set when the user leaves through cancel_crop or Next without saving.
	 */
	boolean accepted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_perspective);

		accepted = false;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(new IconDrawable(this, MaterialIcons.md_clear).colorRes(
				R.color.white).actionBarSize());
		
		setTitle("");

		progressLayout = (LinearLayout) findViewById(R.id.effectsdialog);
		progressLayout.setVisibility(View.GONE);

		statusText = (TextView) findViewById(R.id.effecttext);
		applyButton = (Button) findViewById(R.id.apply_crop);

		density = getResources().getDisplayMetrics().density;

		imageView = (ImageView) findViewById(R.id.actualimage);

		Bundle extras = getIntent().getExtras();
		// A given image path replaces the bitmap held by Global. Otherwise the activity
		// edits the bitmap already there.
		if (extras != null && extras.containsKey("image-path")) {
			originalBitmap = BitmapFactory.decodeFile(extras
					.getString("image-path"));
			Global.globalObj.setBitmap(originalBitmap);
		} else
			originalBitmap = Global.globalObj.getBitmap();

		sourceFrame = (FrameLayout) findViewById(R.id.sourceFrame);
		polygonView = (PolygonView) findViewById(R.id.polygonView);
		
		RelativeLayout mainlay = (RelativeLayout) findViewById(R.id.mainlay);
		// Corner detection needs the laid-out frame size
		mainlay.post(new Runnable() {
			@Override
			public void run() {
				detectCorners();
				// ready gates the Crop menu item. It becomes true as soon as detection starts, not
				// when it finishes.
				ready = true;
			}
		});

		findViewById(R.id.crop_apply).setVisibility(View.GONE);

		findViewById(R.id.apply_crop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CropTask().execute();
			}

		});
		
		findViewById(R.id.cancel_crop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Leaves without cropping but still reports RESULT_OK, with Global holding the
				// uncropped source. If issave is set, it is cleared and SaveTask runs first.
				if (!Global.globalObj.issave) {
					accepted = true;
					setResult(RESULT_OK);
					finish();
				} else {
					Global.globalObj.issave = false;
					new SaveTask().execute();

				}
				
			}

		});

	}

	private FrameLayout sourceFrame = null;

	private PolygonView polygonView;

	boolean ready = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item is matched later by its title text, so the title string here and in
		// onOptionsItemSelected must stay equal.
		menu.add("Crop")
				.setIcon(
						((new IconDrawable(this, MaterialIcons.md_done))
								.colorRes(R.color.white).actionBarSize()))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home button cancels with RESULT_CANCELED and never runs CropTask or SaveTask.
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();

			return true;
		}

		String title = item.getTitle().toString();
		if (title.equals("Crop")) {
			if (ready)
				new CropTask().execute();
		}
		// Next follows the same path as cancel_crop: it either finishes straight away or clears
		// issave and saves first.
		if (title.equals("Next")) {

			if (!Global.globalObj.issave) {
				accepted = true;
				setResult(RESULT_OK);
				finish();
			} else {
				Global.globalObj.issave = false;
				new SaveTask().execute();

			}

		}
		return super.onOptionsItemSelected(item);
	}

}
