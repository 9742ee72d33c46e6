package de.cybenix.progress;

/**
 * Callback receiving an advanced work amount.
 */
public interface ProgressListener {
    /**
     * @param delta the advanced work amount
     */
    void onAdvance(long delta);
}
