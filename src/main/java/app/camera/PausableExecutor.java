/*
 * Wraps another executor so tasks are dropped while paused; it starts paused, so nothing runs
 * until resume is called. The flag is checked when a task is submitted and again when the wrapped
 * executor runs it.
 */
package app.camera;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

public final class PausableExecutor implements Executor {
   private final Executor executor;
   private final AtomicBoolean paused;

   public PausableExecutor(Executor executor) {
      Intrinsics.checkNotNullParameter(executor, "executor");
      this.executor = executor;
      this.paused = new AtomicBoolean(true);
   }

   /**
    * A task skipped here is discarded, not kept for after resume.
    */
   private static final void runIfActive(PausableExecutor pausableExecutor, Runnable command) {
      if (pausableExecutor.paused.get()) {
         return;
      }

      command.run();
   }

   @Override
   public void execute(Runnable command) {
      Intrinsics.checkNotNullParameter(command, "command");
      if (this.paused.get()) {
         return;
      }

      // Re-checked when the task runs, so work queued before a pause is skipped
      this.executor.execute(() -> runIfActive(this, command));
   }

   public final void pause() {
      this.paused.set(true);
   }

   public final void resume() {
      this.paused.set(false);
   }
}
