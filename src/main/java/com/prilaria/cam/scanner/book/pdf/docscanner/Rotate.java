/*
 * Rotates the page bitmap shared through Global and returns the result to the caller. The two
 * paths behave differently. The rotate_left and rotate_right buttons run RotateTask, which rotates
 * the stored Global bitmap on a worker thread and redisplays it. The menu rotations only turn the
 * CropImageView, and Done copies the view's cropped image back into Global. On finishing, the
 * issave flag decides the next step. If it is false, the activity returns RESULT_OK at once. If it
 * is true, the flag is cleared and SaveTask persists the page through savePageMain before
 * returning RESULT_OK.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Rotates the page bitmap held by Global. Back or home returns cancelResult; finishing
 * returns RESULT_OK.
 */
public class Rotate extends BaseActivity {
	CropImageView cropView = null;
	LinearLayout loadingLayout = null;
	TextView loadingText = null;
	/**
	 * This matches the cancel code used by Revert, so callers can treat back or home the same way
	 * on both screens.
	 */
	final int cancelResult = 9;

	@Override
	public void onBackPressed() {
		setResult(cancelResult);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotate);
		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setTitle("Rotate");
		cropView = (CropImageView) findViewById(R.id.actualimage);
		Bitmap src = Global.getInstance(getApplicationContext())
				.getBitmap();
		cropView.setImageBitmap(src);
		// The crop rectangle starts at the full bitmap bounds. For a 1200x1600 page that is (0,0)
		// to (1200,1600), so the crop area covers the whole page.
		cropView.setCropRect(new Rect(0, 0, src.getWidth(), src.getHeight()));
		loadingLayout = (LinearLayout) findViewById(R.id.effectsdialog);
		loadingText = (TextView) findViewById(R.id.effecttext);
		loadingLayout.setVisibility(View.GONE);
		findViewById(R.id.crop_apply).setVisibility(View.GONE);
		findViewById(R.id.rotate_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// RotateTask rotates the stored Global bitmap, not just the view,
						// and then redisplays it.
						new RotateTask().execute("left");
					}
				});
		findViewById(R.id.rotate_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new RotateTask().execute("right");
					}
				});
		// Unlike Done, this button writes nothing from the view into Global. It finishes with
		// whatever bitmap Global holds, which includes rotations made by RotateTask.
		findViewById(R.id.rotate_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// issave is cleared before SaveTask starts. A second tap during the save
						// therefore takes the first branch and finishes at once with RESULT_OK.
						if (Global.globalObj.issave == false) {
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							Global.globalObj.issave = false;
							new SaveTask().execute();
						}
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("RotateRight").setIcon(R.drawable.ic_action_rot_right)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("RotateLeft").setIcon(R.drawable.ic_action_rot_left)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("Done").setIcon(R.drawable.action_done)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			setResult(cancelResult);
			finish();
			return true;
		}

		String title = item.getTitle().toString();
		// Menu rotations only turn the view. Done writes the view's image back to Global;
		// 270 is 90 degrees to the left.
		if (title.equals("RotateRight"))
			cropView.rotateImage(90);
		if (title.equals("RotateLeft"))
			cropView.rotateImage(270);
		if (title.equals("Done")) {
			// Both branches store the view's cropped image first, so any menu rotation is in
			// Global before a save or return.
			if (Global.globalObj.issave == false) {
				Global.getInstance(getApplicationContext()).setBitmap(
						cropView.getCroppedImage());
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Global.getInstance(getApplicationContext()).setBitmap(
						cropView.getCroppedImage());
				Global.globalObj.issave = false;
				new SaveTask().execute();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	public class RotateTask extends AsyncTask<String, Void, Void> {

		/**
		 * Any direction other than "right" turns the image 270 degrees, which is 90 degrees to the
		 * left. A 1200x1600 bitmap comes out as 1600x1200. createBitmap is called with filtering
		 * on, and it returns a new bitmap sized to the rotated bounds.
		 */
		protected Void rotateBitmap(String... params) {
			Bitmap src = Global.getInstance(getApplicationContext())
					.getBitmap();
			Bitmap out = null;
			Matrix matrix = new Matrix();
			String dir = params[0];
			float rotation = 0;
			if (dir.equals("right") == true)
				rotation = 90;
			else
				rotation = 270;
			matrix.postRotate(rotation);
			out = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
			// The rotated copy replaces the shared bitmap, so every later reader of Global,
			// including Done's and Next's exits, sees the rotated page.
			Global.getInstance(getApplicationContext())
					.setBitmap(out);
			return null;
		}

		protected void refreshImage(Void result) {
			// refresh image view
			loadingLayout.setVisibility(View.GONE);
			// The bitmap is read again because doInBackground replaced it in Global.
			Bitmap dst = Global.getInstance(getApplicationContext())
					.getBitmap();
			// The view receives the new bitmap in place of the old one, so later menu rotations
			// start from this orientation.
			cropView.setImageBitmap(dst);
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			return rotateBitmap(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshImage(result);
		}

		@Override
		protected void onPreExecute() {

			loadingLayout.setVisibility(View.VISIBLE);
			loadingText.setText("Please wait..");
			super.onPreExecute();
		}

	}

	/**
	 * Persists the edited page with the same savePageMain("Edited") call that Revert uses, while
	 * the loading overlay blocks the screen.
	 */
	public class SaveTask extends AsyncTask<Void, Void, Void> {

		protected Void saveEdit(Void... params) {
			Global.globalObj.savePageMain("Edited");
			return null;
		}

		/**
		 * Runs on the UI thread only after saveEdit returns. RESULT_OK is therefore never reported
		 * before the save call has completed.
		 */
		protected void finishSave(Void result) {
			loadingLayout.setVisibility(View.GONE);
			setResult(Activity.RESULT_OK);
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return saveEdit(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishSave(result);
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingText.setText("Please wait..");
			super.onPreExecute();
		}

	}

}
