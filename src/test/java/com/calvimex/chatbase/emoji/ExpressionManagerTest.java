/*
 * Checks that getSpannedMedium turns each known bracketed emoji code into an ImageSpan, in text
 * order, while typed HTML-like tags and an unknown code stay as plain characters. It runs under
 * Robolectric so that the application context and resources are real.
 */
package com.calvimex.chatbase.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;

import com.calvimex.chatbase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionManagerTest {

    @Test
    public void emojiCodesBecomeTheirImagesAndTypedMarkupStaysText() {
        Spanned shown = ExpressionManager.getInstance()
                .getSpannedMedium("早[微笑]<b>好</b>[竹叶][不存在]", RuntimeEnvironment.getApplication());
        ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(2, images.length);
        // The span's source is the drawable's resource id as a string, so each code is matched to
        // its image by id.
        assertEquals(String.valueOf(R.mipmap.e_1), images[0].getSource());
        assertEquals(String.valueOf(R.mipmap.e_64), images[1].getSource());
        assertTrue(shown.toString().startsWith("早"));
        assertTrue(shown.toString().contains("<b>好</b>"));
        assertTrue(shown.toString().endsWith("[不存在]"));
    }
}
