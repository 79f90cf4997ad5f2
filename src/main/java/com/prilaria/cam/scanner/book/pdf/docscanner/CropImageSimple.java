/*
 * Shows the image at the path in extra image-path in a CropImageView. The left and right buttons
 * turn it a quarter turn each way, and the crop rectangle can be dragged. Apply writes the cropped
 * bitmap as a JPEG into the cache folder, returns its path in extra temppath with RESULT_OK and
 * closes.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crop screen for ExtractResult: shows the image of extra image-path, turns it and lets the crop
 * rectangle be dragged; Apply returns the path of the cropped copy in extra temppath.
 */
public class CropImageSimple extends BaseActivity {
	CropImageView cropView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotate);
		setTitle("Select Text Area");
		cropView = (CropImageView) findViewById(R.id.actualimage);
		cropView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getExtras().getString("image-path")));
		// Hiding rotate_next in the shared layout leaves crop_apply as the only way forward.
		findViewById(R.id.rotate_next).setVisibility(View.GONE);
		findViewById(R.id.rotate_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 270 degrees is a quarter turn the opposite way from rotate_right's 90.
				cropView.rotateImage(270);
			}
		});
		findViewById(R.id.rotate_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.rotateImage(90);
			}
		});
		findViewById(R.id.crop_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a written copy nothing is returned, and the caller closes.
				File temp = new File(getCacheDir(), "ocrcrop.jpg");
				try {
					// The same cache file is overwritten on every apply, so a caller must read it
					// before the next crop.
					OutputStream out = new FileOutputStream(temp);
					cropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					setResult(RESULT_OK, new Intent().putExtra("temppath", temp.getPath()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		});
	}
}
