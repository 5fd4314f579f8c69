/*
 * Checks that IPreferences.clear removes ordinary entries but keeps the
 * "_keep_show_privacy_dialog" entry.
 */
package com.calvimex.appbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IPreferencesTest {

    @Test
    public void clearingKeepsOnlyTheKeepEntries() {
        IPreferences preferences = IPreferences.getInstance(RuntimeEnvironment.getApplication());
        // False is saved and then read with a default of true, so a surviving value can be told
        // apart from a missing one.
        preferences.saveBooleanData("_keep_show_privacy_dialog", false);
        preferences.saveLongData("current_member", 7L);
        preferences.saveStringData("token", "abc");

        preferences.clear();

        assertFalse(preferences.getBooleanData("_keep_show_privacy_dialog", true));
        // Reading back the supplied default shows the entry was removed.
        assertEquals(-1L, preferences.getLongData("current_member", -1L));
        // For a missing key, getStringData with no default is expected to return an empty string.
        assertEquals("", preferences.getStringData("token"));
    }
}
