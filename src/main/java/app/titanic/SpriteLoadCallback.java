package app.titanic;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.task.TaskEvent;
import sprite.tree.download.SpriteTreeDownloadTask;

/**
 * Finish callback attached to the sprites download task created in doCreatePreloadTask: hands the
 * downloaded sprite tree to the ocean life when the task neither was cancelled nor failed.
 */
final class SpriteLoadCallback extends Lambda implements Function1 {
    final SpriteTreeDownloadTask task;
    final OceanLife oceanLife;

    @Override
    public Object invoke(Object obj) {
        invoke((TaskEvent) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(TaskEvent event) {
        if (!this.task.isCancelled() && this.task.getError() == null) {
            this.oceanLife.setSpriteTree(this.task.getSpriteTree());
        }
    }

    SpriteLoadCallback(SpriteTreeDownloadTask spriteTreeDownloadTask, OceanLife oceanLife) {
        super(1);
        this.task = spriteTreeDownloadTask;
        this.oceanLife = oceanLife;
    }
}
