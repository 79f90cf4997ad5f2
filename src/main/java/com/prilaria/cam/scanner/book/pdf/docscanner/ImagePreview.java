/*
 * Shows the edited image of the current page, Edited/Page_<pageno>.jpg under Global.APP_FOLDER and
 * DOC_FOLDER, and closes on any menu item. When opened from OCR the delete item is left out;
 * otherwise delete removes the page's edited, original and thumbnail files, clears Global's bitmap
 * and returns RESULT_OK.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import java.io.File;

public class ImagePreview extends BaseActivity {

    boolean fromOcr = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        File path = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");
        String fileName = "Edited/Page_" + Global.globalObj.pageno + ".jpg";
        final File image = new File(path, fileName);
        try {
            ImageView previewImg = (ImageView) findViewById(R.id.actualimage);
            // Any exception while reading or decoding the image is printed and the screen closes.
            previewImg.setImageBitmap(Global.loadRotatedBitmap(image.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Read here and used when the menu is built, so only callers passing true lose the
            // delete item.
            fromOcr = extras.getBoolean("isfromocr");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!fromOcr){
            menu.add("delete").setIcon(R.drawable.ic_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add("done").setIcon(R.drawable.action_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().toString().equals("delete")) {
            File path = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");
            String fileName = "Edited/Page_" + Global.globalObj.pageno + ".jpg";
            File image = new File(path, fileName);
            // Each of the three copies is deleted only if present, so a page missing some of them
            // still has the rest removed.
            if (image.exists()) {
                Log.e("", "DSC:Editedfiledelete" + image.delete());
            }
            fileName = "Original/Page_" + Global.globalObj.pageno + ".jpg";
            File originalImage = new File(path, fileName);
            if (originalImage.exists()) {
                Log.e("", "DSC:Originalfiledelete" + originalImage.delete());
            }
            fileName = "Thumbnail/Page_" + Global.globalObj.pageno + ".jpg";
            File thumbnailImage = new File(path, fileName);
            if (thumbnailImage.exists()) {
                Log.e("", "DSC:Thumbnailfiledelete" + thumbnailImage.delete());
            }
            Global.globalObj.setBitmap(null);
            setResult(Activity.RESULT_OK);
        }
        // Every item closes the screen; done sets no result, so callers see the default
        // RESULT_CANCELED.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
