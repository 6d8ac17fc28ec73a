// Plain stand-in for the map engine (a renderer): only the members that com.tencent.route.tiles calls.
package com.tencent.mapsdk.engine.map;

import com.tencent.mapsdk.engine.overlay.OverlayManager;

/**
 * A map: its overlays, redrawn on refresh. This stand-in draws nothing.
 */
public class MapController {

    private final OverlayManager overlayManager = new OverlayManager();

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    /**
     * Asks for a redraw; the stand-in has nothing to draw.
     */
    public void refresh(boolean reloadTiles, boolean animate) {
    }
}
