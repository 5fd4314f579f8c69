// Stands in for the darsh multiple-image-select picker (com.darsh.multipleimageselect): the pictures of one album
// in a grid. The mark on a picture selects it (up to Constants.limit); tapping the picture opens
// BrowseBigPicActivity on it; "add" returns the selected pictures as "images".
package com.darsh.multipleimageselect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectActivity extends HelperActivity {
    private static final int REQUEST_BROWSE = 2001;

    /** The pictures shown, shared with BrowseBigPicActivity, which toggles their selection. */
    public static ArrayList<Image> staticImages = new ArrayList<>();
    public static int countSelected;

    private final ImageAdapter adapter = new ImageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        staticImages = loadImages(getIntent().getStringExtra("album"));
        countSelected = 0;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(this, BrowseBigPicActivity.class).putExtra("position", position), REQUEST_BROWSE));
        setContentView(grid);
        updateTitle();
    }

    private ArrayList<Image> loadImages(String album) {
        ArrayList<Image> images = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // The pictures are queried on the main thread while onCreate runs, unlike the library,
        // which loads them on a background thread. Without the storage permission, this stub shows
        // an empty grid.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                album == null ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", album == null ? null : new String[]{album},
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path != null && new File(path).exists()) {
                    images.add(new Image(cursor.getString(0), path, cursor.getLong(2), cursor.getInt(3), cursor.getInt(4)));
                }
            }
        } catch (SecurityException e) {
            // Without the storage permission there is nothing to show.
        }
        return images;
    }

    private void updateTitle() {
        setTitle(getString(R.string.selected) + "(" + countSelected + "/" + Constants.limit + ")");
    }

    private void toggle(int position) {
        Image image = staticImages.get(position);
        if (!image.isSelected && countSelected >= Constants.limit) {
            Toast.makeText(this, String.format(getString(R.string.limit_exceeded), Constants.limit), Toast.LENGTH_SHORT).show();
            return;
        }
        image.isSelected = !image.isSelected;
        countSelected += image.isSelected ? 1 : -1;
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contextual_action_bar, menu);
        menu.findItem(R.id.menu_item_add_image).getActionView().setOnClickListener(v -> {
            ArrayList<Image> selected = new ArrayList<>();
            for (Image image : staticImages) {
                if (image.isSelected) {
                    selected.add(image);
                }
            }
            if (!selected.isEmpty()) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", selected).putExtra("images_continue_add", true));
                finish();
            }
        });
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_BROWSE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.hasExtra("images")) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return staticImages.size();
        }

        @Override
        public Object getItem(int position) {
            return staticImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                int side = getResources().getDisplayMetrics().widthPixels / 3;
                cell = new FrameLayout(ImageSelectActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                ImageView picture = new ImageView(ImageSelectActivity.this);
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView mark = new ImageView(ImageSelectActivity.this);
                mark.setImageResource(R.drawable.picker_check);
                mark.setPadding(16, 16, 16, 16);
                cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            Image image = staticImages.get(position);
            Glide.with(ImageSelectActivity.this).load(image.path).into((ImageView) cell.getChildAt(0));
            View mark = cell.getChildAt(1);
            mark.setSelected(image.isSelected);
            mark.setOnClickListener(v -> toggle(position));
            return cell;
        }
    }
}
