/*
 * A listener that ignores every advance it receives.
 */
package de.cybenix.progress;

/**
 * No-op listener.
 */
public class NullProgressListener implements ProgressListener {
    @Override
    public void onAdvance(long delta) {
        // no-op
    }
}
