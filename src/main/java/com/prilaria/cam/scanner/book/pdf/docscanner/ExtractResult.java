/*
 * Reads text from a scanned page image: onCreate decodes the image passed as "image-path" and
 * hands it to CropImageSimple, and only when that screen returns RESULT_OK is the cropped file at
 * "temppath" decoded into sourceBitmap and runOcr started. runOcr works on a background AsyncTask,
 * choosing Google Vision or Tesseract by the saved language, and writes the result into
 * extractedText. onPostExecute then puts that text into the EditText through onTextExtracted. An
 * interstitial ad task started in onCreate is shown after OCR and is told through onPause and
 * onResume whether the screen is in front.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExtractResult extends BaseActivity {

    /**
     * Bitmap that OCR reads; the cropped image replaces it before runOcr is called.
     */
    Bitmap sourceBitmap = null;
    /**
     * Key of the block last chosen by findTopBlock; runOcr reads it right after each call to
     * remove that block, so the two steps must stay together.
     */
    int topBlockKey = -1;
    EditText textView = null;
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * onTextExtracted; AsyncTask makes the background write visible to onPostExecute.
     */
    String extractedText = "";
    InterstitialAdTask adTask = null;


    // Returns the block nearest to the top and remembers its key in topBlockKey
    private TextBlock findTopBlock(SparseArray<TextBlock> items) {
        // Requires a non-empty array, since keyAt(0) has nothing to return otherwise; the loop in
        // runOcr only calls this while size() > 0. The strict < below means ties keep the earlier
        // index, so tops 120, 40, 40 pick the block at index 1.
        TextBlock topBlock = items.get(items.keyAt(0));
        int top = items.get(items.keyAt(0)).getBoundingBox().top;
        int left = items.get(items.keyAt(0)).getBoundingBox().left;
        topBlockKey = items.keyAt(0);

        for (int i = 1; i < items.size(); i++) {
            Rect rec = items.get(items.keyAt(i)).getBoundingBox();
            if (rec.top < top) {
                topBlock = items.get(items.keyAt(i));
                topBlockKey = items.keyAt(i);
                top = rec.top;
                left = rec.left;
            }
        }
        return topBlock;
    }

    /**
     * Opens the store page of the pro package; NO_HISTORY keeps the store screen out of this
     * task's back stack once the user leaves it.
     */
    public void showProDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This feature is only for pro user.");
        builder.setPositiveButton("Buy Pro", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.prilaria.cam.scanner.book.pdf.docscanner.pro"));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                );
                startActivity(marketIntent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    public void runOcr() {

        // doInBackground runs off the UI thread while onPreExecute and onPostExecute run on it, so
        // the dialog and the EditText are only touched in those two.
        AsyncTask<Void, Void, Void> ocrDoingTask = new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = null;

            @Override
            protected Void doInBackground(Void... voids) {
                SharedPreferences settings = ExtractResult.this.getSharedPreferences("settings",
                        MODE_PRIVATE);
                // The language code chosen in settings, "eng" when none is saved; it picks the
                // engine below and is also the Tesseract language passed to init.
                String lang = settings.getString("lang", "eng");

                String[] latinIsoCode = getResources().getStringArray(R.array.latinlangcode);
                List<String> subtypeCodeList = new ArrayList<>(Arrays.asList(latinIsoCode));
                // Google Vision is only tried for codes listed in R.array.latinlangcode and on
                // JELLY_BEAN or later; every other case, including a recognizer that is not
                // operational, falls through to Tesseract with the same lang.
                if (subtypeCodeList.contains(lang)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        TextRecognizer textRecognizer = new TextRecognizer.Builder(ExtractResult.this).build();
                        if (textRecognizer.isOperational()) {
                            Frame frame = new Frame.Builder().setBitmap(sourceBitmap).build();
                            SparseArray<TextBlock> items = textRecognizer.detect(frame);
                            List<TextBlock> orderedBlocks = new ArrayList<TextBlock>();
                            // Orders blocks top to bottom by taking the highest remaining block on
                            // each pass, n passes over a shrinking set; blocks are compared only
                            // by their top edge, so blocks side by side come out in order of their
                            // top edges.
                            while (items.size() > 0) {
                                TextBlock textBlock = findTopBlock(items);
                                orderedBlocks.add(textBlock);
                                items.remove(topBlockKey);
                            }

                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < orderedBlocks.size(); i++) {
                                sb.append(orderedBlocks.get(i).getValue());
                                // Each block ends with a newline, so the text has one trailing
                                // newline when any block was found and is empty when none were.
                                sb.append("\n");
                            }
                            textRecognizer.release();
                            extractedText = sb.toString();
                            Log.e("", "API USED:GOOGLE");
                        } else {
                            textRecognizer.release();
                            TessBaseAPI baseAPI = new TessBaseAPI();
                            // Loads trained data for lang from MainActivity.DATA_PATH; PSM_AUTO
                            // lets Tesseract find the page layout itself, and end() frees the
                            // native engine after the text is read.
                            baseAPI.init(MainActivity.DATA_PATH, lang, TessBaseAPI.OEM_DEFAULT);
                            baseAPI.setPageSegMode(TessBaseAPI.PSM_AUTO);
                            baseAPI.setImage(sourceBitmap);
                            extractedText = baseAPI.getUTF8Text();
                            baseAPI.end();
                            Log.e("", "API USED:TESSERACT");
                        }
                    } else {
                        TessBaseAPI baseAPI = new TessBaseAPI();
                        baseAPI.init(MainActivity.DATA_PATH, lang, TessBaseAPI.OEM_DEFAULT);
                        baseAPI.setPageSegMode(TessBaseAPI.PSM_AUTO);
                        baseAPI.setImage(sourceBitmap);
                        extractedText = baseAPI.getUTF8Text();
                        baseAPI.end();
                        Log.e("", "API USED:TESSERACT");
                    }
                } else {
                    TessBaseAPI baseAPI = new TessBaseAPI();
                    baseAPI.init(MainActivity.DATA_PATH, lang, TessBaseAPI.OEM_DEFAULT);
                    baseAPI.setPageSegMode(TessBaseAPI.PSM_AUTO);
                    baseAPI.setImage(sourceBitmap);
                    extractedText = baseAPI.getUTF8Text();
                    baseAPI.end();
                    Log.e("", "API USED:TESSERACT");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The ad is offered only after OCR finishes; the whole block is guarded so a
                // failure here is printed instead of propagating out of onPostExecute.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (adTask != null) {
                        adTask.showIfReady();
                    }
                    onTextExtracted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(ExtractResult.this);
                progressDialog.setMessage("please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();
                super.onPreExecute();
            }
        };
        ocrDoingTask.execute();
    }

    /** Shows the text read from sourceBitmap. */
    void onTextExtracted() {
        textView.setText(extractedText);
    }

    String imagePath = "";
    final int cropRequestCode = 4;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop request is handled; any result other than RESULT_OK, such as backing out
        // of cropping, closes this screen. A RESULT_OK without extras starts no OCR and leaves the
        // text empty.
        if (requestCode == cropRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(bundle.getString("temppath"));
                    sourceBitmap = bitmap;
                    runOcr();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_result);
        // Started at once so the ad can load while the user crops and OCR runs; showIfReady in
        // onPostExecute then shows it.
        adTask = new InterstitialAdTask(this);
        adTask.execute();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setHomeAsUpIndicator(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.black).actionBarSize());
        setTitle("Extracted Text");
        textView = (EditText) findViewById(R.id.extracted_texts);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("image-path");
            sourceBitmap = BitmapFactory.decodeFile(imagePath);
            Intent intent = new Intent(ExtractResult.this, CropImageSimple.class);
            intent.putExtra("image-path", imagePath);
            // OCR begins from onActivityResult once cropping returns; without extras nothing is
            // started and the field stays empty.
            startActivityForResult(intent, cropRequestCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // copy
        menu.add("copy").setIcon(new IconDrawable(this, MaterialIcons.md_content_copy).colorRes(R.color.black).sizeDp(21)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // share
        menu.add("share").setIcon(new IconDrawable(this, MaterialIcons.md_share).colorRes(R.color.black).actionBarSize()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // image
        menu.add("image").setIcon(new IconDrawable(this, MaterialIcons.md_image).colorRes(R.color.black).actionBarSize()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns RESULT_CANCELED. Items are matched by their titles, so any title changed in
        // onCreateOptionsMenu must also change here.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            if (item.getTitle().equals("copy") || item.getTitle().equals("share")) {
                showProDialog();
            } else if (item.getTitle().equals("image")) {
                Intent intent = new Intent(ExtractResult.this, ImagePreview.class);
                // Tells ImagePreview to leave out its delete item.
                intent.putExtra("isfromocr", true);
                startActivity(intent);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Tells the ad task whether this screen is in front; onResume sets it back to true.
        if (adTask != null) {
            adTask.isAppActive = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adTask != null) {
            adTask.isAppActive = true;
        }
        super.onResume();
    }
}
