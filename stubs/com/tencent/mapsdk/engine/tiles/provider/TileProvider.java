// Plain stand-in for the map engine (a renderer): only the members that com.tencent.route.tiles calls.
package com.tencent.mapsdk.engine.tiles.provider;

import com.tencent.route.tiles.LayerKind;

/**
 * Supplies the tiles of one layer kind to a map.
 */
public class TileProvider {

    private final LayerKind.Kind kind;

    TileProvider(LayerKind.Kind kind) {
        this.kind = kind;
    }

    public LayerKind.Kind getKind() {
        return kind;
    }
}
