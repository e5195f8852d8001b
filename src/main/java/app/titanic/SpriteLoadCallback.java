/*
 * Finish callback for the sprite tree download; it keeps the task so that, when invoked, it can
 * read the task's cancelled and error state.
 */
package app.titanic;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.task.TaskEvent;
import sprite.tree.download.SpriteTreeDownloadTask;

final class SpriteLoadCallback extends Lambda implements Function1 {
    final SpriteTreeDownloadTask task;

    @Override
    public Object invoke(Object obj) {
        invoke((TaskEvent) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(TaskEvent event) {
        if (!this.task.isCancelled() && this.task.getError() != null) {
        }
    }

    /**
     * Arity 1 matches the single TaskEvent argument passed to invoke.
     */
    SpriteLoadCallback(SpriteTreeDownloadTask spriteTreeDownloadTask) {
        super(1);
        this.task = spriteTreeDownloadTask;
    }
}
