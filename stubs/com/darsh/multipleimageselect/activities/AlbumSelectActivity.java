// Stands in for MultipleImageSelect's album screen: lists the albums (MediaStore buckets) of the
// images in MediaStore, newest first; an album opens ImageSelectActivity (extras "album", the
// bucket name, and "limit"), and its result (extra "images") is handed back.
package com.darsh.multipleimageselect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapter.AlbumAdapter;
import com.darsh.multipleimageselect.models.Album;

import java.util.ArrayList;
import java.util.HashSet;

public class AlbumSelectActivity extends AppCompatActivity {
    private static final int REQUEST_IMAGES = 1;

    private final ArrayList<Album> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            HashSet<String> seen = new HashSet<>();
            while (cursor.moveToNext()) {
                if (seen.add(cursor.getString(0))) {
                    albums.add(new Album(cursor.getString(0), cursor.getString(1)));
                }
            }
            cursor.close();
        }
        GridView grid = findViewById(R.id.grid_view_album_select);
        grid.setAdapter(new AlbumAdapter(this, albums));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ImageSelectActivity.class);
            intent.putExtra("album", albums.get(position).name);
            intent.putExtra("limit", getIntent().getIntExtra("limit", Integer.MAX_VALUE));
            startActivityForResult(intent, REQUEST_IMAGES);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
