/*
 * Reads the Edited pages of the current document one after another. onCreate lists and sorts them,
 * and readNextPage decodes the first remaining page into sourceBitmap and starts runOcr.
 * onTextExtracted appends that page's text, shows everything so far and starts the next page. The
 * queue in pages and the growing text in allText are shared across these steps.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OCR of every Edited page of the current document, in page order, with the saved language. Each
 * page is read in turn by ExtractResult's OCR and its text is added below the text of the pages
 * before it.
 */
public class MultiExtractResult extends ExtractResult {
    List<File> pages = new ArrayList<File>();
    StringBuilder allText = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] files = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Edited/").listFiles();
        // listFiles gives null when the folder is missing; the queue then stays empty and nothing
        // is read.
        if (files != null) {
            pages.addAll(Arrays.asList(files));
            // Page files are named Page_<number>.jpg; the number gives the order.
            pages.sort((a, b) -> Long.compare(pageNumber(a), pageNumber(b)));
        }
        readNextPage();
    }

    static long pageNumber(File page) {
        // Takes the digits between the last underscore and the last dot, so Page_12.jpg gives 12
        // and sorts after Page_9. A name without digits there makes parseLong throw.
        String name = page.getName();
        return Long.parseLong(name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf('.')));
    }

    void readNextPage() {
        if (!pages.isEmpty()) {
            sourceBitmap = BitmapFactory.decodeFile(pages.remove(0).getPath());
            runOcr();
        }
    }

    @Override
    void onTextExtracted() {
        allText.append(extractedText);
        // The view always shows the text of every page read so far, not just the latest.
        textView.setText(allText);
        readNextPage();
    }
}
