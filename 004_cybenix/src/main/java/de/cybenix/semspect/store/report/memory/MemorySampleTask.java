/*
 * Timer task that appends used memory in bytes, total minus free, to the logger's shared sample
 * list.
 */
package de.cybenix.semspect.store.report.memory;

import java.util.TimerTask;

class MemorySampleTask extends TimerTask {

    final MemoryLogger logger;

    MemorySampleTask(MemoryLogger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        // log used memory
        logger.samples.add(logger.runtime.totalMemory() - logger.runtime.freeMemory());
    }
}
