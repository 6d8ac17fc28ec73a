package com.tencent.route.tiles;

/**
 * The kinds of tile layers the map draws over its base map.
 */
public final class LayerKind {

    public enum Kind {
        TRAFFIC
    }
}
