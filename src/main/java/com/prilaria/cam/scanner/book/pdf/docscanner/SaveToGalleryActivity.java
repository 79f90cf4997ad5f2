/*
 * Inserts the image file whose path comes in extra fileuri into the media store under its file
 * name. It then toasts whether that worked and finishes, so it has no screen of its own.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.Activity;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Saves a copy of the image at the path in extra "fileuri" to the gallery, then closes.
 */
public class SaveToGalleryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("fileuri");
		String uri = null;
		try {
			uri = MediaStore.Images.Media.insertImage(getContentResolver(), path, new File(path).getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, uri != null ? "Saved to gallery" : "Could not save to gallery", Toast.LENGTH_LONG).show();
		finish();
	}
}
