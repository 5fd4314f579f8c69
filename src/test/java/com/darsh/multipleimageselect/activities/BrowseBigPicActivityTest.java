/*
 * Drives BrowseBigPicActivity under Robolectric with two images and a selection limit of one. The
 * test checks the "n/total" position label and the action bar's count title. It then checks that a
 * second selection past the limit only shows a toast, and that pressing back returns RESULT_OK
 * with the selected positions.
 */
package com.darsh.multipleimageselect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Choosing pictures while looking at them full size.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseBigPicActivityTest {

    @Test
    public void selectingStopsAtTheLimitAndBackReturnsWhatWasToggled() {
        // The static fields are set before the activity is built. The expected "1/2" and "(1/1)"
        // texts follow from two images, a limit of 1 and a count starting at 0.
        Constants.limit = 1;
        ImageSelectActivity.countSelected = 0;
        ImageSelectActivity.staticImages = new ArrayList<>(Arrays.asList(
                new Image("a.jpg", "/sdcard/DCIM/a.jpg", 10, 4, 3), new Image("b.jpg", "/sdcard/DCIM/b.jpg", 10, 4, 3)));
        BrowseBigPicActivity screen = Robolectric.buildActivity(BrowseBigPicActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        assertEquals("1/2", screen.browse_cur_position_tv.getText().toString());

        screen.browse_select_tv.performClick();
        assertEquals("已选择(1/1)", screen.actionBar.getTitle().toString());
        screen.browse_big_picture_vp.setCurrentItem(1, false);
        // Idling the main looper lets work posted by the page change run before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", screen.browse_cur_position_tv.getText().toString());
        // At the limit this click is refused: a toast appears and image 1 stays unselected.
        screen.browse_select_tv.performClick();
        assertEquals("最多只能选择1张", ShadowToast.getTextOfLatestToast());
        assertTrue(ImageSelectActivity.staticImages.get(0).isSelected);
        assertFalse(ImageSelectActivity.staticImages.get(1).isSelected);

        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Only position 0, the one image selected, comes back in the result.
        assertEquals(Arrays.asList(0), shadowOf(screen).getResultIntent().getIntegerArrayListExtra("images_positions"));
    }
}
