/*
 * Checks that the ringing tone service stops itself once its countdown runs out, and only when the
 * countdown extra is set. The main looper is idled on Robolectric's virtual clock, so minutes pass
 * at once and the two tests can pin the stop time between two bounds.
 */
package com.welsafen.magis.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RingingToneServiceTest {

    /**
     * Builds the service, then runs onCreate and one start command. The boolean goes into the
     * countdown extra, so the same helper covers both the counting and the non-counting start.
     */
    private static RingingToneService start(boolean ring) {
        Intent intent = new Intent().putExtra(RingingToneService.RINGING_SOUND_COUNTDOWN, ring);
        ServiceController<RingingToneService> controller =
                Robolectric.buildService(RingingToneService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    @Test
    public void ringbackStopsItselfWhenTheCountdownEnds() {
        RingingToneService service = start(true);
        // Nine minutes in, the countdown has not yet stopped the service.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.MINUTES);
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Two more minutes bring the total to eleven, which is past the point where the countdown
        // must have stopped the service.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutTheExtraNoCountdownRuns() {
        RingingToneService service = start(false);
        // Idling past the eleven minutes that end the countdown in the test above shows that no
        // timer was set when the extra is false.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.MINUTES);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
