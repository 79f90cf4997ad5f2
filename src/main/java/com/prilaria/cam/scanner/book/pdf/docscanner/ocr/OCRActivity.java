/*
 * Turns a picture into editable text. The image named by the launching intent is written to a
 * fixed JPEG at _path and sent to a perspective-crop screen. The cropped image is shown 640 pixels
 * wide, with an optional Bradley black-and-white preview, and is then run through the Vision text
 * recognizer or Tesseract, after which the text pane shows the result. The _path file is the
 * handoff between every step, and the lang field, mirrored in the "lang" entry of the "settings"
 * preferences, carries the chosen language between spinner, download task and recognizer. Cropping
 * starts from onCreate when the language data is already on disk, or from OcrInitAsyncTask once it
 * has downloaded it, and langinstalled decides which.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner.ocr;

import Catalano.Imaging.Concurrent.Filters.BradleyLocalThreshold;
import Catalano.Imaging.FastBitmap;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.Toast;

import com.prilaria.cam.scanner.book.pdf.docscanner.BaseActivity;
import com.prilaria.cam.scanner.book.pdf.docscanner.R;
import com.prilaria.cam.scanner.book.pdf.docscanner.ZoomableImageView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds the screen state shared by its UI callbacks and AsyncTasks. Every task result is applied
 * in onPostExecute, on the main thread, where the views can be touched.
 */
public class OCRActivity extends BaseActivity {

    public static Context context;
    /**
     * Static path of the working JPEG, set in onCreate to a file under DATA_PATH. It is written
     * from the intent image or a gallery pick, handed to the crop screen as "image-path", and read
     * back by updateImageViewAfCrop and scanText.
     */
    public static String _path = "";
    private ZoomableImageView imageView;
    /**
     * Only CROP_IMG is passed to startActivityForResult in this class; the other two codes are
     * only matched in onActivityResult.
     */
    final int CAMERA_PICK = 1, GALLARY_PICK = 2, CROP_IMG = 3;
    EditText resultedit = null;
    /**
     * The two radio buttons are kept mutually exclusive by their own change listeners, not by a
     * group.
     */
    RadioButton none = null, bw = null;
    /**
     * Progress maps to the Bradley brightness limit as progress * 0.01, so the range 0..36 set in
     * onCreate gives 0.00..0.36.
     */
    SeekBar thresholdBar = null;
    LinearLayout imagepart = null;
    ImageView swich = null;
    /**
     * Written on the scan task's background thread and read in its onPostExecute.
     */
    String recognizedText = null;
    /**
     * Ends with a slash, so appending "tessdata/" gives the folder that holds the
     * <code>.traineddata files. Tesseract is initialised with this parent folder, not with
     * tessdata itself.
     */
    public final String DATA_PATH = Environment.getExternalStorageDirectory().toString() + "/SmartScanDocScanner/";
    /**
     * A code from the iso6393 array, starting as "eng". It is replaced from preferences in
     * setCustomActionBar, by a spinner pick, and in onResume when its data file has gone.
     */
    String lang = "eng";
    /**
     * A 640-wide copy of the cropped image, set by updateImageViewAfCrop and used as the source
     * for both the plain and the thresholded preview.
     */
    Bitmap sizeredbitmap = null;
    Spinner langspi = null;
    /**
     * The installed language names plus a trailing "Other". It backs the spinner adapter directly,
     * so onResume can refill it and call notifyDataSetChanged.
     */
    public ArrayList<String> langlist = null;
    OnItemSelectedListener languageListener = null;
    String[] codes = null, langs = null;
    /**
     * Built from two parallel resource arrays in setCustomActionBar; they stay null until that
     * runs.
     */
    HashMap<String, String> nameByCode = null, codeByName = null;
    /**
     * Kept in a field so updateImageViewAfCrop can detach it while resetting the bar and attach it
     * again afterwards.
     */
    OnSeekBarChangeListener thresholdListener = null;
    /**
     * Set from the file check in putTessdata, and set to true by the download task when its
     * download succeeds.
     */
    protected boolean langinstalled = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_activity);

        TextRecognizer treg = new TextRecognizer.Builder(this).build();
        treg.release();

        // Locks orientation from the isTablet resource: landscape on tablets, portrait otherwise.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setTitle("");

        // putTessdata sets langinstalled synchronously before returning. The action bar spinner
        // can only be built when the data folder already holds the default language; otherwise the
        // download task builds it later.
        putTessdata();
        if (langinstalled) {
            setCustomActionBar();
        }

        resultedit = (EditText) findViewById(R.id.ocr_result_edit);
        none = (RadioButton) findViewById(R.id.none);
        bw = (RadioButton) findViewById(R.id.bw);
        thresholdBar = (SeekBar) findViewById(R.id.seek);
        // With max 36 and progress 9, the default brightness limit is 9 * 0.01 = 0.09.
        thresholdBar.setMax(36);
        thresholdBar.setProgress(9);

        thresholdListener = new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress step only schedules a delayed render; updateImageVBWThread drops
                // stale ones.
                updateImageViewforBW();
            }
        };
        thresholdBar.setOnSeekBarChangeListener(thresholdListener);
        imageView = (ZoomableImageView) findViewById(R.id.zoomableImageView);

        findViewById(R.id.clipboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the clipboard and the share button open the upgrade dialog; neither copies
                // nor shares the text.
                showBuyProDialog();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuyProDialog();
            }
        });
        swich = (ImageView) findViewById(R.id.switchimg);
        imagepart = (LinearLayout) findViewById(R.id.image_part);

        // The tag records which pane the switch leads away from: "txt" while text is shown, "img"
        // while the image is shown. The click handler and onBackPressed both branch on it.
        swich.setTag("txt");
        swich.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag().toString().equals("img")) {
                    updateForText();
                } else {

                    updateImageView();
                }
            }
        });
        findViewById(R.id.ocr_on_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanText();
            }
        });

        none.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked branch acts. Unchecking the other button fires that button's
                // listener with false, which does nothing, so the calls cannot bounce back and
                // forth.
                if (isChecked) {
                    bw.setChecked(false);
                    thresholdBar.setVisibility(View.INVISIBLE);
                    updateImageViewforNONE();
                }
            }
        });

        bw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    none.setChecked(false);
                    thresholdBar.setVisibility(View.VISIBLE);
                    updateImageViewforBW();
                }
            }
        });

        _path = DATA_PATH + "/ocr.jpg";
        // Requires extras with a "Path" entry. If the file cannot be decoded, bm is null and the
        // compress call in the task throws inside the try, where it is only logged.
        final Bitmap bm = BitmapFactory.decodeFile(getIntent().getExtras().getString("Path"));
        // a language still to be downloaded starts the crop itself when its download ends
        final boolean cropWhenWritten = langinstalled;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Writing happens off the main thread because a full-quality JPEG encode of a
                // camera-sized bitmap can take noticeable time.
                File file = new File(_path);
                if (file.exists()) {
                    file.delete();
                }
                try (OutputStream outStream = new FileOutputStream(file)) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // the crop screen reads the file written above
                if (cropWhenWritten) {
                    runCropImage();
                }
            }
        }.execute();

    }

    /*--------------creates the tessdata folders and downloads the default language if it is missing--------------*/
    public void putTessdata() {
        // Creates DATA_PATH, then its tessdata subfolder, in that order. If either mkdirs fails it
        // returns early: langinstalled keeps its initial false and no download starts.
        try {
            getSharedPreferences("settings", 0);
            String[] paths = new String[]{DATA_PATH, DATA_PATH + "tessdata/"};

            for (String path : paths) {
                File dir = new File(path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Log.v("", "ERROR: Creation of directory " + path + " on sdcard failed");
                        return;
                    } else {
                        Log.v("", "Created directory " + path + " on sdcard");
                    }
                }

            }

            // At this point lang still holds its field default, because setCustomActionBar, which
            // reads the saved choice, has not run yet.
            if (!(new File(DATA_PATH + "tessdata/" + lang + ".traineddata")).exists()) {
                langinstalled = false;
                try {
                    // execute returns at once; the download runs in the background and its
                    // onPostExecute later builds the action bar and starts the crop.
                    new OcrInitAsyncTask(new ProgressDialog(this), new ProgressDialog(this), lang, "English").execute();
                } catch (Exception e) {
                    Log.e("", "Was unable to copy " + lang + " traineddata " + e.toString());
                }


            } else {
                langinstalled = true;

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Builds a two-button dialog. Its positive button opens a store details page through a market
     * URI, and NO_HISTORY keeps that screen out of the back stack once the user leaves it.
     */
    public void showBuyProDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This feature is only for pro user.");
        builder.setPositiveButton("Buy Pro", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appPackageName = "com.prilaria.cam.scanner.book.pdf.docscanner.pro";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Inflates the language spinner into the action bar and fills it from the data files on disk.
     * It needs the tessdata folder to exist, because listFiles returns null for a missing
     * directory and the loop below would then throw.
     */
    public void setCustomActionBar() {

        ActionBar aBar = getSupportActionBar();
        aBar.setDisplayShowTitleEnabled(true);
        aBar.setDisplayUseLogoEnabled(false);
        aBar.setDisplayShowCustomEnabled(true);
        View cView = getLayoutInflater().inflate(R.layout.custom_action_bar_ocr, null);
        aBar.setCustomView(cView);
        // The two arrays are parallel, element i of each describing the same language: nameByCode maps
        // code to name and codeByName maps name to code. Unequal lengths would throw or misalign the
        // maps.
        codes = getResources().getStringArray(R.array.iso6393);
        langs = getResources().getStringArray(R.array.languagenames);
        nameByCode = new HashMap<String, String>();
        codeByName = new HashMap<String, String>();
        for (int i = 0; i < codes.length; i++) {
            nameByCode.put(codes[i], langs[i]);
            codeByName.put(langs[i], codes[i]);
        }
        langlist = new ArrayList<String>();

        File f = new File(DATA_PATH + "/tessdata");
        File[] fs = f.listFiles();
        // Only files whose names contain ".traineddata" and whose code has an entry in nameByCode
        // are listed, in whatever order listFiles returns them.
        for (int i = 0; i < fs.length; i++) {

            try {
                if (fs[i].getName().contains(".traineddata")) {
                    String code = fs[i].getName().replace(".traineddata", "");
                    if (nameByCode.containsKey(code)) {
                        langlist.add(nameByCode.get(code));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Kept as the last entry so picking it can be told apart from a real language and can open
        // the language manager.
        langlist.add("Other");

        langspi = (Spinner) cView.findViewById(R.id.lang_sp);

        lang = getSharedPreferences("settings", MODE_PRIVATE).getString("lang", "eng");

        ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, langlist);
        langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langspi.setAdapter(langAdapter);
        // indexOf gives -1 when the saved code has no name or no installed file.
        langspi.setSelection(langlist.indexOf(nameByCode.get(lang)));

        // Attached after the initial setSelection. Spinner may still report that selection once
        // laid out, which only saves the same code again.
        languageListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String locallang = parent.getItemAtPosition(position).toString();
                if (!locallang.equals("Other")) {
                    // The chosen name is mapped back to its code and committed synchronously under
                    // "lang", so onResume and a later onCreate see it.
                    lang = codeByName.get(locallang);

                    SharedPreferences sharedpreferences = getSharedPreferences("settings",
                            Context.MODE_PRIVATE);
                    Editor editor = sharedpreferences.edit();
                    editor.putString("lang", lang);
                    editor.commit();
                } else {
                    // Puts the spinner back on the current language so it does not stay on
                    // "Other". onResume then refreshes the list when the user returns from
                    // ManageLanguages.
                    langspi.setSelection(langlist.indexOf(nameByCode.get(lang)));
                    Intent langintent = new Intent(OCRActivity.this, ManageLanguages.class);
                    startActivity(langintent);
                    Toast.makeText(getApplicationContext(), "please install language you need.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        langspi.setOnItemSelectedListener(languageListener);

    }


    public void updateImageViewforNONE() {
        // Shows the unthresholded preview; the scan itself re-reads the file at _path rather than
        // using this bitmap.
        imageView.setImageBitmap(sizeredbitmap);// with out bradely
    }

    public void updateImageViewforBW() {
        // Passes the progress seen now so the delayed check can tell whether the bar has moved
        // since.
        updateImageVBWThread(thresholdBar.getProgress());
    }

    /**
     * Debounces threshold rendering. The Handler is made on the calling main thread and runs the
     * check 100 ms later; the render starts only if the bar still shows localsetv. For example, a
     * drag through 9, 10 and 11 within 100 ms skips 9 and 10 and renders 11 once.
     */
    public void updateImageVBWThread(final int localsetv) {
        Handler h = new Handler();

        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (localsetv == thresholdBar.getProgress()) {
                    new AsyncTask<Void, Bitmap, Bitmap>() {

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            }
                            super.onPostExecute(result);
                        }

                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            Bitmap enhancedbitmap = null;
                            try {
                                // Grayscale comes first, then BradleyLocalThreshold applies the
                                // brightness limit to the gray image.
                                FastBitmap fb = new FastBitmap(sizeredbitmap);
                                Catalano.Imaging.Concurrent.Filters.Grayscale g = new Catalano.Imaging.Concurrent.Filters.Grayscale();
                                g.applyInPlace(fb);
                                BradleyLocalThreshold bradley = new BradleyLocalThreshold();
                                // Reads the bar again rather than using localsetv; the two are
                                // equal here because of the check above. Progress 9 gives 0.09f,
                                // and round trims float noise in the product to two places.
                                float setv = thresholdBar.getProgress() * 0.01f;
                                Log.e("", "on drag setv before" + setv);
                                setv = (float) round(setv, 2);
                                Log.e("", "on drag setv after" + setv);
                                bradley.setPixelBrightnessDifferenceLimit(setv);
                                bradley.applyInPlace(fb);
                                enhancedbitmap = fb.toBitmap();
                            } catch (Exception e) {
                                Log.e("", "catelona exception");
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                System.gc();
                                Log.e("", "catelona exceptionOOM");
                                e.printStackTrace();
                            }

                            return enhancedbitmap;
                        }
                    }.execute();
                }
            }
        }, 100);
    }

    /**
     * Scales by 10^places, rounds to the nearest long and scales back. For example, 0.0900000036
     * with places 2 gives factor 100, then 9.00000036, which rounds to 9, giving 0.09. A negative
     * places would cast the factor to 0, so it is rejected.
     */
    public double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        long factor = (long) Math.pow(10, places);
        long tmp = Math.round(value * factor);
        return (double) tmp / factor;
    }

    /**
     * Picks the clipboard service class by API level: the older text ClipboardManager before
     * HONEYCOMB, otherwise a plain-text ClipData labelled "hh". Returns false only when one of
     * these calls throws.
     */
    public boolean copyToClipboard(String text) {
        boolean copied = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("hh", text);
                clipboard.setPrimaryClip(clip);
            }
            copied = true;
        } catch (Exception e) {
            copied = false;
        }
        return copied;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including backing out of the crop screen, closes this
        // screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_PICK) {
                // Crops whatever is already stored at _path.
                runCropImage();
            } else if (requestCode == GALLARY_PICK) {
                Bitmap bm = null;
                // A gallery result without data is ignored: nothing is written, no crop starts,
                // and no message is shown.
                if (data != null) {
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        bm = BitmapFactory.decodeStream(inputStream);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    // The picked image is re-encoded into _path because the crop screen and
                    // scanText only read that path.
                    if (bm != null) {
                        File file = new File(_path);
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            OutputStream outStream = new FileOutputStream(file);
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            outStream.flush();
                            outStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        runCropImage();
                    } else {
                        Toast.makeText(this, "failed to read file.", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == CROP_IMG) {
                // The crop screen has written its result back to _path.
                updateImageViewAfCrop();
            }
        } else {
            finish();
        }
    }


    /**
     * Needs a file at _path. The image is decoded here on the main thread, then resized,
     * optionally thresholded and recognised in the background; onPostExecute shows the processed
     * image and switches to the text pane with the result.
     */
    private void scanText() {

        if (new File(_path).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(_path);

            new AsyncTask<Bitmap, Bitmap, Bitmap>() {
                ProgressDialog pd = null;

                @Override
                protected void onPostExecute(Bitmap result) {
                    // pd is set in onPreExecute, before the background work begins, so it is
                    // normally present here.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    imageView.setImageBitmap(result);
                    updateForText();
                    resultedit.setText(recognizedText);
                    invalidateOptionsMenu();
                    super.onPostExecute(result);
                }

                @Override
                protected void onPreExecute() {
                    pd = new ProgressDialog(OCRActivity.this);
                    pd.setMessage("Detecting text ..\nPlease wait....");
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                    super.onPreExecute();

                }

                @Override
                protected Bitmap doInBackground(Bitmap... params) {
                    Bitmap bitmap = params[0];
                    // The resize has its own outer OutOfMemoryError catch. If it fails, bitmap
                    // keeps the decoded full-size image and recognition still runs on it.
                    System.gc();
                    try {
                        bitmap = resizeImage(bitmap);
                        System.gc();
                        try {
                            // The checkbox is read from the background thread. Thresholding here
                            // uses the same progress-to-limit mapping as the preview, but on the
                            // 1280-wide image.
                            if (bw.isChecked()) {
                                FastBitmap fb = new FastBitmap(bitmap);
                                Catalano.Imaging.Concurrent.Filters.Grayscale g = new Catalano.Imaging.Concurrent.Filters.Grayscale();
                                g.applyInPlace(fb);
                                BradleyLocalThreshold bradley = new BradleyLocalThreshold();
                                float setv = thresholdBar.getProgress() * 0.01f;
                                Log.e("", "last set value before" + setv);
                                setv = (float) round(setv, 2);
                                Log.e("", "on drag setv after" + setv);
                                bradley.setPixelBrightnessDifferenceLimit(setv);
                                bradley.applyInPlace(fb);
                                bitmap = fb.toBitmap();
                            }
                        } catch (Exception e) {
                            Log.e("", "catelona exception");
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            Log.e("", "catelona exceptionOOM");
                            e.printStackTrace();
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // The Vision recognizer is used only when lang is listed in the latinlangcode
                    // array and the API level is at least JELLY_BEAN. Every other case goes to
                    // Tesseract.
                    String latinCodes[] = getResources().getStringArray(R.array.latinlangcode);
                    ArrayList<String> latinlangcodes = new ArrayList<String>(Arrays.asList(latinCodes));
                    if (latinlangcodes.contains(lang) && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        TextRecognizer treg = new TextRecognizer.Builder(OCRActivity.this).build();
                        // When the recognizer is not operational, the same bitmap is passed to
                        // Tesseract instead.
                        if (treg.isOperational()) {
                            Frame fr = new Frame.Builder().setBitmap(bitmap).build();
                            SparseArray<TextBlock> blocks = treg.detect(fr);
                            ArrayList<TextBlock> textbloackarr = new ArrayList<TextBlock>();
                            TextBlock tempblock = null;
                            // take blocks top to bottom
                            while (blocks.size() > 0) {
                                // getTopOne returns the block with the smallest top edge and
                                // leaves its key in removedkey, which the next line removes. This
                                // repeats until the array is empty. For example, tops 50, 20 and
                                // 80 come out in the order 20, 50, 80.
                                tempblock = getTopOne(blocks);
                                textbloackarr.add(tempblock);
                                blocks.remove(removedkey);
                            }
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < textbloackarr.size(); i++) {
                                String text = textbloackarr.get(i).getValue();
                                // Each block's text is followed by a newline, so the result ends
                                // with one when any block was found.
                                sb.append(text);
                                sb.append("\n");
                            }
                            treg.release();
                            recognizedText = sb.toString();

                            Log.e("", "API USED:GOOGLEVISIONAPI");

                        } else {
                            treg.release();
                            TessBaseAPI baseApi = new TessBaseAPI();
                            // init looks for DATA_PATH/tessdata/<lang>.traineddata, which onResume
                            // and putTessdata try to keep present.
                            baseApi.init(DATA_PATH, lang, TessBaseAPI.OEM_DEFAULT);
                            baseApi.setPageSegMode(TessBaseAPI.PSM_AUTO);
                            baseApi.setImage(bitmap);

                            recognizedText = baseApi.getUTF8Text();
                            // end releases the native engine; a new TessBaseAPI is created for
                            // every scan.
                            baseApi.end();
                            Log.e("", "API USED:TESSERACT");
                        }
                    } else {
                        TessBaseAPI baseApi = new TessBaseAPI();
                        baseApi.init(DATA_PATH, lang, TessBaseAPI.OEM_DEFAULT);
                        baseApi.setPageSegMode(TessBaseAPI.PSM_AUTO);
                        baseApi.setImage(bitmap);
                        recognizedText = baseApi.getUTF8Text();
                        recognizedText = baseApi.getUTF8Text();
                        baseApi.end();
                        Log.e("", "API USED:TESSERACT");
                    }
                    // Returning the processed bitmap lets onPostExecute show what was actually
                    // recognised.
                    return bitmap;
                }
            }.execute(bitmap);

        } else {

            new AlertDialog.Builder(this).setMessage("No image to scan. Tab camera or gallery to start scan.").setPositiveButton("ok", null).create().show();

        }

    }

    /**
     * Requires a non-empty array, because it starts from keyAt(0). It finds the smallest
     * bounding-box top with a strict comparison, so blocks with equal tops keep the one at the
     * lowest index. The chosen key is also returned through removedkey, which the caller must read
     * before the next call.
     */
    private TextBlock getTopOne(SparseArray<TextBlock> sparearry) {
        TextBlock topone = sparearry.get(sparearry.keyAt(0));

        int top = sparearry.get(sparearry.keyAt(0)).getBoundingBox().top;
        int left = sparearry.get(sparearry.keyAt(0)).getBoundingBox().left;
        removedkey = sparearry.keyAt(0);

        for (int i = 1; i < sparearry.size(); i++) {
            Rect rc = sparearry.get(sparearry.keyAt(i)).getBoundingBox();
            if (rc.top < top) {
                topone = sparearry.get(sparearry.keyAt(i));
                removedkey = sparearry.keyAt(i);
                top = rc.top;
                left = rc.left;
            }
        }
        return topone;
    }

    /**
     * The second output of getTopOne, read by the loop in scanText right after each call.
     */
    int removedkey = -1;

    private void runCropImage() {
        // The crop screen gets the path rather than the bitmap. Its result comes back in
        // onActivityResult under CROP_IMG, and the cropped image is read back from the same path.
        Intent localIntent = new Intent(this, PerspectiveCropFOcr.class);
        localIntent.putExtra("image-path", _path);
        startActivityForResult(localIntent, CROP_IMG);
    }

    private void updateImageViewAfCrop() {
        Bitmap bitmap = BitmapFactory.decodeFile(_path);
        // The listener is detached while the bar is reset to 9. Otherwise the reset would schedule
        // a thresholded render of the previous sizeredbitmap before the new one is assigned below.
        thresholdBar.setOnSeekBarChangeListener(null);
        thresholdBar.setProgress(9);
        thresholdBar.setOnSeekBarChangeListener(thresholdListener);
        int width = 640;
        // Keeps the aspect ratio at a fixed 640-pixel width. For example, a 2000x3000 crop gives
        // 640 / 2000 * 3000 = 960.
        int height = (int) (((double) width / (double) bitmap.getWidth()) * (double) bitmap.getHeight());
        sizeredbitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        imageView.setImageBitmap(sizeredbitmap);
        resultedit.setVisibility(View.GONE);
        imagepart.setVisibility(View.VISIBLE);
        findViewById(R.id.clipboard).setVisibility(View.GONE);
        findViewById(R.id.share).setVisibility(View.GONE);
        findViewById(R.id.ocr_on_img).setVisibility(View.VISIBLE);
        findViewById(R.id.switchimg).setVisibility(View.GONE);
        // When none was unchecked, its listener hides the bar and shows sizeredbitmap. When it was
        // already checked, no callback fires, but the image was set just above.
        none.setChecked(true);
    }

    /**
     * Shows the image pane with the scan button. The tag becomes "img", so the next switch click
     * or back press returns to the text.
     */
    private void updateImageView() {
        swich.setTag("img");
        swich.setImageResource(R.drawable.ic_swift);
        resultedit.setVisibility(View.GONE);
        imagepart.setVisibility(View.VISIBLE);
        findViewById(R.id.clipboard).setVisibility(View.GONE);
        findViewById(R.id.share).setVisibility(View.GONE);
        findViewById(R.id.ocr_on_img).setVisibility(View.VISIBLE);
        findViewById(R.id.switchimg).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the text pane with the clipboard and share buttons. The tag becomes "txt", so the next
     * switch click shows the image.
     */
    private void updateForText() {
        swich.setTag("txt");
        swich.setImageResource(R.drawable.ic_action_image_view);
        resultedit.setVisibility(View.VISIBLE);
        imagepart.setVisibility(View.GONE);
        findViewById(R.id.clipboard).setVisibility(View.VISIBLE);
        findViewById(R.id.share).setVisibility(View.VISIBLE);
        findViewById(R.id.ocr_on_img).setVisibility(View.GONE);
        findViewById(R.id.switchimg).setVisibility(View.VISIBLE);

    }

    /**
     * Scales to a fixed 1280-pixel width with the aspect ratio kept, enlarging narrower images
     * too. For example, 640x480 becomes 1280x960.
     */
    private Bitmap resizeImage(Bitmap bitmap) {
        int width = 1280;
        int height = (int) (((double) width / ((double) bitmap.getWidth())) * (double) bitmap.getHeight());
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return bitmap;
    }

    @Override
    protected void onResume() {
        try {
            // When the chosen language's file has gone, for example after removal in
            // ManageLanguages, the first file listed in tessdata becomes the language and is
            // saved. An empty folder throws here and is caught below.
            if (!(new File(DATA_PATH + "tessdata/" + lang + ".traineddata")).exists()) {
                lang = new File(DATA_PATH + "tessdata/").listFiles()[0].getName().replace(".traineddata", "");

                SharedPreferences sharedpreferences = getSharedPreferences("settings",
                        Context.MODE_PRIVATE);
                Editor editor = sharedpreferences.edit();
                editor.putString("lang", lang);
                editor.commit();

            }

            // The list is refilled in place with the same filter as setCustomActionBar, because
            // the adapter holds this exact list object.
            langlist.clear();
            File f = new File(DATA_PATH + "/tessdata");
            File[] fs = f.listFiles();
            for (int i = 0; i < fs.length; i++) {

                try {
                    if (fs[i].getName().contains(".traineddata")) {
                        String code = fs[i].getName().replace(".traineddata", "");
                        if (nameByCode.containsKey(code)) {
                            langlist.add(nameByCode.get(code));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            langlist.add("Other");
            ((ArrayAdapter<?>) langspi.getAdapter()).notifyDataSetChanged();
            langspi.setSelection(langlist.indexOf(nameByCode.get(lang)));
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }




    /**
     * Downloads one language's data file while a horizontal progress dialog is shown. On success
     * it marks the language installed, builds the action bar and starts the crop. On failure its
     * dialog's Ok button closes the screen.
     */
    final class OcrInitAsyncTask extends AsyncTask<String, String, Boolean> {
        String TAG = OcrInitAsyncTask.class.getSimpleName();
        private ProgressDialog dialog;
        private final String languageCode;
        private String languageName;

        OcrInitAsyncTask(ProgressDialog dialog, ProgressDialog indeterminateDialog, String languageCode, String languageName) {
            this.dialog = dialog;
            this.languageCode = languageCode;
            this.languageName = languageName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set up and show a progress dialog for data file installation
            dialog.setTitle("Please wait");
            dialog.setMessage("Checking for data installation...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            boolean installSuccess = false;

            try {
                installSuccess = downloadTessdata();

                if (!installSuccess) {
                    Log.e(TAG, "Download failed");
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "IOException received in doInBackground. Is a network connection available?");
                return false;
            }

            return installSuccess;
        }

        /**
         * Builds the source URL from the "tessdata_url" preference plus the language code; "guj"
         * is fetched from a fixed alternative URL. A non-200 response returns false before any
         * file is created. The body is streamed in 4096-byte chunks straight into the final
         * tessdata path.
         */
        private boolean downloadTessdata() {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // The server is a setting; its default is the tessdata repository.
                URL url = new URL(PreferenceManager.getDefaultSharedPreferences(OCRActivity.this)
                        .getString("tessdata_url", "https://raw.githubusercontent.com/tesseract-ocr/tessdata/3.04.00/")
                        + languageCode + ".traineddata");
                // The fixed URL ends with a raw query so the server sends the file body for this
                // code.
                if (languageCode.equals("guj"))
                    url = new URL("https://github.com/tesseract-ocr/tessdata/blob/3.04.00/" + languageCode + ".traineddata?raw=true");

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Check response
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // Size of the download, used for the progress percentage
                int fileLength = connection.getContentLength();

                // Download the file
                input = connection.getInputStream();
                output = new FileOutputStream(DATA_PATH + "tessdata/" + languageCode + ".traineddata");
                byte data[] = new byte[4096];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    // Checked before each chunk so a cancelled task stops reading instead of
                    // finishing the download.
                    if (this.isCancelled()) {
                        input.close();
                        return false;
                    }
                    total += count;

                    // getContentLength returns -1 when the length is unknown, and progress is then
                    // skipped. total is a long, so total * 100 cannot overflow; for example,
                    // 1,000,000 of 4,000,000 bytes gives 25.
                    if (fileLength > 0) {
                        this.publishProgress("Downloading data for " + languageName + "...",
                                "" + (int) ((total * 100) / fileLength));
                    }

                    output.write(data, 0, count);
                }
            } catch (final Exception e) {
                // A failed download would leave a partial file, which putTessdata and onResume
                // would count as installed, so it is deleted here.
                File file = new File(DATA_PATH + "tessdata/" + languageCode + ".traineddata");
                if (file.exists()) {
                    file.delete();
                }
                return false;
            } finally {
                // Both streams are closed in finally on every path, and the connection is released
                // after them.
                try {
                    if (output != null) {
                        output.close();
                    }

                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(String... message) {
            super.onProgressUpdate(message);

            int percentComplete = 0;

            percentComplete = Integer.parseInt(message[1]);
            dialog.setMessage(message[0]);
            dialog.setProgress(percentComplete);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Sets the flag, then builds the spinner now that the data folder holds a
                // language, then starts the crop that onCreate skipped.
                langinstalled = true;
                setCustomActionBar();
                runCropImage();
            } else {
                Builder builder = new Builder(OCRActivity.this);
                builder.setMessage("Cant able to install language pack..Network error please try again later or not enough space in sd card...");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();

                    }
                });
                builder.show();
            }
            try {
                // The dismissal is wrapped because the dialog may already be detached from its
                // window; any error there is ignored.
                dialog.dismiss();
            } catch (Exception e) {
            }

        }

    }


    @Override
    public void onBackPressed() {
        // While the image pane is shown, back behaves like the switch and returns to the text.
        // Only from the text pane does it leave the screen.
        if (swich.getTag().toString().equals("img")) {
            swich.performClick();
        } else {
            super.onBackPressed();
        }
    }
}
