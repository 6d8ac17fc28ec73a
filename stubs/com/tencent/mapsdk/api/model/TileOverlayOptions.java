// Plain stand-in for the map engine (a renderer): only the members that com.tencent.route.tiles calls.
package com.tencent.mapsdk.api.model;

import com.tencent.mapsdk.engine.tiles.provider.TileProvider;

/**
 * How a tile layer is drawn: its provider, caching, visibility and z order.
 */
public class TileOverlayOptions {

    private TileProvider tileProvider;
    private boolean diskCacheEnabled = true;
    private boolean visible = true;
    private float zIndex;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions diskCacheEnabled(boolean diskCacheEnabled) {
        this.diskCacheEnabled = diskCacheEnabled;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
