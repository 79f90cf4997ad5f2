/*
 * Edits one page bitmap that is shared through the Global singleton and shown in both a zoomable
 * view and a crop view. Filters picked in the bottom navigation run in AsyncTasks that read
 * Global's bitmap, write the result into currentBitmap and then refresh both views. The
 * black-and-white choice instead shows a seek bar whose value sets a Bradley local threshold,
 * previewed after a 100 ms settle delay. Rotation turns the shown image and Global's bitmap
 * together, so later filters start from the turned page. Each task shows the "Please wait.." panel
 * in onPreExecute and hides it when done.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import Catalano.Imaging.FastBitmap;
import Catalano.Imaging.Filters.BradleyLocalThreshold;
import Catalano.Imaging.Filters.Grayscale;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Lets the user apply filters, rotate and crop a page. "DONE" saves the result back into
 * Global.
 */
public class EffectOnImage extends BaseActivity implements
		BottomNavigation.OnMenuItemSelectionListener {
	/**
	 * Shows currentBitmap for viewing; updated together with cropImage after each change.
	 */
	ZoomableImageView zoomableImage = null;
	/**
	 * Holds the same bitmap as zoomableImage, with its crop rectangle reset to the full image;
	 * RotateRight reads the turned image back from it.
	 */
	CropImageView cropImage = null;
	LinearLayout effectsPanel = null;
	TextView statusText = null;
	/**
	 * The edited result shown on screen; DONE copies it into Global before saving.
	 */
	Bitmap currentBitmap = null;
	SeekBar intensitySeekBar = null;
	SeekBar.OnSeekBarChangeListener seekBarListener = null;
	/**
	 * Start position of the seek bar; 9 × 0.01 gives a 0.09 brightness difference limit for the
	 * first black-and-white preview.
	 */
	final int defaultProgress = 9;
	/**
	 * Request code for the crop screen, matched in onActivityResult.
	 */
	final int cropRequestCode = 3;
	BottomNavigation bottomNavigation = null;

	/**
	 * Rounds d to c decimal places by scaling with 10^c: d = 0.0899999 and c = 2 give
	 * round(8.99999) = 9, then 9 / 100 = 0.09. A negative c throws IllegalArgumentException.
	 */
	public double roundToDecimals(double d, int c) {
		if (c < 0)
			throw new IllegalArgumentException();
		long temp = (long) Math.pow(10, c);
		return (double) Math.round(d * temp) / temp;
	}
	/**
	 * Returns a new bitmap of the same size and config, with each colour channel pushed away from
	 * mid-grey by a factor of ((100 + value) / 100)²; for value 50 that factor is 1.5² = 2.25.
	 */
	public Bitmap adjustContrast(Bitmap src, float value)
    {
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
                float newValue = (100 + value) / 100.0f;
                newValue*= newValue;
                try
                {
                    int A, R, G, B;
                    int[] pix = new int[src.getWidth() * src.getHeight()];
                    src.getPixels(pix, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
                    for (int i = (pix.length - 1); i >= 0; i--)
                    {
                        // The arithmetic shift sign-extends alpha, so an opaque pixel gives -1,
                        // but A << 24 later drops those extra bits and puts the original alpha
                        // byte back unchanged.
                        A = pix[i] >> 24;
                        R = (pix[i] >> 16) & 0xFF;
                        G = (pix[i] >> 8) & 0xFF;
                        B = pix[i] & 0xFF;
                        //Apply Contrast
                        R= R & 0xFF;
                        G=  G & 0xFF;
                        B=  B & 0xFF;
                        // Maps the channel to 0..1, centres it on 0.5, scales it and maps it back:
                        // with factor 2.25, a value of 100 becomes about 65 and a value of 200
                        // becomes about 290, which the clamp below turns into 255.
                        R = (int)((((R / 255.0f) - 0.5f) * newValue + 0.5f) * 255.0f);
                        G = (int)((((G / 255.0f) - 0.5f) * newValue + 0.5f) * 255.0f);
                        B = (int)((((B / 255.0f) - 0.5f) * newValue + 0.5f) * 255.0f);

                        if(R>255)
                            R=255;
                        if(R<0)
                            R=0;
                        if(G>255)
                            G=255;
                        if(G<0)
                            G=0;
                        if(B>255)
                            B=255;
                        if(B<0)
                            B=0;
                     pix[i] = (A << 24) | (R << 16) | (G << 8) | B;
                    }
                    bmOut.setPixels(pix, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

                }
                catch (Exception e)
                {
                }
        return bmOut;
    }
	// Builds the preview only if the seek bar has not moved during the delay
	public void scheduleEffectPreview(final int progress) {
		(new Handler()).postDelayed(new Runnable() {
			// Runs on the thread that called scheduleEffectPreview, 100 ms after the post; a drag
			// from 9 to 12 posts checks for 10, 11 and 12, and only the last finds the bar still
			// at its own value.
			public void run() {
				// The preview is always rebuilt from the Global bitmap, never from
				// currentBitmap, so effects do not stack.
				if (progress == intensitySeekBar.getProgress()) {
					AsyncTask<Void, Void, Bitmap> previewTask = new AsyncTask<Void, Void, Bitmap>() {

						protected Bitmap buildPreview(Void... params) {
							try {

								Global docManager = Global
										.getInstance(getApplicationContext());
								Bitmap bitmap = docManager
										.getBitmap();
								// The page is turned grey first and then thresholded, so the
								// preview is black and white.
								FastBitmap inputImage = new FastBitmap(
										bitmap);
								Grayscale grayscaleFx = new Grayscale();
								grayscaleFx.applyInPlace(inputImage);
								BradleyLocalThreshold fx = new BradleyLocalThreshold();
								// The seek bar range 0..36 gives limits from 0 to 0.36; a float
								// product such as 9 * 0.01f can land slightly off two decimals,
								// and roundToDecimals trims it back to 0.09.
								float setv = intensitySeekBar.getProgress() * 0.01f;
								Log.e("", "on drag setv before" + setv);
								setv =(float)roundToDecimals(setv, 2);
								Log.e("", "on drag setv after" + setv);
								
								fx.setPixelBrightnessDifferenceLimit(setv);
								fx.applyInPlace(inputImage);
								
								return inputImage.toBitmap();
							} catch (Exception ioe) {
								Log.e("", "catelona exception");
								ioe.printStackTrace();
							}catch (OutOfMemoryError e) {
								System.gc();
								Log.e("", "catelona exceptionOOM");
								e.printStackTrace();
							}
							return null;
						}

						protected void showPreview(Bitmap outputImage) {
							// On null, the shown image stays as it was.
							effectsPanel.setVisibility(View.GONE);
							if (outputImage != null) {

								currentBitmap = outputImage;

								zoomableImage.setImageBitmap(currentBitmap);
								cropImage.setImageBitmap(currentBitmap);

								// The crop rectangle is reset to the whole new image so that it
								// fits the new bitmap's size.
								cropImage
										.setCropRect(new Rect(
												0,
												0,
												currentBitmap
														.getWidth(),
												currentBitmap
														.getHeight()));
							}
							super.onPostExecute(outputImage);
						}

						@Override
						protected Bitmap doInBackground(Void... params) {
							return buildPreview(params);
						}

						@Override
						protected void onPostExecute(Bitmap result) {
							showPreview(result);
						}

						@Override
						protected void onPreExecute() {
							effectsPanel.setVisibility(View.VISIBLE);
							statusText.setText("Please wait..");
							super.onPreExecute();
						}

					};
					// Created and started inside the delayed runnable, on the thread the Handler
					// posts to.
					previewTask.execute();
				}
			}
		}, 100);
	}

	/**
	 * Runs the named filter on the Global bitmap, off the UI thread. "None" restores that
	 * original bitmap. An unknown name leaves currentBitmap as it is.
	 */
	public class FilterTask extends AsyncTask<String, Void, Void> {

		protected Void applyFilter(String... filterName) {
			Global docManager = Global
					.getInstance(getApplicationContext());
			Bitmap bitmap = docManager.getBitmap();
			// Names are compared ignoring case; "None" puts Global's unfiltered page back into
			// currentBitmap.
			if (filterName[0].equalsIgnoreCase("None")) {
				currentBitmap = bitmap;
			} else if (filterName[0].equalsIgnoreCase("SmartColor")) {
				// A fixed contrast value of 50, which is a channel factor of 2.25.
				currentBitmap = adjustContrast(bitmap,50f);
			} else if (filterName[0].equalsIgnoreCase("GrayScale")) {
				Mat m = new Mat();
				// bitmapToMat gives a four-channel Mat; cvtColor reduces it in place to a single
				// grey channel.
				Utils.bitmapToMat(bitmap, m);
				Imgproc.cvtColor(m, m,
						Imgproc.COLOR_BGR2GRAY);

				// The grey Mat's size gives the new bitmap's width and height; matToBitmap expands
				// the single channel into ARGB_8888 pixels.
				currentBitmap = Bitmap.createBitmap((int) m.size().width,
						(int) m.size().height, Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(m, currentBitmap);
			}
			return null;
		}

		/**
		 * Runs on the UI thread, so the views are touched here and not in applyFilter.
		 */
		protected void onFilterComplete(Void voids) {
			effectsPanel.setVisibility(View.GONE);
			zoomableImage.setImageBitmap(currentBitmap);
			cropImage.setImageBitmap(currentBitmap);

			cropImage.setCropRect(new Rect(0, 0, currentBitmap
					.getWidth(), currentBitmap.getHeight()));

			super.onPostExecute(voids);
		}

		@Override
		protected Void doInBackground(String... params) {

			return applyFilter(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onFilterComplete(result);
		}

		@Override
		protected void onPreExecute() {
			effectsPanel.setVisibility(View.VISIBLE);
			statusText.setText("Please wait..");

			super.onPreExecute();
		}
	}

	public class SaveEditedTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Writes the page held by Global. For "DONE", that bitmap is set before this task
		 * runs.
		 */
		protected Void saveEdited(Void... voids) {
			Global.globalObj.savePageMain("Edited");
			return null;
		}

		/**
		 * Refreshes the views, then returns RESULT_OK to the caller and closes the screen once the
		 * save has finished.
		 */
		protected void onSaveComplete(Void voids) {
			effectsPanel.setVisibility(View.GONE);
			zoomableImage.setImageBitmap(currentBitmap);
			cropImage.setImageBitmap(currentBitmap);

			cropImage.setCropRect(new Rect(0, 0, currentBitmap
					.getWidth(), currentBitmap.getHeight()));

			setResult(RESULT_OK);
			finish();
			super.onPostExecute(voids);
		}

		@Override
		protected Void doInBackground(Void... params) {

			return saveEdited(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onSaveComplete(result);
		}

		@Override
		protected void onPreExecute() {
			effectsPanel.setVisibility(View.VISIBLE);
			statusText.setText("Please wait..");

			super.onPreExecute();
		}
	}

	@Override
	public void onMenuItemReselect(int menuResId, int parentId, boolean fromUser) {

	}

	@Override
	public void onMenuItemSelect(int menuResId, int parentId, boolean fromUser) {
		// The seek bar is hidden for every choice and shown again only for black and white.
		intensitySeekBar.setVisibility(View.GONE);

		if (menuResId == R.id.none) {
			new FilterTask().execute("None");
		} else if (menuResId == R.id.smart) {
			new FilterTask().execute("SmartColor");
		} else if (menuResId == R.id.gray) {
			new FilterTask().execute("GrayScale");
		} else if (menuResId == R.id.bw) {
			intensitySeekBar.setVisibility(View.VISIBLE);
			// Builds a preview at the bar's current value, so picking black and white shows a
			// result before the bar is touched.
			refreshEffect();
		}
	}
	public void refreshEffect() {
		scheduleEffectPreview(intensitySeekBar.getProgress());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case cropRequestCode:
			Global docManager = Global.
					getInstance(getApplicationContext());
			// The temp bitmap set before cropping is cleared whatever the result. On RESULT_OK the
			// cropped image is read back from Global.
			docManager.setTempBitmap((Bitmap) null);
			if (resultCode == RESULT_OK) {
				currentBitmap = docManager
						.getBitmap();
				zoomableImage.setImageBitmap(currentBitmap);
				cropImage.setImageBitmap(currentBitmap);

				cropImage.setCropRect(new Rect(0, 0, currentBitmap
						.getWidth(), currentBitmap.getHeight()));
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Leaving by back, like the home arrow, reports RESULT_CANCELED and starts no save.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effects);
		bottomNavigation = (BottomNavigation) findViewById(R.id.BottomNavigation);

		bottomNavigation
				.setOnMenuItemClickListener(this);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Drawable drawable = new IconDrawable(this, MaterialIcons.md_arrow_back)
				.colorRes(R.color.white).actionBarSize();
		actionBar.setHomeAsUpIndicator(drawable);
		setTitle("");

		intensitySeekBar = (SeekBar) findViewById(R.id.seek);
		intensitySeekBar.setMax(36);
		// Set before the listener is attached, so this initial value triggers no preview.
		intensitySeekBar.setProgress(defaultProgress);
		seekBarListener =new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Each progress change schedules a preview, whether the user or code made
						// it; the delayed check in scheduleEffectPreview drops all but the latest.
						refreshEffect();
					}
				};
		intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);

		zoomableImage = (ZoomableImageView) findViewById(R.id.actualimage);
		cropImage = (CropImageView) findViewById(R.id.actualimagerotate);
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			// A decoded file replaces Global's page, so filters and rotation start from it;
			// without a path the activity edits the page already in Global.
			if (extras.containsKey("image-path")) {
				String imagepath = extras.getString("image-path");
				currentBitmap =BitmapFactory.decodeFile(imagepath);
				Global.globalObj.setBitmap(currentBitmap);
			}else{
				currentBitmap = Global.globalObj.getBitmap();

			}
		}else{
			currentBitmap = Global.globalObj.getBitmap();
		}
		zoomableImage.setImageBitmap(currentBitmap);
		cropImage.setImageBitmap(currentBitmap);
		// Guards against a null currentBitmap, for example when decodeFile cannot read the file,
		// which would fail on getWidth.
		try{
		cropImage.setCropRect(new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()));
		}catch(Exception ex){ex.printStackTrace();}
		
effectsPanel = (LinearLayout) findViewById(R.id.effectsdialog);
		
		statusText = (TextView) findViewById(R.id.effecttext);
		// The wait panel stays hidden until a task starts.
		effectsPanel.setVisibility(View.GONE);

	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only RotateRight and DONE are added here; onOptionsItemSelected tells items apart by
		// these titles.
		menu.add("RotateRight")
				.setIcon(
						new IconDrawable(this, MaterialIcons.md_rotate_right)
								.colorRes(com.prilaria.cam.scanner.book.pdf.docscanner.R.color.white)
								.actionBarSize())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add("DONE")
				.setIcon(
						new IconDrawable(this, MaterialIcons.md_done)
								.colorRes(com.prilaria.cam.scanner.book.pdf.docscanner.R.color.white)
								.actionBarSize())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		String title = item.getTitle().toString();
		if (title.equals("Crop")) {
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("image-path")) {
				String imagepath = extras.getString("image-path");
				Intent crop = new Intent(this, PerspectiveCrop.class);
				crop.putExtra("image-path", imagepath);
				startActivityForResult(crop, cropRequestCode);
			} else {
				Global.globalObj.setTempBitmap(currentBitmap);
				Intent crop = new Intent(this, PerspectiveCrop.class);
				startActivityForResult(crop, cropRequestCode);
			}
		}
		if (title.equals("RotateRight")) {
			// The crop view turns its image by 90 degrees and its cropped image becomes the new
			// currentBitmap; rotatePage then turns Global's page to match.
			cropImage.rotateImage(90);
			currentBitmap = cropImage.getCroppedImage();
			rotatePage(90);
			zoomableImage.setImageBitmap(currentBitmap);
		}
		if (title.equals("RotateLeft")) {
			cropImage.rotateImage(270);
			currentBitmap = cropImage.getCroppedImage();
			rotatePage(270);
			zoomableImage.setImageBitmap(currentBitmap);
		}
		if (title.equals("DONE")) {
			// Global must hold currentBitmap before SaveEditedTask starts, because the save reads
			// the page from Global.
			Global.globalObj.setBitmap(currentBitmap);
			new SaveEditedTask().execute();
		}

		return true;
	}

	/** Turns the Global page that the filters start from, as the shown image was turned. */
	void rotatePage(int degrees) {
		// A rotation of 90 swaps the sides, so a 1000×1500 page becomes 1500×1000; passing true as
		// the filter flag smooths the resampling.
		Bitmap page = Global.globalObj.getBitmap();
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Global.globalObj.setBitmap(Bitmap.createBitmap(page, 0, 0, page.getWidth(),
				page.getHeight(), matrix, true));
	}

}
