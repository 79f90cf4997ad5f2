/*
 * Shows an image loaded from the path in the launching intent and offers three tool toggles, a
 * list of text sizes and a colour picker. The highlight, draw and add-text buttons keep their
 * state in view tags, "clk" or "noclk". Each click handler rewrites the tags and backgrounds of
 * the other buttons, so at most one button is marked blue at a time. A colour picked in the picker
 * is stored in the default SharedPreferences under "color_3", where the picker also reads its
 * starting colour, and is painted onto the draw_color view.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DrawEditImg extends BaseActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

	/**
	 * Read from the "option" extra in onCreate; stays null when the intent has no extras.
	 */
	private String editOption;
	/**
	 * Full-size bitmap from loadBitmap; null if the intent had no extras or the file could not be
	 * read, and in that case the image view is given null.
	 */
	Bitmap sourceBitmap;
	ImageButton highlightButton,drawButton,addTextButton,fontSizeButton;
	ImageView editImageView;
	/**
	 * Reads the file at path through the ContentResolver as a file Uri and returns the decoded
	 * bitmap, or logs and returns null when the file cannot be opened or read.
	 */
	private Bitmap loadBitmap(String path) {

		Uri uri = Uri.fromFile(new File(path));

		InputStream in = null;
		Bitmap bmp = null;
		ContentResolver contentResolver = getContentResolver();
		try {
			in = contentResolver.openInputStream(uri);
			// Decode image size (decode metadata only, not the whole image)
			BitmapFactory.Options options = null;
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass only fills options with the image size and
			// type and returns no bitmap; it also consumes the stream, which is why the stream is
			// closed and a fresh one opened for the real decode.
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			in = contentResolver.openInputStream(uri);
			// Decoded without options, so the bitmap has the file's full pixel size.
			bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (FileNotFoundException e) {
			Log.e("", "file " + path + " not found");
		} catch (IOException e) {
			Log.e("", "file " + path + " not found");
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.draweditimg);

		// The option and the image path are read only when extras exist.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			editOption = extras.getString("option");
				sourceBitmap = loadBitmap(extras
						.getString("image-path"));
		}
		highlightButton = (ImageButton)findViewById(R.id.highlight);
		drawButton =(ImageButton)findViewById(R.id.draw);
		addTextButton = (ImageButton)findViewById(R.id.add_text);
		editImageView = (ImageView)findViewById(R.id.edit_img);
		// Every toggle starts unselected; the click handlers below compare the clicked view's tag
		// with "noclk", so each button needs a tag before its first click.
		highlightButton.setTag("noclk");
		drawButton.setTag("noclk");
		addTextButton.setTag("noclk");
		editImageView.setVisibility(View.VISIBLE);
		editImageView.setImageBitmap(sourceBitmap);
		fontSizeButton=(ImageButton)findViewById(R.id.fsize_pck);
		fontSizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ten sizes from 12 to 30 in steps of 2, listed in the dialog in this order.
				String chooseFont[] = new String[10];
				chooseFont[0] = "12";
				chooseFont[1] = "14";
				chooseFont[2] = "16";
				chooseFont[3] = "18";
				chooseFont[4] = "20";
				chooseFont[5] = "22";
				chooseFont[6] = "24";
				chooseFont[7] = "26";
				chooseFont[8] = "28";
				chooseFont[9] = "30";
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DrawEditImg.this);
				// The adapter shows each string as a plain list row; which is the index into
				// chooseFont, so tapping the fourth row gives which = 3, the entry "18".
				builder.setAdapter(
                        new ArrayAdapter<>(
                                DrawEditImg.this,
                                android.R.layout.simple_list_item_1,
                                chooseFont), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// close the dialog after selection
						dialog.dismiss();

						float convPixels = getResources()
								.getDisplayMetrics().density;

					}
				});
				final AlertDialog diag = builder.create();
				diag.show();
			}
		});
		highlightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A first click on an unselected button marks it blue and greys the other two; a
				// second click on the same button greys all three.
				if(v.getTag().equals("noclk")){
				highlightButton.setBackgroundColor(getResources().getColor(R.color.blue));
				drawButton.setBackgroundColor(getResources().getColor(R.color.abclr));
				addTextButton.setBackgroundColor(getResources().getColor(R.color.abclr));
				highlightButton.setTag("clk");
				}else{
					highlightButton.setBackgroundColor(getResources().getColor(R.color.abclr));
					drawButton.setBackgroundColor(getResources().getColor(R.color.abclr));
					addTextButton.setBackgroundColor(getResources().getColor(R.color.abclr));
					highlightButton.setTag("noclk");
				}
				// Runs after both branches, so after any click the other two buttons are
				// unselected whatever their earlier state.
				drawButton.setTag("noclk");
				addTextButton.setTag("noclk");
			}
		});
		drawButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle as the highlight handler, with draw as the marked button; the
				// highlight and draw tags are set in both branches.
				if(v.getTag().equals("noclk")){
					highlightButton.setBackgroundColor(getResources().getColor(R.color.abclr));
					drawButton.setBackgroundColor(getResources().getColor(R.color.blue));
					addTextButton.setBackgroundColor(getResources().getColor(R.color.abclr));
					highlightButton.setTag("noclk");
					drawButton.setTag("clk");
					}else{
						highlightButton.setBackgroundColor(getResources().getColor(R.color.abclr));
						drawButton.setBackgroundColor(getResources().getColor(R.color.abclr));
						addTextButton.setBackgroundColor(getResources().getColor(R.color.abclr));
						highlightButton.setTag("noclk");
						drawButton.setTag("noclk");
					}
					
					addTextButton.setTag("noclk");
				
			}
		});
		addTextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle for add text; here both branches set all three tags explicitly.
				if(v.getTag().equals("noclk")){
					highlightButton.setBackgroundColor(getResources().getColor(R.color.abclr));
					drawButton.setBackgroundColor(getResources().getColor(R.color.abclr));
					addTextButton.setBackgroundColor(getResources().getColor(R.color.blue));
					highlightButton.setTag("noclk");
					drawButton.setTag("noclk");
					addTextButton.setTag("clk");
					}else{
						highlightButton.setBackgroundColor(getResources().getColor(R.color.abclr));
						drawButton.setBackgroundColor(getResources().getColor(R.color.abclr));
						addTextButton.setBackgroundColor(getResources().getColor(R.color.abclr));
						highlightButton.setTag("noclk");
						drawButton.setTag("noclk");
						addTextButton.setTag("noclk");
					}
			}
		});
		findViewById(R.id.color_pk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   // The picker opens with the last stored colour, or with the literal default
				   // when nothing has been stored yet.
				   ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(6, null, null,
						 		PreferenceManager.getDefaultSharedPreferences(DrawEditImg.this).getInt("color_3", -12280337),
				    true);
					
					colorPickerDialog.show(getSupportFragmentManager(), "Select Color");
					// This anonymous listener, not the activity's own callbacks, receives the
					// picker's result.
					colorPickerDialog.setListener(new ColorPickerDialogFragment.ColorPickerDialogListener() {
						
						@Override
						public void onDialogDismissed(int dialogId) {
							
						}
						
						@Override
						public void onColorSelected(int dialogId, int color) {
							
							// commit writes the preference synchronously, so the next opening of
							// the picker starts from this colour.
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DrawEditImg.this);
							SharedPreferences.Editor spe =sp.edit();
							spe.putInt("color_3", color);
							spe.commit();
							// The swatch shows the picked colour at once.
							findViewById(R.id.draw_color).setBackgroundColor(color);
						}
					});
			}
		});
		
	}
	/**
	 * Required by ColorPickerDialogListener; the picker opened from color_pk reports to its own
	 * listener instead.
	 */
	@Override
	public void onDialogDismissed(int dialogId) {
		
	}
	@Override
	public void onColorSelected(int dialogId, int color) {
		
	}
}
