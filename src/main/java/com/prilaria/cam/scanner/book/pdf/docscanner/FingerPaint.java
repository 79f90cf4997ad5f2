/*
 * Lets the user draw freehand strokes over an image loaded from the "image-path" extra, as a thin
 * pen when "option" is "draw" and as a translucent, wider marker otherwise. The image is copied
 * into editedBitmap, which backs both the ImageView and the Canvas, so each touch move draws a
 * line segment straight into the bitmap being shown. Touch coordinates are mapped from view space
 * to bitmap pixels through the inverse of the ImageView's image matrix, and stroke width is scaled
 * to the bitmap width. Apply hands editedBitmap to Global and saves it as the "Edited" page in
 * SaveEditedTask before returning RESULT_OK.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FingerPaint extends BaseActivity implements View.OnTouchListener {

    int[] penColors = {Color.BLACK, Color.BLUE, Color.GREEN,
            Color.GRAY, Color.MAGENTA, Color.RED, Color.WHITE,
            Color.YELLOW};
    String penColorNames[] = {"BLACK", "BLUE", "GREEN",
            "GRAY", "MAGENTA", "RED", "WHITE", "YELLOW"};
    LinearLayout effectsLayout = null;
    TextView statusText = null;
    /**
     * Stroke size in units of a 480-pixel-wide image; loadBitmap sets it from mode before
     * scaledStrokeWidth reads it in onCreate.
     */
    int strokeSize = 6;
    Bitmap originalBitmap, editedBitmap;
    ImageView imageView;
    Canvas canvas;
    Paint paint;
    Matrix matrix;
    float startX = 0;
    float startY = 0;
    /**
     * Last touch point in view coordinates; an x of 0 counts as no previous point, so the first
     * move of a gesture draws nothing and only records its position.
     */
    float lastX = 0;
    float lastY = 0;
    /**
     * Screen density factor; set in onCreate before loadBitmap is called.
     */
    float density = 1f;
    String mode = "draw";

    /**
     * Opens the file twice through the ContentResolver: the first pass only reads the image
     * bounds, the second decodes the full bitmap. A missing or unreadable file is logged and
     * yields null, which onCreate reports with a toast before finishing.
     */
    private Bitmap loadBitmap(String path) {
        Uri uri = Uri.fromFile(new File(path));
        ContentResolver cr = this.getContentResolver();
        InputStream in = null;
        try {
            in = cr.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int maxHeight = displayMetrics.heightPixels - dpToPx(50);
            final int maxWidth = displayMetrics.widthPixels;


            // Pen mode uses a thin stroke and marker mode a thick one; set here so it is ready
            // when onCreate sets the paint width.
            if (mode.equals("draw")) {
                strokeSize = 4;
            } else {
                strokeSize = 18;
            }

            in = cr.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.e("FingerPaint", "file " + path + " not found");
        } catch (IOException e) {
            Log.e("FingerPaint", "file " + path + " not found");
        }
        return null;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 50 dp at density 2.75 gives 137.5 + 0.5 = 138.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Looks up the file path for a content Uri through MediaStore's DATA column, returning null
     * when the query yields no cursor.
     */
    public String getFilePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        String path = null;
        if (cursor != null) {
            // here you can get the original file path
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        return path;
    }

    /**
     * Converts a point in view coordinates to bitmap pixels: the inverted image matrix undoes the
     * ImageView's scaling and offset, and the scroll offset is then added. Used for the previous
     * touch point, which is kept only as a pair of coordinates.
     */
    final float[] mapPointToBitmap(ImageView view, int x, int y) {
        float[] pts = new float[2];
        pts[0] = x;
        pts[1] = y;

        Matrix matrix = new Matrix();

        Matrix imageViewMatrix = view.getImageMatrix();
        imageViewMatrix.invert(matrix);

        matrix.postTranslate(view.getScrollX(), view.getScrollY());

        matrix.mapPoints(pts);

        return pts;
    }

    /**
     * Same mapping as mapPointToBitmap, applied to the pointer that triggered the event.
     */
    final float[] mapEventToBitmap(ImageView view, MotionEvent event) {
        int index = event.getActionIndex();
        final float[] pts = new float[2];
        pts[0] = event.getX(index);
        pts[1] = event.getY(index);

        Matrix matrix = new Matrix();
        view.getImageMatrix().invert(matrix);
        matrix.postTranslate(view.getScrollX(), view.getScrollY());
        matrix.mapPoints(pts);

        return pts;
    }

    float scaledStrokeWidth(int strokeSize) {
        // Integer arithmetic, so the width is truncated: stroke 4 on a 1200-pixel-wide bitmap
        // gives 4800 / 480 = 10, and stroke 18 on a 1000-pixel-wide one gives 18000 / 480 = 37.
        return (strokeSize * editedBitmap.getWidth() / 480);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String path = uri.getPath();
            String uripath = getFilePath(uri);
            if (uripath != null) {
                path = uripath;
                Log.d("FingerPaint", path);
            } else {
                Log.d("FingerPaint", path);
                if (path.contains("//")) {
                    int index = path.lastIndexOf("//");
                    path = path.substring(index);
                }
            }

            path.length();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.finger_paint);
        effectsLayout = (LinearLayout) findViewById(R.id.effectsdialog);
        effectsLayout.setVisibility(View.GONE);
        statusText = (TextView) findViewById(R.id.effecttext);

        density = getResources().getDisplayMetrics().density;
        imageView = (ImageView) findViewById(R.id.drawimg);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getString("option");
            originalBitmap = loadBitmap(extras.getString("image-path"));
        }
        if (originalBitmap == null) {
            Toast.makeText(this, "failed to read file.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A blank bitmap of the same size and config receives a drawn copy of the original, so
        // strokes change only this copy and Clear can rebuild it from originalBitmap.
        editedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                originalBitmap.getConfig());
        canvas = new Canvas(editedBitmap);

        paint = new Paint();
        paint.setColor(Color.BLUE);

        // The last colour picked is stored under "color_3" and replaces the blue set above; the
        // picker below writes the same key.
        int color = PreferenceManager.getDefaultSharedPreferences(this).getInt("color_3", -12280337);
        paint.setColor(color);

        paint.setAntiAlias(true);
        paint.setDither(true);
        // Width is fixed here from the current strokeSize; Clear reuses this paint, so the width
        // carries over.
        paint.setStrokeWidth(scaledStrokeWidth(strokeSize));
        matrix = new Matrix();
        canvas.drawBitmap(originalBitmap, matrix, paint);
        imageView.setImageBitmap(editedBitmap);
        imageView.setOnTouchListener(this);

        // Does the same as the menu's Apply item; the null check skips saving when no bitmap
        // exists.
        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editedBitmap != null) {
                    Global.globalObj.setBitmap(editedBitmap);
                    new SaveEditedTask().execute();
                }
            }
        });
        findViewById(R.id.clear_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discards every stroke by rebuilding the copy and its canvas from the untouched
                // originalBitmap; the ImageView must be given the new bitmap since the old one is
                // no longer drawn on.
                editedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                        originalBitmap.getConfig());
                canvas = new Canvas(editedBitmap);
                matrix = new Matrix();
                canvas.drawBitmap(originalBitmap, matrix, paint);
                imageView.setImageBitmap(editedBitmap);
            }
        });
        findViewById(R.id.cancel_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.draw_color).setBackgroundColor(color);
        findViewById(R.id.draw_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(
                        6,
                        null,
                        null,
                        PreferenceManager.getDefaultSharedPreferences(FingerPaint.this).getInt("color_3", -12280337),
                        true);
                dialog.show(getSupportFragmentManager(), "Select Color");
                dialog.setListener(new ColorPickerDialogFragment.ColorPickerDialogListener() {
                    @Override
                    public void onDialogDismissed(int dialogId) {
                    }

                    @Override
                    public void onColorSelected(int dialogId, int color) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(FingerPaint.this).edit();
                        editor.putInt("color_3", color);
                        editor.commit();
                        view.setBackgroundColor(color);
                        paint.setColor(color);
                    }
                });


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Apply").setIcon(R.drawable.action_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().toString().equals("Apply")) {
            if (editedBitmap != null) {
                Global.globalObj.setBitmap(editedBitmap);
                new SaveEditedTask().execute();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override public boolean onTouch(View view, MotionEvent event) {
        // getAction is compared without masking, so secondary pointer events reach the default
        // branch and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                lastX = event.getX();
                lastY = event.getY();
                imageView.invalidate();
                // Reset so the next gesture's first move does not join a line to where this stroke
                // ended.
                lastX = 0;
                lastY = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (lastX != 0) {
                    // Marker mode draws at alpha 80 so the page stays visible through the stroke;
                    // alpha goes back to 255 right after.
                    if (!mode.equals("draw")) {
                        paint.setAlpha(80);
                    }
                    // Setting Latest Point
                    final float[] eventPoint = mapEventToBitmap(imageView, event);
                    final float[] previousPoint = mapPointToBitmap(imageView, (int) lastX, (int) lastY);
                    // onTouch is already on the UI thread, so runOnUiThread runs the draw at once,
                    // before the alpha is restored below and before invalidate.
                    FingerPaint.this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            canvas.drawLine(eventPoint[0], eventPoint[1], previousPoint[0], previousPoint[1], paint);
                        }
                    });
                    if (!mode.equals("draw")) {
                        paint.setAlpha(255);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                return true;
        }
        // Makes the ImageView redraw from editedBitmap, which the canvas has just changed.
        imageView.invalidate();
        return true;
    }

    /**
     * Shows the effects panel as a wait message, has Global write its current bitmap as the
     * "Edited" page off the UI thread, then returns RESULT_OK and closes.
     */
    public class SaveEditedTask extends AsyncTask<Void, Void, Void> {
        @Override protected Void doInBackground(Void... params) {
            Global.globalObj.savePageMain("Edited");
            return null;
        }

        @Override protected void onPreExecute() {
            effectsLayout.setVisibility(View.VISIBLE);
            statusText.setText("Please wait..");
            super.onPreExecute();
        }

        @Override protected void onPostExecute(Void aVoid) {
            effectsLayout.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
            super.onPostExecute(aVoid);
        }
    }
}
