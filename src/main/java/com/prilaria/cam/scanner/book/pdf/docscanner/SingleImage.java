package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.Random;

/**
 * Activity that shows a single image in a zoomable WebView
 * 
 */
public class SingleImage extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocrsingleimg);
		Bundle extras = getIntent().getExtras();
		// The default is ocr.jpg in DATA_PATH. Any extras bundle replaces it with its "path"
		// string.
		File img = new File(MainActivity.DATA_PATH + "ocr.jpg");
		if (extras != null) {
			img = new File(extras.getString("path"));
		}

		WebView webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int deviceWidth = windowManager.getDefaultDisplay().getWidth();
		Random r = new Random();
		// The key lies in 1000000 to 7999999 and changes on each open, so the file URL differs
		// each time.
		int random = r.nextInt(7000000) + 1000000;
		// random query parameter so the WebView does not show a cached image
		String query = "?cachekey=" + random;

		// Spaces become %20 so the path stays one token in the unquoted src attribute. The image
		// is drawn at the display width in pixels.
		webView.loadDataWithBaseURL(
				"",
				"<html><meta name='viewport' content='target-densitydpi=device-dpi,initial-scale=1,minimum-scale=1,user-scalable=yes'/><table><tr><td><img src=file://"
						+ img.getPath().replaceAll(" ", "%20") + query
						+ " width=\"" + (deviceWidth) + "px\" alt=\"" + "File Not Found"
						+ "\"></td></tr> </table></html>", "text/html",
				"utf-8", "");
	}

}
