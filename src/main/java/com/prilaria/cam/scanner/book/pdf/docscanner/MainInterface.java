/*
 * Declares a single no-argument callback, iapCall, that implementing classes supply.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

public interface MainInterface {
	public void iapCall();
}
