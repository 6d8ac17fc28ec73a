/*
 * Robolectric check that the sound-and-vibration screen opens with the pref_title_sound title in
 * its support action bar and contains a view with id tab.
 */
package com.welsafen.magis.ui.activities;

import com.welsafen.magis.datingphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SoundAndVibActivityTest {

    @Test
    public void opensWithItsTitle() {
        SoundAndVibActivity activity = Robolectric.buildActivity(SoundAndVibActivity.class).setup().get();

        assertEquals(activity.getString(R.string.pref_title_sound), activity.getSupportActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.tab));
    }
}
