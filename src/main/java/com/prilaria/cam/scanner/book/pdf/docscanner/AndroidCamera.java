/*
 * Runs a document-capture camera screen that shows a live preview, focuses on tap, and turns a
 * captured or gallery-picked image into a saved page. The SurfaceHolder callbacks control the
 * camera's lifetime. surfaceCreated opens it, surfaceChanged binds and configures it and starts
 * the preview, and surfaceDestroyed releases it. A capture passes through takepic, setCameraFocus,
 * FocusContinuously.onAutoFocus and the JPEG callback, which rotates and resizes the bitmap, hands
 * it to the Global singleton and starts SavePage. The flash choice is kept under "flash" in the
 * "Settings" preferences, and the flash button, initPreview and the capture path all read it.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressWarnings("deprecation")
public class AndroidCamera extends BaseActivity implements SurfaceHolder.Callback {
	/**
	 * Opened in surfaceCreated and set back to null wherever it is released, so null means no
	 * camera is currently held.
	 */
	Camera camera;

	private SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;

	/**
	 * Set true only after camera.startPreview succeeds; takepic ignores clicks while it is false.
	 */
	boolean previewing = false;
	/**
	 * Makes initPreview pick preview and picture sizes only once; it is cleared before another
	 * activity is launched so sizes are chosen again when the surface returns.
	 */
	private boolean cameraConfigured = false;

	private View.OnClickListener takepic = null;
	
	/**
	 * Static, so the count of landscape creations survives across instances of this activity.
	 */
	public static int snapcount=0;

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a return from
	 * ImagePreview.
	 */
	final int PHOTO_PICK_REQUEST = 6;
	
	 protected static final int IMAGE_PREVIEW = 8;

	// Focus indicator
	private ImageView mFocusRectangle;

	// Focus state
	private int mFocusState = FOCUS_STATE_IDLE;

	// Focus is in progress.
	private static final int FOCUS_STATE_ACTIVE_FOCUS = 1;
	// Focus has succeeded.
	private static final int FOCUS_STATE_SUCCESS = 3;
	// Focus has failed.
	private static final int FOCUS_STATE_FAIL = 4;
	// Focus hasn't started.
	private static final int FOCUS_STATE_IDLE = 0;

	PointF start = new PointF();

	final int NONE = 0;
	final int DRAG = 1;
	final int ZOOM = 2;

	int mode = NONE;
	float oldDist = 0f;
	int loopcount = 2;

	/**
	 * Both are filled by getOptimalPreviewSize in initPreview and stay null until the camera is
	 * first configured.
	 */
	Size previewSize = null;
	Size pictureSize = null;

	PictureCallback myPictureCallback_RAW = null;
	PictureCallback myPictureCallback_JPG = null;
	ShutterCallback myShutterCallback = null;
	View.OnClickListener tapToFocus = null;
	Context mContext = null;
	int pagecount = 0;
	LinearLayout effectDialog = null;
	boolean hasImage = false;
	/**
	 * One callback instance serves both tap-to-focus and capture; its takePicAfterFocus flag
	 * decides whether a focus result also triggers a picture.
	 */
	FocusContinuously myAutoFocusCallback = new FocusContinuously();

	public AndroidCamera() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameraview);

		((ImageView) findViewById(R.id.flash_option))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cycles the stored setting: stored auto sets the camera to FLASH_MODE_ON
						// and stores on; on sets OFF and stores off; off sets TORCH and stores on.
						// The cycle itself only ever stores on or off.
						if (camera != null) {
							Camera.Parameters parameters = camera
									.getParameters();
							SharedPreferences sharedpreferences = AndroidCamera.this
									.getSharedPreferences("Settings",
											Context.MODE_PRIVATE);
							String flashSetting = sharedpreferences.getString(
									"flash", "off");
							SharedPreferences.Editor editor = sharedpreferences
									.edit();
							if (flashSetting.equals("auto")) {
								((ImageView) v)
										.setImageResource(R.drawable.flash_on);
								parameters
										.setFlashMode(Parameters.FLASH_MODE_ON);
								setCameraParameters(parameters);
								editor.putString("flash", "on");
								editor.commit();
							} else if (flashSetting.equals("on")) {
								((ImageView) v)
										.setImageResource(R.drawable.flash_off);
								parameters
										.setFlashMode(Parameters.FLASH_MODE_OFF);
								setCameraParameters(parameters);
								editor.putString("flash", "off");
								editor.commit();
							} else if (flashSetting.equals("off")) {
								((ImageView) v)
										.setImageResource(R.drawable.flash_on);
								parameters
										.setFlashMode(Parameters.FLASH_MODE_TORCH);
								setCameraParameters(parameters);
								editor.putString("flash", "on");
								editor.commit();
							}
						}
					}
				});

		// Shown while SavePage runs and hidden again when it finishes.
		effectDialog = (LinearLayout) findViewById(R.id.effectsdialog);
		
		

		findViewById(R.id.cancel_camera).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The camera is released before finishing, and the result is always
						// RESULT_OK.
						if (camera != null) {
							camera.stopPreview();
							camera.release();
							camera = null;
						}
						previewing = false;
						setResult(RESULT_OK);
						finish();
					}
				});
		findViewById(R.id.img_sh).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Preview opens only when a page exists and no save is running; clearing
				// cameraConfigured makes sizes be picked again when the surface is rebuilt.
				if(hasImage && !savingprogress)
				{
					Intent previewIntent=new Intent(AndroidCamera.this,ImagePreview.class);
					cameraConfigured=false;
					startActivityForResult(previewIntent, IMAGE_PREVIEW);
				}
			}
		});
		

		mContext = this;
		mFocusRectangle = (ImageView) findViewById(R.id.focus_rectangle);
		updateFocusIndicator();
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			snapcount++;
		}
		surfaceView = (SurfaceView) findViewById(R.id.camerapreview);
		tapToFocus = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCameraFocus(myAutoFocusCallback);
			}
		};
		surfaceView.setOnClickListener(tapToFocus);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		surfaceHolder = surfaceView.getHolder();
		// From here the surface callbacks drive opening, configuring and releasing the camera.
		surfaceHolder.addCallback(this);
		// Older platforms need push buffers for a camera preview surface.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			// needed for android 2.3 and below
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		((ImageView) findViewById(R.id.capture)).setAlpha(160);

		// These empty callbacks exist only to fill the shutter and raw slots of takePicture; all
		// the work is in the JPEG callback.
		myShutterCallback = new ShutterCallback() {

			@Override
			public void onShutter() {
			}
		};

		myPictureCallback_RAW = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] arg0, Camera arg1) {

			}
		};

		// Runs after takePicture. The thumbnail gets the bitmap before rotation. A landscape frame
		// such as 3264x2448 is rotated 90 degrees to 2448x3264, resized, stored in Global, and
		// SavePage then restores the preview and listeners.
		myPictureCallback_JPG = new PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				try {

					SharedPreferences sharedpreferences = AndroidCamera.this
							.getSharedPreferences("Settings",
									Context.MODE_PRIVATE);
					String flashSetting = sharedpreferences.getString("flash",
							"off");
					if (flashSetting.equals("on")) {
						// takepic switched a stored on to FLASH_MODE_ON for the shot, so the torch
						// is turned back on for the preview here.
						Camera.Parameters parameters = camera.getParameters();
						parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
						setCameraParameters(parameters);
					}
					// decodeByteArray returns null for undecodable data, and the getWidth call
					// below then throws into the catch block.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);

					((ImageView) findViewById(R.id.img_sh))
							.setImageBitmap(bitmap);
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					if (bitmap.getWidth() > bitmap.getHeight())
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(),
								matrix, true);

					bitmap = resizeImage(bitmap);
					
					Global.getInstance(AndroidCamera.this.getApplicationContext()).setBitmap(bitmap);					
					hasImage = true;
					
					SavePage sp=new SavePage();
					sp.execute();

				} catch (Exception e) {
					e.printStackTrace();
					// no page to save: the preview and the listeners that SavePage restores
					// come back here
					camera.startPreview();
					if(surfaceView!=null)
						surfaceView.setOnClickListener(tapToFocus);
					findViewById(R.id.capture).setOnClickListener(takepic);
				}
			}
		};
		// Acts only while previewing. It removes the tap and capture listeners so no second
		// capture can start until SavePage or the JPEG catch block puts them back. The picture
		// itself is taken once focusing ends.
		takepic = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (previewing) {
					if(surfaceView!=null)
						surfaceView.setOnClickListener(null);

					SharedPreferences sharedpreferences = AndroidCamera.this
							.getSharedPreferences("Settings",
									Context.MODE_PRIVATE);
					String flashSetting = sharedpreferences.getString("flash",
							"off");
					// While the preview runs, stored on means torch mode, so the shot switches to
					// a real flash.
					if (flashSetting.equals("on")) {
						Camera.Parameters parameters = camera.getParameters();
						parameters.setFlashMode(Parameters.FLASH_MODE_ON);
						setCameraParameters(parameters);
					}
					findViewById(R.id.capture).setOnClickListener(null);
					
					// Must be set before setCameraFocus, which reads it on both the autofocus and
					// the no-autofocus paths.
					myAutoFocusCallback.takePicAfterFocus = true;
					setCameraFocus(myAutoFocusCallback);
				}
			}
		};
		findViewById(R.id.capture).setOnClickListener(takepic);

		// Clearing cameraConfigured makes the preview sizes be chosen again when the camera
		// surface comes back after the picker.
		findViewById(R.id.ic_galary).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent photoPickerIntent = new Intent(
								Intent.ACTION_GET_CONTENT);
						photoPickerIntent.setType("image/*");
						cameraConfigured = false;
						startActivityForResult(photoPickerIntent,
								PHOTO_PICK_REQUEST);
					}
				});

	}
	
	/**
	 * Makes the shorter side 1920 and keeps the aspect ratio, truncating the other side, and can
	 * enlarge small images. For example, 2448x3264 becomes 1920x2560, 4000x3000 becomes 2560x1920,
	 * and a square goes to the else branch and becomes 1920x1920.
	 */
	private Bitmap resizeImage(Bitmap originalimage) {
		
		Bitmap rebitmap = null;

		if(originalimage.getWidth()<originalimage.getHeight())
		{
			int w=1920;
			
			int h=(int) ((double)w/(originalimage.getWidth()) * (originalimage.getHeight()));
			
			rebitmap=Bitmap.createScaledBitmap(originalimage, w, h, true);
					
		}
		else
		{
			int h=1920;
			
			int w=(int) ((double)h/(originalimage.getHeight()) * (originalimage.getWidth()));
			
			rebitmap=Bitmap.createScaledBitmap(originalimage, w, h, true);
			
		}
	
		return rebitmap;
	}

	/**
	 * Idle and active focus show the same drawable, so only success and failure change the
	 * indicator.
	 */
	private void updateFocusIndicator() {
		if (mFocusRectangle == null)
			return;
		if (mFocusState == FOCUS_STATE_ACTIVE_FOCUS) {
			mFocusRectangle.setImageResource(R.drawable.focus_focusing);
		} else if (mFocusState == FOCUS_STATE_SUCCESS) {
			mFocusRectangle.setImageResource(R.drawable.focus_focused);
		} else if (mFocusState == FOCUS_STATE_FAIL) {
			mFocusRectangle.setImageResource(R.drawable.focus_focus_failed);
		} else {
			mFocusRectangle.setImageResource(R.drawable.focus_focusing);
			
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is passed straight to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PHOTO_PICK_REQUEST) {
				Bitmap bm = null;
				if (data == null)
					return;
				try {
					// decodeStream returns null for content it cannot decode, which leads to the
					// failure toast below.
					InputStream iStream = getContentResolver()
							.openInputStream(data.getData());
					bm = BitmapFactory.decodeStream(iStream);
					iStream.close();
				} catch (IOException e1) {

					e1.printStackTrace();
				}
				
				if (bm != null) {
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					bfo.inJustDecodeBounds = true;
					// The picked bitmap is written to temp.png through Global and read back from
					// that file before it is resized.
					String filepath = Global.globalObj.saveTempppFile(bm,"temp.png").getAbsolutePath();
					
					try {
						Bitmap bitmap = BitmapFactory.decodeFile(filepath);
						bitmap=resizeImage(bitmap);
						Global.getInstance(getApplicationContext()).setBitmap(bitmap);						
						
						((ImageView) findViewById(R.id.img_sh))
								.setImageBitmap(bitmap);
						Toast.makeText(this, "Image added from gallary",
								Toast.LENGTH_SHORT).show();
						// The same SavePage path as a camera capture, so the page count and
						// control re-enabling are shared.
						SavePage sp=new SavePage();
						sp.execute();
					} catch (Exception e) {

						e.printStackTrace();
						Toast.makeText(this, "failed to read file.",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "failed to read file.",
							Toast.LENGTH_LONG).show();
				}

			}else if(requestCode==IMAGE_PREVIEW && resultCode==Activity.RESULT_OK)
			{
				// Returning from ImagePreview counts one page fewer and clears the thumbnail, and
				// hasImage=false makes the thumbnail click do nothing until the next capture.
				pagecount--;
				((ImageView) findViewById(R.id.img_sh)).setImageBitmap(null);
				((TextView)findViewById(R.id.count_of_images)).setText(""+pagecount);
				
				hasImage=false;
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Every surface change reconfigures and restarts the preview; startPreview does nothing
		// unless initPreview has set cameraConfigured.
		previewing = false;
		initPreview(width, height);
		startPreview();
	}

	private void startPreview() {
		// A RuntimeException here means the hardware refused the preview, so the activity closes.
		// Other exceptions are only logged.
		if (cameraConfigured && camera != null) {
			try {
				camera.startPreview();
				previewing = true;
			} catch (RuntimeException e) {

				Toast.makeText(
						getApplicationContext(),
						"Document scanner app cannot access your camera hardware. Please check, if your device camera is working or restart your device..",
						Toast.LENGTH_SHORT).show();
				this.finish();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void initPreview(int width, int height) {
		// Binds the preview display, applies the stored flash setting, and on first configuration
		// chooses the sizes. Every step needs an open camera and an existing surface.
		if (camera != null && surfaceHolder.getSurface() != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Throwable t) {
				// The camera is released and set to null on a binding failure, so later calls skip
				// it.
				Log.e("llback", "Exception in setPreviewDisplay()", t);
				Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
				camera.release();
				camera = null;
				return;
			}
			Parameters parameters = camera.getParameters();

			// Devices that report no flash modes get the top tabs holding the flash button hidden.
			if (parameters.getSupportedFlashModes() != null
					&& parameters.getSupportedFlashModes().size() > 0) {
				SharedPreferences sharedpreferences = this
						.getSharedPreferences("Settings", Context.MODE_PRIVATE);
				String flashSetting = sharedpreferences.getString("flash",
						"off");
				String flashMode = null;
				ImageView imageview = (ImageView) findViewById(R.id.flash_option);
				if (flashSetting.equals("auto")) {
					imageview.setImageResource(R.drawable.flash_auto);
					flashMode = Parameters.FLASH_MODE_AUTO;
				} else if (flashSetting.equals("on")) {
					imageview.setImageResource(R.drawable.flash_on);
					// Stored on keeps the torch lit during preview; takepic switches to a real
					// flash only for the shot.
					flashMode = Parameters.FLASH_MODE_TORCH;
				} else if (flashSetting.equals("off")) {
					imageview.setImageResource(R.drawable.flash_off);
					flashMode = Parameters.FLASH_MODE_OFF;
				}
				// flashMode is still null when the stored value is not one of auto, on or off, and
				// then the mode is left unchanged.
				if (parameters.getSupportedFlashModes().contains(flashMode)) {
					parameters.setFlashMode(flashMode);
					setCameraParameters(parameters);
				}
			}
			else
			{
				findViewById(R.id.toptabs).setVisibility(View.GONE);
			}
			

			if (!cameraConfigured) {
				final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				if (currentapiVersion >= android.os.Build.VERSION_CODES.FROYO) {

					// The same screen-based chooser is used for picture sizes, so the photo
					// resolution follows the screen height.
					previewSize = getOptimalPreviewSize(parameters
							.getSupportedPreviewSizes());
					pictureSize = getOptimalPreviewSize(parameters
							.getSupportedPictureSizes());

					if (previewSize != null) {
						parameters.setPreviewSize(previewSize.width,
								previewSize.height);
					}
					if (pictureSize != null) {
						parameters.setPictureSize(pictureSize.width,
								pictureSize.height);
					}

					setCameraParameters(parameters);

					cameraConfigured = true;
				}
			}
		}
	}

	/**
	 * Prefers the size whose ratio is within 0.2 of the screen ratio and whose height is closest
	 * to the screen height. For a 1080x1920 portrait screen (ratio 0.5625) and sizes 1920x1080 and
	 * 1280x720, neither ratio matches, so the fallback picks by height: 1080 is 840 away and 720
	 * is 1200 away, giving 1920x1080. An empty list returns null.
	 */
	public Size getOptimalPreviewSize(List<Size> sizes) {

		final double ASPECT_TOLERANCE = 0.2;

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int width = metrics.widthPixels;

		int height = metrics.heightPixels;

		double targetRatio = (double) width / height;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = height;

		// closest height among sizes matching the screen aspect ratio
		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE
					&& Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// otherwise fall back to the closest height regardless of ratio
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		return optimalSize;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// With no argument, Camera.open opens the first back-facing camera and returns null
			// when there is none.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Toast.makeText(
					getApplicationContext(),
					"Documenet scanner app cannot access your camera hardware. Please check, if your device camera is working or restart your device..",
					Toast.LENGTH_SHORT).show();
			// Without a camera the screen cannot work, so it closes after the toast.
			this.finish();
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview stops before the release, and the focus indicator is reset so a new surface
		// starts idle.
		if (camera != null) {
			camera.stopPreview();
			clearFocusState();
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	

	@Override
	public void onBackPressed() {
		// Back behaves exactly like the cancel button, including releasing the camera and
		// returning RESULT_OK.
		findViewById(R.id.cancel_camera).performClick();
	}

	private void clearFocusState() {
		mFocusState = FOCUS_STATE_IDLE;
		updateFocusIndicator();
	}

	/**
	 * Shows the focusing indicator, then starts autofocus if FOCUS_MODE_AUTO is supported, with
	 * the result arriving in onAutoFocus. Otherwise it takes the picture at once when the flag is
	 * set. The cast requires a FocusContinuously argument.
	 */
	public void setCameraFocus(AutoFocusCallback autoFocus) {
		if (camera != null) {
			mFocusState = FOCUS_STATE_ACTIVE_FOCUS;
			updateFocusIndicator();
			Parameters p = camera.getParameters();
			List<String> focusModes = p.getSupportedFocusModes();
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				try {
					camera.autoFocus(autoFocus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if(((FocusContinuously)autoFocus).takePicAfterFocus)
				{
					// The flag is cleared after the call so one capture request gives only one
					// picture.
					camera.takePicture(myShutterCallback, myPictureCallback_RAW,
							myPictureCallback_JPG);
					((FocusContinuously)autoFocus).takePicAfterFocus=false;
				}
			}
		}
	}

	/**
	 * Reports each focus result to the indicator. When a capture is pending it takes the picture
	 * whether focusing succeeded or failed, then clears the flag.
	 */
	class FocusContinuously implements Camera.AutoFocusCallback {
		
		boolean takePicAfterFocus=false;

		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			// takePicture is called before the indicator update, so the picture is requested even
			// when focus failed.
			if(takePicAfterFocus && camera!=null)
			{
				if(camera!=null)
				{
					camera.takePicture(myShutterCallback, myPictureCallback_RAW,
							myPictureCallback_JPG);
					takePicAfterFocus=false;
				}
			}

			if (success) {
				mFocusState = FOCUS_STATE_SUCCESS;
			} else {
				mFocusState = FOCUS_STATE_FAIL;
			}

			updateFocusIndicator();
		}
	}
	
	/**
	 * True from SavePage.onPreExecute until onPostExecute; the thumbnail click is ignored
	 * meanwhile.
	 */
	boolean savingprogress=false;

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the background save. Controls are
	 * disabled for the duration, and the listeners removed by takepic are restored at the end.
	 */
	public class SavePage extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPostExecute(Void result) {
			// The preview stops after takePicture, so it is restarted here before capture is
			// allowed again.
			if (camera != null) {
				previewing = false;
				camera.stopPreview();
				camera.startPreview();
				previewing = true;
			}
			effectDialog.setVisibility(View.GONE);
			mFocusRectangle.setVisibility(View.VISIBLE);
			// Each completed save counts one page; the ImagePreview result undoes one.
			pagecount++;
			((TextView) findViewById(R.id.count_of_images))
			.setText(pagecount + "");
			findViewById(R.id.capture).setEnabled(true);
			findViewById(R.id.ic_galary).setEnabled(true);
			findViewById(R.id.cancel_camera).setEnabled(true);
			
			if(surfaceView!=null)
				surfaceView.setOnClickListener(tapToFocus);

			findViewById(R.id.capture).setOnClickListener(takepic);
			savingprogress=false;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			savingprogress=true;
			effectDialog.setVisibility(View.VISIBLE);
			mFocusRectangle.setVisibility(View.GONE);
			findViewById(R.id.capture).setEnabled(false);
			findViewById(R.id.cancel_camera).setEnabled(false);
			findViewById(R.id.ic_galary).setEnabled(false);
			if(surfaceView!=null)
				surfaceView.setOnClickListener(null);
		
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread, so savePage must not touch views.
			savePage();
			return null;
		}
		
	
		
	}
	
	/**
	 * Asks Global to save the current page twice, under Original and then Edited; it is called
	 * from SavePage's background thread.
	 */
	public void savePage() {
		Global.globalObj.savePageMain("Original");
		Global.globalObj.savePageMain("Edited");
	}
	/**
	 * Failures are only logged, so the camera keeps its previous parameters; the camera must be
	 * non-null when this is called.
	 */
	private void setCameraParameters(Camera.Parameters params) {
		try {
			camera.setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
