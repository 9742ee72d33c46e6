/*
 * Builds a store into a subdirectory with StoreBuilder, checks its class hierarchy has nodes and
 * closes it, then runs the generator's main on that directory with two index type names. It
 * expects four non-empty files under instancesIndices, a timing file naming Roaring Bitmaps, and
 * an IllegalArgumentException for an unknown type.
 */
package de.cybenix.semspect.store.indices.generation;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.input.source.RDFInput;
import de.cybenix.rdf.PassMode;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.semspect.store.exploration.ExplorationStore;
import de.cybenix.semspect.store.exploration.StoreBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Builds a store from the example data with the program's builder, then runs the tool on it. */
class RDFClassInstancesIndicesGeneratorTest {

    @TempDir
    Path dir;

    @Test
    void writesTheInstanceIndicesOfABuiltStore() throws Exception {
        Path store = dir.resolve("store");
        // The store is closed before main runs, so the tool reads finished files.
        try (ExplorationStore built = StoreBuilder.buildStore(RDFInput.fromPath(Paths.get("examples/people.ttl")),
                store, PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES)) {
            assertTrue(built.getClassHierarchy().getNodesById().size() > 0);
        }

        RDFClassInstancesIndicesGenerator.main(new String[]{store.toString(), "BITMAP_SET_TREE", "ROARING_BITMAPS"});

        Path indices = store.resolve("instancesIndices");
        for (String file : new String[]{"requiredTime.txt", "rchWithoutInstances", "rchiBST", "rchiRoaringBitmaps"}) {
            // The file name is the assertion message, so a failure names the empty file.
            assertTrue(Files.size(indices.resolve(file)) > 0, file);
        }
        assertTrue(Files.readString(indices.resolve("requiredTime.txt")).contains("Roaring Bitmaps"));

        // An index type the tool does not know is refused.
        assertThrows(IllegalArgumentException.class,
                () -> RDFClassInstancesIndicesGenerator.main(new String[]{store.toString(), "NO_SUCH_INDEX"}));
    }
}
