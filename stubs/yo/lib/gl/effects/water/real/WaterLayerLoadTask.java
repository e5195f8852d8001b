/*
 * Stand-in for the load of the water shader's programs and textures onto the GPU: there is none
 * to load, so it marks the layer loaded and finishes.
 */
package yo.lib.gl.effects.water.real;

import rs.lib.mp.task.Task;

public class WaterLayerLoadTask extends Task {
    private final WaterLayer layer;

    public WaterLayerLoadTask(WaterLayer layer) {
        this.layer = layer;
    }

    @Override
    protected void doStart() {
        layer.loaded = true;
        done();
    }
}
