/*
 * Timer task that requests a JVM garbage collection and logs around it; CtcIndicesGenerator runs
 * it every 45 seconds while generating.
 */
package de.cybenix.semspect.store.indices.generation;

import java.util.TimerTask;

import org.tinylog.Logger;

class GarbageCollectionTask extends TimerTask {

    final CtcIndicesGenerator owner;

    GarbageCollectionTask(CtcIndicesGenerator owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger.debug("Running garbage collection...");
        System.gc();
        Logger.debug("Garbage collection finished.");
    }
}
