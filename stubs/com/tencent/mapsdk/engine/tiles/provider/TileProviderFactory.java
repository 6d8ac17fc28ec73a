// Plain stand-in for the map engine (a renderer): only the members that com.tencent.route.tiles calls.
package com.tencent.mapsdk.engine.tiles.provider;

import com.tencent.mapsdk.engine.map.MapController;
import com.tencent.route.tiles.LayerKind;

/**
 * Makes the tile provider of a layer kind for a map.
 */
public final class TileProviderFactory {

    public static TileProvider create(MapController map, LayerKind.Kind kind) {
        return new TileProvider(kind);
    }
}
