// Stands in for MultipleImageSelect's image screen: the images of one album (extra "album", a
// MediaStore bucket name), newest first; a tap selects or clears an image, at most extra "limit"
// of them; Done returns the selected ones as extra "images" (an ArrayList of Image).
package com.darsh.multipleimageselect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapter.ImageAdapter;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;

public class ImageSelectActivity extends AppCompatActivity {
    private final ArrayList<Image> images = new ArrayList<>();
    private int selected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        final int limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                new String[]{getIntent().getStringExtra("album")}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(new Image(cursor.getString(0)));
            }
            cursor.close();
        }
        final ImageAdapter adapter = new ImageAdapter(this, images);
        GridView grid = findViewById(R.id.grid_view_image_select);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Image image = images.get(position);
            if (!image.isSelected && selected >= limit) {
                Toast.makeText(this, getString(R.string.image_select_limit, limit), Toast.LENGTH_SHORT).show();
                return;
            }
            image.isSelected = !image.isSelected;
            selected += image.isSelected ? 1 : -1;
            adapter.notifyDataSetChanged();
        });
        findViewById(R.id.button_done).setOnClickListener(v -> {
            ArrayList<Image> chosen = new ArrayList<>();
            for (Image image : images) {
                if (image.isSelected) {
                    chosen.add(image);
                }
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", chosen));
            finish();
        });
    }
}
