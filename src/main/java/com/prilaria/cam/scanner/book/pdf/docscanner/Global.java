/*
 * Keeps one shared instance that carries the page being edited between screens and writes it to
 * storage. getInstance must run first: it records the context, resets the root folder and creates
 * the instance once, and later calls return that same instance. A bitmap set through setBitmap is
 * saved by savePage or savePageMain into Original, Edited and Thumbnail folders, all named by the
 * shared pageno timestamp, and deletePage removes those three files. Other helpers decode and
 * downscale images for display, copy the OCR language data from the assets, read and write text
 * files, swap pages and remove folders.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * To hold the value that will be updated/fetched from other activity
 * 
 */
public class Global {

	/**
	 * Single shared instance; getInstance creates it the first time it runs and returns it on
	 * every later call.
	 */
	public static Global globalObj = null;
	/**
	 * Root of every page and text path. getInstance resets it to the app's external files folder
	 * on each call, and saveTempppFile points it at SmartScan, so whichever of these ran last
	 * decides where later saves go.
	 */
	public static String APP_FOLDER = "DocScanner";
	/**
	 * Set on each getInstance call; the preference, asset and Toast code reads it, so those
	 * methods throw a NullPointerException if getInstance never ran.
	 */
	static Context mContext = null;

	/**
	 * Decodes the file at full size and scales it into an 88 by 88 pixel bitmap without keeping
	 * the aspect ratio, so a 1000 by 500 image is squeezed to a square.
	 */
	public Bitmap getResizedBitmap(String path) {
		Bitmap bm = BitmapFactory.decodeFile(path);
		int width = bm.getWidth();
		int height = bm.getHeight();
		if (height > 1400) {
			height = 1280;
		}
		float scaleWidth = ((float) 88) / width;
		float scaleHeight = ((float) 88) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
	}

	/**
	 * Scales so the longer side becomes 1280 pixels and keeps the ratio: 2000 by 1500 gives 1280
	 * by 960. A square image takes the else branch and comes out 1280 by 1280, and smaller images
	 * are scaled up the same way.
	 */
	public Bitmap getBitmapToDisplay(Bitmap bitmap) {
		Bitmap rebitmap;

		if (bitmap.getWidth() > bitmap.getHeight()) {
			int width = 1280;
			int height = (int) ((double) width / bitmap.getWidth() * bitmap
					.getHeight());
			rebitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		} else {
			int height = 1280;
			int width = (int) ((double) height / bitmap.getHeight() * bitmap
					.getWidth());
			rebitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return rebitmap;
	}

	/**
	 * Decodes twice: first only the bounds, to pick a sample size that fits 480 by 640, then the
	 * pixels at that reduced size in RGB_565, at two bytes a pixel. Returns null if the file can't
	 * be opened or decoded.
	 */
	public Bitmap getBitmapToDisplay(String filepath) {
		Bitmap todisplay = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream bounds = new FileInputStream(filepath);
			BitmapFactory.decodeStream(bounds, null, o);
			bounds.close();
			// Find the scale value for the display size
			int inSampleSize = calculateInSampleSize(o, 480, 640);

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			if (inSampleSize > 1) {
				o2.inSampleSize = inSampleSize;
			}
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			todisplay = BitmapFactory.decodeFile(filepath, o2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return todisplay;
	}

	/**
	 * Page image shared between screens; setBitmap and getBitmap reach it through globalObj, and
	 * the save methods write it out.
	 */
	private Bitmap bitmapimg;

	/**
	 * Subfolder under APP_FOLDER that holds the Original, Edited and Thumbnail page folders.
	 */
	String DOC_FOLDER = "NewDoc";
	/**
	 * Millisecond timestamp that names the current page as Page_<pageno>.jpg in every page folder;
	 * an Original save sets it, and Edited saves, thumbnails and deletePage reuse it.
	 */
	long pageno = 0;
	/**
	 * When true, the next Original save keeps the current pageno, so it overwrites that page, and
	 * then clears the flag.
	 */
	public boolean replace = false;
	public boolean issave = false;
	JSONObject statusJSon = null;
	boolean addpage = false;
	int adinccount = 0;
	ArrayList<String> documentsnames = null;

	

	/**
	 * Stores the purchase flag in the private Settings preferences; commit writes it synchronously
	 * before returning.
	 */
	public void setAdFreeAsTrue() {
		SharedPreferences settings = mContext.getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isadfree", true);
		editor.commit();
	}

	/**
	 * Returns the stored purchase flag: false until the ad-free purchase is made.
	 */
	public boolean getIsAdFree() {
		return mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
				.getBoolean("isadfree", false);
	}

	/**
	 * Every call replaces the stored context and APP_FOLDER, even when the instance already
	 * exists, so the most recent caller's context is the one kept.
	 */
	public static Global getInstance(Context context) {

		Global.mContext = context;

		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		APP_FOLDER = extStorageDirectory
				+ "/Android/data/com.prilaria.cam.scanner.book.pdf.docscanner/files/";
		// getDir creates this private folder when it doesn't exist, so the mkdirs call after it
		// only repeats that.
		File appDirectory = mContext.getDir("DocDirecTpRivete",
				Context.MODE_PRIVATE);
		appDirectory.mkdirs();

		if (Global.globalObj == null) {
				Global.globalObj = new Global();
				// The list starts empty only when the instance is first created; later calls keep
				// its contents.
				Global.globalObj.documentsnames = new ArrayList<String>();
				return Global.globalObj;
		} else {
			return Global.globalObj;
		}

	}

	/**
	 * To store the value in variable
	 * 
	 * @param bm
	 */
	public void setBitmap(Bitmap bm) {
		// Writes to the shared instance rather than to this, so the value is the same whichever
		// Global reference makes the call.
		globalObj.bitmapimg = bm;
	}

	/**
	 * To get the value of stored variable
	 * 
	 */
	public Bitmap getBitmap() {
		return globalObj.bitmapimg;
	}

	private Bitmap tempBitmap;

	/**
	 * A second bitmap slot, beside the page bitmap of setBitmap.
	 */
	public void setTempBitmap(Bitmap bm) {
		globalObj.tempBitmap = bm;
	}

	/**
	 * Decodes the image at path, turned upright by the rotation its EXIF data gives.
	 */
	public static Bitmap loadRotatedBitmap(String path) {
		Bitmap bm = BitmapFactory.decodeFile(path);
		int degrees = 0;
		// A failed EXIF read leaves degrees at 0. Orientations other than the three plain
		// rotations, such as mirrored ones, also leave the image unrotated.
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bm == null || degrees == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Filtering smooths the rotated copy. For 90 and 270 degrees the sides swap, so 3000 by
		// 4000 becomes 4000 by 3000.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * Writes b as a JPEG at quality 100 to APP_FOLDER/NewDoc/<type>/<name>, replacing any file
	 * already there. The File is returned even when writing failed, so a caller can't tell from it
	 * whether the save worked.
	 */
	public File saveTempFile(String type, Bitmap b, String name) {

		File appDirectory = new File(APP_FOLDER + "/" + DOC_FOLDER + "/" + type
				+ "/");
		appDirectory.mkdirs();

		String pagename = name;

		// Create a file to save the image
		File file = new File(appDirectory, pagename);
		if (file.exists()) {
			file.delete();
		}
		try {
			OutputStream outStream = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	public File saveTempppFile(Bitmap b, String name) {

		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		// This reassignment outlives the call: later page and text paths are built under SmartScan
		// until getInstance resets the folder.
		APP_FOLDER = extStorageDirectory + "/SmartScan/";
		File appDirectory = new File(extStorageDirectory + "/SmartScan/");
		appDirectory.mkdirs();

		String pagename = name;

		// Create a file to save the image
		File file = new File(appDirectory, pagename);
		if (file.exists()) {
			file.delete();
		}
		try {
			OutputStream outStream = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Deletes the current page's Edited, Original and Thumbnail files on a new thread. pageno is
	 * read when the thread runs, not when this is called, so changing pageno before the thread
	 * starts moves the deletion to the new page.
	 */
	public void deletePage() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				File appDirectory = new File(APP_FOLDER + "/" + DOC_FOLDER
						+ "/");
				String pagename;
				File file;

				pagename = "Edited/" + "Page_" + pageno + ".jpg";
				file = new File(appDirectory, pagename);
				if (file.exists()) {
					Log.e("", "DSC:Editedfiledelete" + file.delete());
				}

				pagename = "Original/" + "Page_" + pageno + ".jpg";
				file = new File(appDirectory, pagename);
				if (file.exists()) {
					Log.e("", "DSC:Originalfiledelete" + file.delete());
				}

				pagename = "Thumbnail/" + "Page_" + pageno + ".jpg";
				file = new File(appDirectory, pagename);
				if (file.exists()) {
					Log.e("", "DSC:Thumbnailfiledelete" + file.delete());
				}
				// Clears the shared page bitmap too, so a later save writes nothing until
				// setBitmap is called again.
				setBitmap(null);
				
			}
		}).start();
	}

	/**
	 * Synchronous form of savePage: it writes on the calling thread and makes thumbnails that fit
	 * 270 by 360. Nothing is written while no bitmap is set.
	 */
	public void savePageMain(String type) {
		if (bitmapimg != null) {

			Log.e("", "GALLAERY:TYPE IS " + type +"pageno"+pageno);
			if (type.equals("Original")) {
				// A fresh Original save takes a new timestamp; a replacement keeps pageno, so the
				// file is overwritten, and consumes the flag.
				if (!replace) {
					pageno = System.currentTimeMillis();
				} else {
					replace = false;
				}
			}
			File appDirectory = new File(APP_FOLDER + "/" + DOC_FOLDER + "/"
					+ type + "/");
			appDirectory.mkdirs();


			String pagename = "Page_" + pageno + ".jpg";

			// Create a file to save the image
			File file = new File(appDirectory, pagename);
			if (file.exists()) {
				file.delete();
			}
			try {
				OutputStream outStream = new FileOutputStream(file);
				globalObj.bitmapimg.compress(Bitmap.CompressFormat.JPEG, 100,
						outStream);
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only Edited saves make a thumbnail, and it is decoded from the JPEG just written, so
			// the page has to be saved before this step.
			if (type.equals("Edited")) {
				try {
					appDirectory = new File(APP_FOLDER + "/" + DOC_FOLDER
							+ "/Thumbnail/");
					appDirectory.mkdirs();

					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					FileInputStream fis = new FileInputStream(file);
					BitmapFactory.decodeStream(fis, null, o);
					fis.close();
					// Example: a 2480 by 3508 page gives 3508/360 = 9 and 2480/270 = 9 in integer
					// division, so the width branch runs and returns round(9.19) = 9.
					int scale = calculateInSampleSize(o, 270, 360);
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					if (scale > 1) {
						o2.inSampleSize = scale;
					}
					o2.inPurgeable = true;
					o2.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap b = BitmapFactory.decodeFile(file.getPath(), o2);
					pagename = "Page_" + pageno + ".jpg";

					// Create a file to save the thumbnail
					File file_tn = new File(appDirectory, pagename);
					if (file_tn.exists()) {
						file_tn.delete();
					}
					OutputStream outStream = new FileOutputStream(file_tn);
					b.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
					outStream.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Runs the asynchronous saves one at a time, in the order they were asked for. */
	private static final ExecutorService SAVES = Executors.newSingleThreadExecutor();

	/**
	 * Asynchronous save. The saves run one after another in call order, so an Edited save asked
	 * for after an Original one uses the page number that the Original save set.
	 */
	public void savePage(final String type, final String progress) {
		SAVES.execute(new Runnable() {

			@Override
			public void run() {
				if (progress != null) {
				}

				// bitmapimg and pageno are read when the task runs, not when savePage was called,
				// so setting a new bitmap before a queued save runs makes that save write the new
				// one.
				if (bitmapimg != null) {

					Log.e("", "GALLAERY:TYPE IS " + type +"pageno"+pageno);
					if (type.equals("Original")) {
						if (!replace) {
							pageno = System.currentTimeMillis();
						} else {
							replace = false;
						}
					}
					File appDirectory = new File(APP_FOLDER + "/" + DOC_FOLDER
							+ "/" + type + "/");
					appDirectory.mkdirs();

					String pagename = "Page_" + pageno + ".jpg";

					// Create a file to save the image
					File file = new File(appDirectory, pagename);
					if (file.exists()) {
						file.delete();
					}
					try {
						OutputStream outStream = new FileOutputStream(file);
						globalObj.bitmapimg.compress(
								Bitmap.CompressFormat.JPEG, 100, outStream);
						outStream.flush();
						outStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (type.equals("Edited")) {
						try {
							appDirectory = new File(APP_FOLDER + "/"
									+ DOC_FOLDER + "/Thumbnail/");
							appDirectory.mkdirs();

							BitmapFactory.Options o = new BitmapFactory.Options();
							o.inJustDecodeBounds = true;
							FileInputStream fis = new FileInputStream(file);
							BitmapFactory.decodeStream(fis, null, o);
							fis.close();
							// Thumbnails here fit 90 by 120, smaller than the 270 by 360 of
							// savePageMain, so a thumbnail's size depends on which save method
							// made it.
							int scale = calculateInSampleSize(o, 90, 120);
							BitmapFactory.Options o2 = new BitmapFactory.Options();
							if (scale > 1) {
								o2.inSampleSize = scale;
							}
							o2.inPurgeable = true;
							o2.inPreferredConfig = Bitmap.Config.RGB_565;
							Bitmap b = BitmapFactory.decodeFile(file.getPath(),
									o2);
							pagename = "Page_" + pageno + ".jpg";

							// Create a file to save the thumbnail
							File file_tn = new File(appDirectory, pagename);
							if (file_tn.exists()) {
								file_tn.delete();
							}
							OutputStream outStream = new FileOutputStream(
									file_tn);
							b.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
							outStream.flush();
							outStream.close();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (progress != null) {
				}
			}
		});
	}


	/**
	 * Makes sure the OCR language data is on disk. It creates MainActivity.DATA_PATH and its
	 * tessdata folder, stopping if either can't be made, then copies eng.traineddata from the
	 * assets only when the file is not already there.
	 */
	public void checkandWriteTessDatafile() {
		// Check for, and copy if need be, the language data file
		String[] paths = new String[] { MainActivity.DATA_PATH, MainActivity.DATA_PATH + "tessdata/" };
		for (String path : paths) {
			File dir = new File(path);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					Log.v("", "ERROR: Creation of directory " + path + " on sdcard failed");
					return;
				} else {

					Log.v("", "Created directory " + path + " on sdcard");
				}
			}
		}

		if (!(new File(MainActivity.DATA_PATH + "tessdata/eng.traineddata")).exists()) {
			try {
				AssetManager assetManager = mContext.getAssets();
				InputStream in = assetManager.open("tessdata/eng.traineddata");
				OutputStream out = new FileOutputStream(MainActivity.DATA_PATH
						+ "tessdata/eng.traineddata");
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();

				Log.v("", "Copied eng traineddata");
			} catch (IOException e) {
				Log.e("", "Was unable to copy english traineddata " + e.toString());
				// a partial file would pass the exists check above on every later start
				new File(MainActivity.DATA_PATH + "tessdata/eng.traineddata").delete();
			}
		}
	}
	/**
	 * Picks a downsampling factor from decoded bounds. The longer side is treated as height, so
	 * portrait and landscape images get the same factor, and 1 is returned when both sides already
	 * fit. Example: 1000 by 800 against 480 by 640 gives 1000/640 = 1 and 800/480 = 1, so the
	 * width branch returns round(1.67) = 2.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image, longer side taken as height
		int height = options.outHeight;
		int width = options.outWidth;
		if (options.outHeight < options.outWidth) {
			height = options.outWidth;
			width = options.outHeight;
		}
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// The comparison uses integer division, so when both ratios truncate to the same value
			// the width branch is taken.
			if (height / reqHeight > width / reqWidth) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
	
	/**
	 * Deletes children depth first, ignoring their results, then the folder itself. The return
	 * value is that last delete, so it is false when the path doesn't exist or a child could not
	 * be removed.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Writes result as <filename>.txt in APP_FOLDER, or in a subfolder when foldername is not
	 * blank. The stream is opened without append, so earlier content is replaced. Errors,
	 * including a null folder name, are printed and otherwise ignored.
	 */
	public void writeFile(String result, String foldername ,String filename) {
		try {
			File directory;
			if (!foldername.trim().equals("")) {
				directory = new File(APP_FOLDER + "/" + foldername
						+ "/");
			} else {
				directory = new File(APP_FOLDER + "/");
			}

			// Create a file to save the text
			directory.mkdirs();
			File myFile = new File(directory, filename + ".txt");

			if (!myFile.exists())
				myFile.createNewFile();

			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

			myOutWriter.append(result);

			myOutWriter.close();

			fOut.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the OCR text to a new file under the DocumentScan folder of external storage, named by
	 * the current time to the second, then shows its path in a Toast. Two saves in the same second
	 * use the same name, and the second replaces the first.
	 */
	public void saveOcrResult(String result) {
		try {

			String extStorageDirectory = Environment
					.getExternalStorageDirectory().toString();
			File directory = new File(extStorageDirectory
					+ "/DocumentScan/");
			directory.mkdirs();
			final SimpleDateFormat dfDate = new SimpleDateFormat(
					"ddMMMyyyyHHmmss");
			File myFile = new File(directory, "OCROUTPUT_"
					+ dfDate.format(new Date()) + ".txt");

			if (!myFile.exists())
				myFile.createNewFile();

			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

			myOutWriter.append(result);

			myOutWriter.close();

			fOut.close();
			Toast.makeText(mContext,
					"Ocr output saved as " + myFile.getAbsolutePath(),
					Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param folder
	 * @param filename
	 * @return - returns the content of file specified by folder & filename if
	 *         exist else returns blank
	 * */
	public String readFile(String folder, String filename) {
		String aBuffer = "";
		try {
			File directory;
			if (!folder.trim().equals("")) {
				directory = new File(APP_FOLDER + "/" + folder + "/");
			} else {
				directory = new File(APP_FOLDER + "/");
			}
			directory.mkdirs();

			File myFile = new File(directory, filename + ".txt");

			// A file that doesn't exist is created empty, so the call returns a blank string and
			// leaves an empty file behind.
			if (!myFile.exists())
				myFile.createNewFile();

			// Read text from file
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(
					new InputStreamReader(fIn));
			String aDataRow = "";
			while ((aDataRow = myReader.readLine()) != null) {
				// Each line is appended with a newline and the result is trimmed on return, which
				// drops leading and trailing blank lines and spaces but keeps inner ones.
				aBuffer += aDataRow + "\n";
			}
			myReader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return aBuffer.trim();
	}

	/**
	 * Swaps the files named name1 and name2 in each of the Thumbnail, Edited and Original folders,
	 * using tempp.png as the holding name for the three renames in each folder. The rename results
	 * are not checked.
	 */
	public void exchangePages(String name1, String name2) {
		Log.e("", "Name:name1" + name1);
		Log.e("", "Name:name2" + name2);
		Log.e("", "Name:name3" + APP_FOLDER + "/" + DOC_FOLDER + "/");

		new File(APP_FOLDER + "/" + DOC_FOLDER + "/" + "Thumbnail" + "/"
				+ name2).renameTo(new File(APP_FOLDER + "/" + DOC_FOLDER + "/"
				+ "Thumbnail" + "/" + "tempp.png"));

		new File(APP_FOLDER + "/" + DOC_FOLDER + "/" + "Thumbnail" + "/"
				+ name1).renameTo(new File(APP_FOLDER + "/" + DOC_FOLDER + "/"
				+ "Thumbnail" + "/" + name2));

		new File(APP_FOLDER + "/" + DOC_FOLDER + "/" + "Thumbnail" + "/"
				+ "tempp.png").renameTo(new File(APP_FOLDER + "/" + DOC_FOLDER
				+ "/" + "Thumbnail" + "/" + name1));

		new File(APP_FOLDER + "/" + DOC_FOLDER + "/" + "Edited" + "/" + name2)
				.renameTo(new File(APP_FOLDER + "/" + DOC_FOLDER + "/"
						+ "Edited" + "/" + "tempp.png"));

		new File(APP_FOLDER + "/" + DOC_FOLDER + "/" + "Edited" + "/" + name1)
				.renameTo(new File(APP_FOLDER + "/" + DOC_FOLDER + "/"
						+ "Edited" + "/" + name2));

		new File(APP_FOLDER + "/" + DOC_FOLDER + "/" + "Edited" + "/"
				+ "tempp.png").renameTo(new File(APP_FOLDER + "/" + DOC_FOLDER
				+ "/" + "Edited" + "/" + name1));

		new File(APP_FOLDER + "/" + DOC_FOLDER + "/" + "Original" + "/" + name2)
				.renameTo(new File(APP_FOLDER + "/" + DOC_FOLDER + "/"
						+ "Original" + "/" + "tempp.png"));

		new File(APP_FOLDER + "/" + DOC_FOLDER + "/" + "Original" + "/" + name1)
				.renameTo(new File(APP_FOLDER + "/" + DOC_FOLDER + "/"
						+ "Original" + "/" + name2));

		new File(APP_FOLDER + "/" + DOC_FOLDER + "/" + "Original" + "/"
				+ "tempp.png").renameTo(new File(APP_FOLDER + "/" + DOC_FOLDER
				+ "/" + "Original" + "/" + name1));

	}

	/**
	 * Joins manufacturer and model unless the model already starts with the manufacturer:
	 * manufacturer M with model X1 gives M X1, and with model M X1 it also gives M X1, without
	 * repeating M. The test is case-sensitive.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

}
