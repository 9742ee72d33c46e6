/*
 * Records which user action the exploration store is busy with by forwarding status changes to a
 * CSV memory logger. start() marks an action as active with a short 500 ms reschedule. finish()
 * logs that action as an event and returns the status to IDLE with a 30 s reschedule. Every method
 * that reports does nothing while disabled.
 */
package de.cybenix.semspect.store.exploration;

import java.nio.file.Path;

import javax.annotation.Nullable;

import de.cybenix.memory.CsvMemoryLogger;
import de.cybenix.semspect.store.persistence.ExplorationStore;
import de.cybenix.semspect.store.persistence.UserAction;

public class StatusReporter {

    private CsvMemoryLogger timer;
    private final Path dataPath;
    private boolean enabled;
    private static final long IDLE_TIMEOUT_MILLIS = 30000;
    private static final long ACTIVE_TIMEOUT_MILLIS = 500;

    /**
     * Set by start() and not cleared by finish(), so a later finish() without a new start()
     * reports the previous action again.
     */
    private UserAction currentStatus = null;

    public StatusReporter(final Path dataPath, final boolean enabled) {
        this.dataPath = dataPath;
        this.enabled = enabled;
        this.reset();
    }

    /**
     * Terminates the previous logger first; on the first call from the constructor the timer is
     * still null and terminate() returns early.
     */
    public void reset() {
        this.terminate();
        timer = new CsvMemoryLogger(IDLE_TIMEOUT_MILLIS, ExplorationStore.explorationMemoryConsumptionFile(dataPath), UserAction.IDLE.toString());
    }

    /**
     * Switches the logger's task to the message, then sets the status back to IDLE.
     */
    public void reportEvent(final String statusMessage) {
        if (!enabled) {
            return;
        }

        this.timer.changeTask(statusMessage);
        this.timer.setStatus(UserAction.IDLE.toString());
    }

    private void setStatus(final String statusMessage, @Nullable final Long timeoutMillis) {
        if (!enabled) {
            return;
        }

        this.timer.setStatus(statusMessage);
        this.timer.reschedule(timeoutMillis);
    }

    public void start(final UserAction userAction) {
        if (!enabled) {
            return;
        }

        this.currentStatus = userAction;
        this.setStatus(userAction.toString(), ACTIVE_TIMEOUT_MILLIS);
    }

    public void finish() {
        if (!enabled) {
            return;
        }

        if (this.currentStatus != null) this.reportStatus(this.currentStatus);
        this.setStatus(UserAction.IDLE.toString(), IDLE_TIMEOUT_MILLIS);
    }

    /**
     * Disabling stops the logger; enabling sets the status to IDLE with the idle timeout.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            this.terminate();
        } else {
            this.setStatus(UserAction.IDLE.toString(), IDLE_TIMEOUT_MILLIS);
        }
    }

    public void reportStatus(final UserAction userAction) {
        if (!enabled) {
            return;
        }

        this.reportEvent(userAction.toString());
    }

    public void terminate() {
        if (timer == null) {
            return;
        }
        timer.terminate();
    }
}
