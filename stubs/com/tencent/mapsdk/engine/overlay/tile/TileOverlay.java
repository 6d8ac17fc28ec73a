// Plain stand-in for the map engine (a renderer): only the members that com.tencent.route.tiles calls.
package com.tencent.mapsdk.engine.overlay.tile;

import com.tencent.mapsdk.api.model.TileOverlayOptions;

import java.util.List;

/**
 * A tile layer on a map.
 */
public class TileOverlay {

    private final List<TileOverlay> layers;
    private final TileOverlayOptions options;

    public TileOverlay(List<TileOverlay> layers, TileOverlayOptions options) {
        this.layers = layers;
        this.options = options;
    }

    public TileOverlayOptions getOptions() {
        return options;
    }

    /**
     * Takes the layer off its map.
     */
    public void remove() {
        layers.remove(this);
    }
}
