/*
 * Loads the page named by the image-path extra, binds a Canvas to it and, on each tap, writes the
 * EditText's caption at the matching bitmap pixel. Text size and color are read from default
 * SharedPreferences at start. A size list dialog and a color picker change them and write the same
 * keys back. Clear reloads the image from its file, dropping every stamped caption. Apply, from
 * either the button or the menu item, starts SaveCaptionTask, which shows a progress layout, saves
 * in the background and finishes the activity with RESULT_OK.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stamps caption text onto a mutable bitmap wherever the user taps. Apply hands that bitmap to
 * Global and saves it.
 */
public class AddCaption extends BaseActivity {
    /**
     * Rebuilt whenever pageBitmap is replaced, since a Canvas keeps drawing into the bitmap it was
     * made with.
     */
    Canvas canvas;
    Paint paint;
    Matrix matrix;
    private View.OnTouchListener touchListener;
    float downx = 0;
    float downy = 0;
    float upx = 0;
    float upy = 0;
    float scale = 1f;
    ImageView imageview = null;
    EditText captionText = null;
    Bitmap pageBitmap = null;
    /**
     * Returns the decoded file as a mutable bitmap, or null when the file cannot be opened or
     * read.
     */
    private Bitmap loadBitmap(String filename)
    {
        Uri  uri = Uri.fromFile(new File(filename));
        ContentResolver cr = this.getContentResolver();
        InputStream  in = null;
        try {
            in = cr.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            in = null;
            options = new BitmapFactory.Options();
            // From API level 11 the decoder can produce a mutable bitmap directly.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                options.inMutable = true;
            in = cr.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            in = null;
            // Older decoders return an immutable bitmap, so a mutable ARGB_8888 copy is used
            // instead.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.e("", "file " + filename + " not found");
        } catch (IOException e) {
            Log.e("", "file " + filename + " not found");
        }
        return null;
    }
    /**
     * Converts a touch from view coordinates to bitmap pixels. The inverted image matrix undoes
     * the view's scaling and offset, and the scroll offset is then added. Example: with the image
     * drawn at scale 0.5 and no offset or scroll, a tap at (100, 40) maps to (200, 80).
     */
    final float[] mapTouchPoint(ImageView imageview, MotionEvent ev)
    {
        // The action index picks the pointer that caused this event.
        int index = ev.getActionIndex();
        float[] coords = new float[] { ev.getX(index), ev.getY(index) };
        Matrix matrix = new Matrix();
        imageview.getImageMatrix().invert(matrix);
        matrix.postTranslate(imageview.getScrollX(), imageview.getScrollY());
        matrix.mapPoints(coords);

        return coords;
    }
    /**
     * Scales a 4-pixel width from a 480-pixel-wide screen to this one, so a 1080-pixel-wide screen
     * gives 9.0.
     */
    float getStrokeWidth()
    {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float width = metrics.widthPixels;

        return 4 * width / 480.0f;
    }
    LinearLayout dialogLayout=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_caption);
        dialogLayout = (LinearLayout) findViewById(R.id.effectsdialog);
        dialogLayout.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pageBitmap = loadBitmap(extras.getString("image-path"));
        }
        // Covers both a missing extra and a failed load; the activity closes before any Canvas or
        // listener is set up.
        if (pageBitmap == null) {
            Toast.makeText(this, "failed to read file.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Drawing goes straight into pageBitmap, the same bitmap the ImageView shows, so it must be
        // a mutable bitmap.
        canvas = new Canvas(pageBitmap);
        paint = new Paint();
        paint.setColor(Color.BLUE);
        final float density = getResources().getDisplayMetrics().density;

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The stored size is a string. It is converted to pixels by the screen density with 0.5
        // added, so 26 at density 2.0 gives 52.5.
        paint.setTextSize((Integer.parseInt(pref.getString("lasttextsize",
                "26")) * density + 0.5f));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(getStrokeWidth());
        matrix = new Matrix();

        canvas.drawBitmap(pageBitmap, matrix, paint);
        // color_3 holds the last picked color and is shared with the color picker below; the
        // swatch view shows it.
        int color = pref.getInt("color_3", 0xFF449DEF);
        paint.setColor(color);
        findViewById(R.id.draw_color).setBackgroundColor(color);
        captionText = ((EditText) findViewById(R.id.edittxt));
        // Restores the caption saved on the last tap.
        captionText.setText(pref.getString("lastcaptiontext", "Sample Text"));
        imageview = (ImageView) findViewById(R.id.edit_img);
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN stamps text, so a drag puts a single caption at its starting
                // point.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downx = event.getX();
                        downy = event.getY();
                        // Bitmap coordinates are needed because the Canvas draws on the bitmap,
                        // not on the scaled view.
                        float[] coords = mapTouchPoint(imageview, event);
                        imageview.invalidate();

                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
                                AddCaption.this).edit();
                        // The text is saved on every tap so the next launch starts with the same
                        // caption.
                        edit.putString(
                                "lastcaptiontext",
                                ((EditText) findViewById(R.id.edittxt)).getText()
                                        .toString());
                        edit.commit();

                        canvas.drawText(
                                ((EditText) findViewById(R.id.edittxt)).getText()
                                        .toString(), coords[0], coords[1], paint);
                        break;
                }
                // Returning true consumes the gesture, so its later events also come to this
                // listener.
                return true;
            }
        };

        imageview.setOnTouchListener(touchListener);
        imageview.setImageBitmap(pageBitmap);
        fontSizeButton=((ImageButton)findViewById(R.id.fsize_pck));
        fontSizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sizes are stored as strings so the parse in onCreate applies to them too; the
                // index picked in the list maps straight into this array.
                final String[] sizes = new String[] { "26", "30", "36", "42",
                        "50", "60", "66", "72", "80", "88", "96", "106",
                        "118" };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AddCaption.this);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        AddCaption.this, android.R.layout.simple_list_item_1,
                        sizes);
                builder.setAdapter(arrayAdapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int index) {
                                dialog.dismiss();
                                final float density = getResources()
                                        .getDisplayMetrics().density;
                                // Example: 42 at density 3.0 gives 126.5 pixels. Only text stamped
                                // after this uses the new size.
                                paint.setTextSize(Integer.parseInt(sizes[index])
                                        * density + 0.5f);
                                SharedPreferences.Editor pref = PreferenceManager
                                        .getDefaultSharedPreferences(
                                                AddCaption.this).edit();
                                pref.putString("lasttextsize", sizes[index]);
                                pref.commit();
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        findViewById(R.id.draw_color).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ColorPickerDialogFragment dialog = ColorPickerDialogFragment
                        .newInstance(
                                6,
                                null,
                                null,
                                PreferenceManager.getDefaultSharedPreferences(
                                        AddCaption.this).getInt("color_3",
                                        0xFF449DEF), true);
                dialog.show(AddCaption.this.getSupportFragmentManager(), "d");
                // The listener is set after show. A pick updates the stored color, the swatch and
                // the paint, so only later taps use the new color.
                dialog.setListener(new ColorPickerDialogFragment.ColorPickerDialogListener() {

                    @Override
                    public void onDialogDismissed(int code) {

                    }

                    @Override
                    public void onColorSelected(int id, int color) {

                        SharedPreferences.Editor pref = PreferenceManager
                                .getDefaultSharedPreferences(AddCaption.this).edit();
                        pref.putInt("color_3", color);
                        pref.commit();
                        findViewById(R.id.draw_color).setBackgroundColor(color);
                        paint.setColor(color);
                    }
                });
            }
        });

        // Same steps as the Apply menu item below.
        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Global.globalObj.setBitmap(pageBitmap);
                new SaveCaptionTask().execute();
            }
        });
        findViewById(R.id.cancel_draw).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        findViewById(R.id.clear_draw).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reloading from the file drops all stamped text. The Canvas must then be
                        // rebuilt, because the old one still targets the replaced bitmap.
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            pageBitmap = loadBitmap(extras
                                    .getString("image-path"));
                        }
                        imageview.setImageBitmap(pageBitmap);
                        imageview.setImageBitmap(pageBitmap);
                        canvas = new Canvas(pageBitmap);
                    }
                });
    }

    private ImageButton fontSizeButton;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Apply").setIcon(R.drawable.action_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title, so this string must stay equal to the one given to
        // menu.add.
        if (item.getTitle().toString().equals("Apply")) {
            Global.globalObj.setBitmap(pageBitmap);
            new SaveCaptionTask().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the save off the UI thread while the effectsdialog layout, hidden in onCreate, is
     * shown; afterwards the activity ends with RESULT_OK.
     */
    public class SaveCaptionTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
           dialogLayout.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {
            // The tag Edited is passed to Global, which was handed the bitmap on the UI thread
            // before execute.
            Global.globalObj.savePageMain("Edited");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialogLayout.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
            super.onPostExecute(result);
        }

    }
}
