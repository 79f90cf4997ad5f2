// Stand-in for Play services' com.google.android.gms.vision.text.TextRecognizer (Latin script):
// operational once its model, the app's tessdata/eng.traineddata asset, is in place in the
// recognizer's own folder; detect hands on to bytedeco's Tesseract and returns its text blocks
// with their bounding boxes.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.googlecode.tesseract.android.TessBaseAPI;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.tesseract.ResultIterator;
import org.bytedeco.tesseract.global.tesseract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TextRecognizer {
	private final File modelDir;
	private org.bytedeco.tesseract.TessBaseAPI api;

	private TextRecognizer(Context context) {
		modelDir = new File(context.getNoBackupFilesDir(), "vision/tessdata");
	}

	/**
	 * Only checks that the model file exists, where Play services reports whether its downloaded
	 * text module is ready.
	 */
	public boolean isOperational() {
		return new File(modelDir, "eng.traineddata").exists();
	}

	public SparseArray<TextBlock> detect(Frame frame) {
		if (api == null) {
			api = new org.bytedeco.tesseract.TessBaseAPI();
			api.Init(modelDir.getPath(), "eng", TessBaseAPI.OEM_DEFAULT);
		}
		int w = frame.getBitmap().getWidth(), h = frame.getBitmap().getHeight();
		api.SetPageSegMode(TessBaseAPI.PSM_AUTO);
		api.SetImage(TessBaseAPI.rgbBytes(frame.getBitmap()), w, h, 3, w * 3);
		api.Recognize(null);
		SparseArray<TextBlock> blocks = new SparseArray<>();
		ResultIterator it = api.GetIterator();
		if (it != null) {
			int[] l = new int[1], t = new int[1], r = new int[1], b = new int[1];
			do {
				BytePointer text = it.GetUTF8Text(tesseract.RIL_BLOCK);
				if (text != null && it.BoundingBox(tesseract.RIL_BLOCK, l, t, r, b)) {
					String value = text.getString().trim();
					if (!value.isEmpty()) {
						blocks.put(blocks.size(), new TextBlock(value, new Rect(l[0], t[0], r[0], b[0])));
					}
				}
			} while (it.Next(tesseract.RIL_BLOCK));
		}
		return blocks;
	}

	public void release() {
		if (api != null) {
			api.End();
			api = null;
		}
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/** Puts the model in place the first time, as Play services fetches its module. */
		public TextRecognizer build() {
			TextRecognizer recognizer = new TextRecognizer(context);
			File model = new File(recognizer.modelDir, "eng.traineddata");
			recognizer.modelDir.mkdirs();
			if (!model.exists()) {
				try (InputStream in = context.getAssets().open("tessdata/eng.traineddata");
						OutputStream out = new FileOutputStream(model)) {
					byte[] buf = new byte[65536];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				} catch (Exception e) {
					model.delete();
				}
			}
			return recognizer;
		}
	}
}
