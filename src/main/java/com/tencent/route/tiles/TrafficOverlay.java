/*
 * Shows a live traffic layer on the map and keeps it current. Enabling adds a tile overlay for the
 * traffic layer and starts a repeating task on a Handler that asks the map to refresh on a fixed
 * delay. Disabling removes the overlay, stops the task and drops any pending post. The Handler is
 * bound to the looper of the thread that builds this object, so every refresh runs on that thread.
 */
package com.tencent.route.tiles;

import android.os.Handler;

import com.tencent.mapsdk.api.model.TileOverlayOptions;
import com.tencent.mapsdk.engine.map.MapController;
import com.tencent.mapsdk.engine.overlay.tile.TileOverlay;
import com.tencent.mapsdk.engine.tiles.provider.TileProviderFactory;

public final class TrafficOverlay
{
  private TileOverlay overlay;
  private MapController map;
  private boolean enabled = false;
  private TrafficOverlay.RefreshTask refreshTask;
  private Handler handler = new Handler();
  private float opacity = 0.0F;

  public TrafficOverlay(MapController map)
  {
    this.map = map;
  }

  public final void setEnabled(boolean enable)
  {
    // Repeated enabling returns here, so a second overlay and a second refresh loop are never
    // created.
    if ((enable) && (this.enabled) && (this.overlay != null))
      return;
    if (enable)
    {
      TileOverlayOptions options = new TileOverlayOptions();
      options.tileProvider(TileProviderFactory.create(this.map, LayerKind.Kind.TRAFFIC)).diskCacheEnabled(false).visible(true).zIndex(0.0F);
      this.overlay = this.map.getOverlayManager().addTileOverlay(options);
      this.refreshTask = new TrafficOverlay.RefreshTask(60000);
      // The first refresh runs as soon as the handler's thread gets to it; each run then reposts
      // itself.
      this.handler.post(this.refreshTask);
    }
    else
    {
      // Disabling when nothing is shown does nothing and leaves the flag as it is.
      if (this.overlay == null)
        return;
      this.overlay.remove();
      this.overlay = null;
      // Both steps are needed: stop keeps a run that is already queued from reposting, and
      // removeCallbacks drops the pending post.
      this.refreshTask.stop(false);
      this.handler.removeCallbacks(this.refreshTask);
      this.refreshTask = null;
    }
    this.enabled = enable;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  final class RefreshTask
    implements Runnable
  {
    private boolean active = true;
    private int intervalMs = 60000;
    private TrafficOverlay owner = TrafficOverlay.this;

    public RefreshTask(int interval)
    {
    }

    public final void stop(boolean flag)
    {
      this.active = false;
    }

    public final void run()
    {
      this.owner.map.refresh(false, false);
      // Once stopped, the loop ends after the current refresh.
      if (this.active)
        this.owner.handler.postDelayed(this, this.intervalMs);
    }
  }
}
