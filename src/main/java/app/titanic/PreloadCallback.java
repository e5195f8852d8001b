/*
 * Finish callback for the ocean atlas load: unless the task was cancelled or failed, it hands the
 * loaded atlas to OceanLife.setSpriteTree, throwing IllegalStateException if a successful task
 * carries no atlas.
 */
package app.titanic;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.pixi.TextureAtlas;
import rs.lib.mp.texture.TextureAtlasLoadTask;

final class PreloadCallback extends Lambda implements Function1 {
    final TextureAtlasLoadTask task;
    final OceanLife oceanLife;

    @Override
    public Object invoke(Object obj) {
        invoke((TaskEvent) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(TaskEvent event) {
        // A cancelled or failed load leaves spriteTree unset, so getSpriteTree keeps throwing.
        if (!this.task.isCancelled() && this.task.getError() == null) {
            OceanLife oceanLife = this.oceanLife;
            TextureAtlas textureAtlas = this.task.atlas;
            if (textureAtlas != null) {
                oceanLife.setSpriteTree(textureAtlas);
            } else {
                throw new IllegalStateException("Required value was null.".toString());
            }
        }
    }

    PreloadCallback(TextureAtlasLoadTask task, OceanLife oceanLife) {
        super(1);
        this.task = task;
        this.oceanLife = oceanLife;
    }
}
