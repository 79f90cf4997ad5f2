// Stand-in for Play services' com.google.android.gms.vision.text.TextBlock: one block of recognized
// text and its bounding box in the frame.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class TextBlock {
	private final String value;
	private final Rect boundingBox;

	TextBlock(String value, Rect boundingBox) {
		this.value = value;
		this.boundingBox = boundingBox;
	}

	public String getValue() {
		return value;
	}

	public Rect getBoundingBox() {
		return boundingBox;
	}
}
