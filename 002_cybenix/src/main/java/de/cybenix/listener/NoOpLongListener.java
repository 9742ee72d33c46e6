package de.cybenix.listener;

/** A {@link LongListener} that does nothing. */
public class NoOpLongListener implements LongListener {
    /**
     * Does nothing.
     * @param value ignored.
     */
    @Override
    public void onLongValue(long value) {}
}
