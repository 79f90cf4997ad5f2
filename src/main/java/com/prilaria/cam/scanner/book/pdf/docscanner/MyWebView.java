/*
 * Feeds every touch to a gesture detector before the WebView's own handling, so scrolling still
 * works. A confirmed single tap calls the static Preview.singleTapCallback when one is set.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The read-mode web view of Preview: a single tap calls Preview.singleTapCallback.
 */
public class MyWebView extends WebView {
	GestureDetector detector = null;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (Preview.singleTapCallback != null) {
					Preview.singleTapCallback.onSingleTap();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
