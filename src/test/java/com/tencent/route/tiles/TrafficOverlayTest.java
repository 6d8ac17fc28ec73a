/*
 * Checks that TrafficOverlay, given a MapController whose refresh only counts calls, adds one
 * traffic tile layer when enabled, refreshes the map once straight away and again each minute, and
 * removes the layer and stops refreshing when disabled. Time is moved on through Robolectric's
 * main looper, so the one-minute schedule is checked without waiting.
 */
package com.tencent.route.tiles;

import com.tencent.mapsdk.engine.map.MapController;
import com.tencent.mapsdk.engine.overlay.tile.TileOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrafficOverlayTest {

    /**
     * Counts calls to the overridden refresh; JUnit makes a new instance per test, so it starts at
     * 0.
     */
    private int refreshes;

    @Test
    public void trafficLayerIsAddedWithItsProviderRefreshedEveryMinuteAndRemoved() {
        MapController map = new MapController() {
            @Override
            public void refresh(boolean reloadTiles, boolean animate) {
                refreshes++;
            }
        };
        TrafficOverlay traffic = new TrafficOverlay(map);
        List<TileOverlay> layers = map.getOverlayManager().getTileOverlays();

        traffic.setEnabled(true);
        // Enabling twice must not add a second layer.
        traffic.setEnabled(true);
        assertTrue(traffic.isEnabled());
        assertEquals(1, layers.size());
        assertEquals(LayerKind.Kind.TRAFFIC, layers.get(0).getOptions().getTileProvider().getKind());
        shadowOf(getMainLooper()).idle();
        // The first refresh is queued on the main looper and only runs once it is idled.
        assertEquals(1, refreshes);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(2, refreshes);

        traffic.setEnabled(false);
        assertFalse(traffic.isEnabled());
        assertTrue(layers.isEmpty());
        // Five minutes pass with no further refresh, so disabling also cancelled the repeating
        // refresh.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(2, refreshes);
    }
}
