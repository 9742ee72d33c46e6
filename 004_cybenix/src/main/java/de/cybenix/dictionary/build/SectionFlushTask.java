/*
 * Runnable that, when run, calls flushPending on the single LayeredDictionary it holds.
 */
package de.cybenix.dictionary.build;

import de.cybenix.a.c.dictionary.LayeredDictionary;

class SectionFlushTask implements Runnable {

    final LayeredDictionary task;

    public SectionFlushTask(LayeredDictionary task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        task.flushPending();
    }


}
