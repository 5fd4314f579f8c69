// Stands in for the darsh multiple-image-select picker (com.darsh.multipleimageselect): lists the device's picture
// albums from MediaStore; picking one opens ImageSelectActivity, whose result ("images", "images_continue_add")
// is handed back to the caller.
package com.darsh.multipleimageselect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.helpers.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumSelectActivity extends HelperActivity {
    private static final int REQUEST_IMAGES = 2000;

    private final List<String> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.limit = getIntent().getIntExtra("limit", Constants.limit);
        setTitle(R.string.album_view);
        Map<String, Integer> counts = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // The albums are queried on the main thread while onCreate runs, unlike the library, which
        // loads them on a background thread. Without the storage permission, this stub shows an
        // empty list rather than asking for the permission as the library does.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String album = cursor.getString(0);
                counts.put(album, counts.containsKey(album) ? counts.get(album) + 1 : 1);
            }
        } catch (SecurityException e) {
            // Without the storage permission there is nothing to list.
        }
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            albums.add(entry.getKey());
            rows.add(entry.getKey() + " (" + entry.getValue() + ")");
        }
        FrameLayout root = new FrameLayout(this);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText(R.string.no_images);
        empty.setGravity(Gravity.CENTER);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(this, ImageSelectActivity.class).putExtra("album", albums.get(position)), REQUEST_IMAGES));
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
