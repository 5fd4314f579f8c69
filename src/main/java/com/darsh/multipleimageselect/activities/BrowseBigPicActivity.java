/*
 * Full-screen pager for stepping through the image list that ImageSelectActivity holds in its
 * static field, and for toggling whether the shown image is selected. onCreate wires up the pager,
 * the position counter and the select button. A page listener keeps curPosition in step with the
 * pager, so the select button and the add-image action act on the visible image. Selection changes
 * are written straight into the shared Image objects and the static countSelected, and each
 * toggled position is also tracked in markPositions. Leaving by back or home returns those
 * positions, while the add-image action returns the selected images themselves.
 */
package com.darsh.multipleimageselect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.BrowseBigPicAdapter;
import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;

/**
 * 浏览单张的大图
 */
public class BrowseBigPicActivity extends HelperActivity
{
    /**
     * Same list object as ImageSelectActivity.staticImages, not a copy, so isSelected changes made
     * here are seen through that static field.
     */
    public ArrayList<Image> images;
    /**
     * Index of the page on screen; it starts from the "position" extra and is updated by
     * onPageSelected, and both the select button and the add-image action read it.
     */
    public int curPosition;
    public ViewPager browse_big_picture_vp;
    public TextView browse_select_tv;
    public TextView browse_cur_position_tv;
    public ActionBar actionBar;
    /**
     * Taken from the incoming "images_continue_add" extra and passed back unchanged in the result
     * of the add-image action.
     */
    public boolean continueAddImage = true;
    /**
     * Positions toggled an odd number of times here: toggling the same page again removes it, so a
     * page that is selected and then deselected is not reported.
     */
    public ArrayList<Integer> markPositions = new ArrayList<>();//记录选中状态得位置

    /**
     * Back and the toolbar home button both end here and report toggled positions under
     * "images_positions" rather than the images; RESULT_OK is set even when the list is empty.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("images_positions", markPositions);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_big_pic);
        setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        // Setup ToolBar.

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        if (actionBar != null)
        {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        browse_cur_position_tv = ((TextView) findViewById(R.id.browse_cur_position_tv));

        browse_big_picture_vp = (ViewPager) findViewById(R.id.browse_big_picture_vp);
        browse_select_tv = (TextView) findViewById(R.id.browse_select_tv);

        final Intent intent = getIntent();
        // Defaults to page 0 when the caller sends no position.
        curPosition = intent.getIntExtra("position", 0);
        continueAddImage = intent.getBooleanExtra("images_continue_add", true);
        images = ImageSelectActivity.staticImages;

        BrowseBigPicAdapter adapter = new BrowseBigPicAdapter(BrowseBigPicActivity.this, browse_big_picture_vp, images);

        browse_big_picture_vp.setAdapter(adapter);

        // Title shows the global selected count against Constants.limit, e.g. "(3/9)"; the click
        // handler rebuilds it the same way after each toggle.
        actionBar.setTitle(getString(R.string.selected) + "(" + ImageSelectActivity.countSelected + "/"
                + Constants.limit + ")");


        // Evaluated left to right, so curPosition + 1 is added as a number before string
        // concatenation: position 2 of 10 shows "3/10".
        browse_cur_position_tv.setText(curPosition + 1 + "/" + images.size());



        browse_big_picture_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            // Keeps curPosition and the select button in step with swipes, since the click handler
            // reads curPosition rather than asking the pager.
            @Override
            public void onPageSelected(int position)
            {
                curPosition = position;
                browse_select_tv.setSelected(images.get(position).isSelected);
                browse_cur_position_tv.setText(position + 1 + "/" + images.size());

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // set the current select position

        browse_big_picture_vp.setCurrentItem(curPosition);
        // Sets the button state for the starting page directly instead of relying on the page
        // listener.
        browse_select_tv.setSelected(images.get(curPosition).isSelected);

        browse_select_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only selecting a new image is blocked at the limit; deselecting always goes
                // ahead, so the count can drop back under it.
                if (!images.get(curPosition).isSelected && ImageSelectActivity.countSelected >= Constants.limit)
                {
                    Toast.makeText(getApplicationContext(), String.format(getString(R.string.limit_exceeded),
                            Constants.limit), Toast.LENGTH_SHORT).show();
                } else
                {

                    if (markPositions.contains(curPosition))
                    {
                        // The cast makes ArrayList.remove(Object) remove the value; remove(int)
                        // would treat curPosition as an index.
                        markPositions.remove((Integer) curPosition);
                    } else
                    {
                        markPositions.add(curPosition);

                    }


                    // Flips the flag on the shared Image and moves the static countSelected in the
                    // same direction, keeping the count in agreement with the flags.
                    images.get(curPosition).isSelected = !images.get(curPosition).isSelected;
                    if (images.get(curPosition).isSelected)
                    {
                        ImageSelectActivity.countSelected++;
                    } else
                    {
                        ImageSelectActivity.countSelected--;
                    }
                    actionBar.setTitle(getString(R.string.selected) + "(" + ImageSelectActivity.countSelected + "/"
                            + Constants.limit + ")");
                    browse_select_tv.setSelected(images.get(curPosition).isSelected);

                }

            }
        });
    }

    /**
     * The add-image item uses a custom action view, so its click listener is set on that view
     * rather than handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_contextual_action_bar, menu);
        menu.findItem(R.id.menu_item_add_image).getActionView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                ArrayList<Image> selected = new ArrayList<>();
                for (int i = 0, l = images.size(); i < l; i++)
                {
                    if (images.get(i).isSelected)
                    {
                        selected.add(images.get(i));
                    }
                }
                // If nothing is selected, the image on screen is returned alone, so the returned
                // list is not empty.
                if (selected.isEmpty())
                {
                    selected.add(images.get(curPosition));
                }
                intent.putParcelableArrayListExtra("images", selected);
                intent.putExtra("images_continue_add", continueAddImage);
                setResult(RESULT_OK, intent);

                finish();
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        // Other menu items are left unhandled here.
        return false;
    }
}
