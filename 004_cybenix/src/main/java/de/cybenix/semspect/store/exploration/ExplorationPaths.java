/*
 * Holds a root directory path, set by the constructor, which then calls init.
 */
package de.cybenix.semspect.store.exploration;

import java.nio.file.Path;

public class ExplorationPaths {
    private Path root;
    private Path dataDir;
    private Path indexDir;
    private Path tmpDir;

    public ExplorationPaths(Path root) {
        this.root = root;
        init();
    }

    private void init() {

    }
}
