/*
 * Runs the wrapped action on each timer tick until the shared flag is set; the first tick after
 * that cancels the whole timer instead, so the action never runs again.
 */
package de.cybenix.semspect.server.core.support;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

class TimerTaskWrapper extends TimerTask {

    private final Runnable action;
    final AtomicBoolean cancelled;
    private final Timer timer;

    TimerTaskWrapper(Runnable action, AtomicBoolean cancelled, Timer timer) {
        this.action = action;
        this.cancelled = cancelled;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (cancelled.get()) {
            timer.cancel();
        } else {
            action.run();
        }
    }
}
