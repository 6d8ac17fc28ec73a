// Plain stand-in for the map engine (a renderer): only the members that com.tencent.route.tiles calls.
package com.tencent.mapsdk.engine.overlay;

import com.tencent.mapsdk.api.model.TileOverlayOptions;
import com.tencent.mapsdk.engine.overlay.tile.TileOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The tile layers on a map, bottom first.
 */
public class OverlayManager {

    private final List<TileOverlay> tileOverlays = new ArrayList<>();

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    public List<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }
}
