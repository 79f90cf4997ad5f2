/*
 * Shows the page bitmap held by Global in a CropImageView, with the crop-apply button hidden. The
 * screen has no edit controls of its own. Choosing Done runs ApplyTask, which saves the page
 * through Global.globalObj.savePageMain("Edited") off the UI thread, then finishes with RESULT_OK.
 * Back or home finishes with cancelResult instead.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

public class Revert extends BaseActivity {
	CropImageView cropView = null;
	LinearLayout loadingLayout = null;
	TextView loadingText = null;
	/**
	 * A custom result code that lets the caller tell a cancel apart from RESULT_OK (-1).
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
		// The isTablet resource flag picks the orientation: landscape on tablets, portrait
		// otherwise.
		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setTitle("Revert");
		cropView = (CropImageView) findViewById(R.id.actualimage);
		Bitmap src = Global.getInstance(getApplicationContext())
				.getBitmap();
		cropView.setImageBitmap(src);
		findViewById(R.id.crop_apply).setVisibility(View.GONE);
		loadingLayout = (LinearLayout) findViewById(R.id.effectsdialog);
		loadingText = (TextView) findViewById(R.id.effecttext);
		// The loading overlay stays hidden until ApplyTask's onPreExecute shows it.
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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

		// Menu items are added with a title only and no id, so they are matched by their title
		// text.
		String title = item.getTitle().toString();

		if (title.equals("Done")) {
			new ApplyTask().execute();
		}
		// After Done starts ApplyTask, this still falls through to super; the activity finishes
		// later in finishApply.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saving runs off the UI thread while the "Please wait.." overlay is shown. The result and
	 * finish wait until the save call returns.
	 */
	public class ApplyTask extends AsyncTask<Void, Void, Void> {

		protected Void applyEdit(Void... params) {
			Global.globalObj.savePageMain("Edited");
			return null;
		}

		/**
		 * This runs on the UI thread after applyEdit, so RESULT_OK is set only after savePageMain
		 * has returned.
		 */
		protected void finishApply(Void result) {
			loadingLayout.setVisibility(View.GONE);
			setResult(Activity.RESULT_OK);
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return applyEdit(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishApply(result);
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingText.setText("Please wait..");
			super.onPreExecute();
		}

	}
}
