/*
 * Generates class-instance hierarchy indices under the instancesIndices subfolder of a base
 * directory. If an input path was given, it first builds and closes an exploration store from that
 * RDF input in the base directory. It then loads the stored class hierarchy and compact dataset,
 * saves a rebuilt class hierarchy, derives the property hierarchy, and builds the requested
 * hierarchy types. Each type built is saved to its own file, and its time in milliseconds is added
 * to requiredTime.txt. An empty selection builds every type.
 */
package de.cybenix.semspect.store.indices.generation;

import de.cybenix.build.TripleStore;
import de.cybenix.hierarchy.BitmapSetHierarchy;
import de.cybenix.hierarchy.HierarchyType;
import de.cybenix.hierarchy.RoaringHierarchy;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.PropertyHierarchyBuilder;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.classhierarchy.HierarchyBuilder;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.rdf.PassMode;
import de.cybenix.semspect.store.report.errors.ConfigurationException;
import de.cybenix.semspect.store.exploration.ExplorationStore;
import de.cybenix.semspect.store.exploration.StoreBuilder;
import de.cybenix.semspect.store.persistence.StorePaths;
import de.cybenix.input.source.RDFInput;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class RDFClassInstancesIndicesGenerator {

    private final Path baseDir;
    private Path indicesDir;
    private Path inputPath;
    private Set<HierarchyType> selectedIndices;

    /**
     * Only this constructor sets an input path and creates the base directory; the others expect a
     * store already present in baseDir.
     */
    public RDFClassInstancesIndicesGenerator(Path inputPath, Path baseDir) {
        this.inputPath = inputPath;
        this.baseDir = baseDir;
        this.baseDir.toFile().mkdirs();
        init();
    }

    public RDFClassInstancesIndicesGenerator(Path baseDir) {
        this.baseDir = baseDir;
        init();
    }

    /**
     * init must run after selectedIndices is set, because it replaces null with an empty set.
     */
    public RDFClassInstancesIndicesGenerator(Path baseDir, Set<HierarchyType> selectedIndices) {
        this.baseDir = baseDir;
        this.selectedIndices = selectedIndices;
        init();
    }

    /**
     * args[0] is the base directory and each further argument must be a HierarchyType constant
     * name; valueOf throws IllegalArgumentException for any other name, and giving no arguments at
     * all fails on args[0].
     */
    public static void main(String[] args) {
        Set<HierarchyType> selectedIndices = new UnifiedSet<>();
        if (args.length > 1) {
            for (int i = 1; i < args.length; i++) {
                selectedIndices.add(HierarchyType.valueOf(args[i]));
            }
        }
        RDFClassInstancesIndicesGenerator generator = new RDFClassInstancesIndicesGenerator(Paths.get(args[0]),
                selectedIndices);
        generator.generateIndices();
    }

    private void init() {
        indicesDir = Paths.get(baseDir.toString(), "instancesIndices");
        indicesDir.toFile().mkdirs();
        // An empty selection means that all index types are generated
        if (selectedIndices == null) {
            selectedIndices = Collections.emptySet();
        }
    }

    public void generateIndices() {
        if (inputPath != null) {
            try {
                // The store is built in one pass over all triples; closing it comes before its
                // files are loaded again below.
                ExplorationStore store = StoreBuilder
                        .buildStore(RDFInput.fromPath(inputPath), baseDir, PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES);
                if (store != null) {
                    store.close();
                }
            } catch (ConfigurationException e) {
                // Configuration errors are rethrown as IllegalStateException and any other failure
                // as RuntimeException, so the index step never runs on a failed build.
                throw new IllegalStateException(e);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        System.gc();
        // The stream truncates any earlier requiredTime.txt, so the file holds only the timings of
        // this run.
        try (FileOutputStream initOut = new FileOutputStream(
                Paths.get(indicesDir.toString(), "requiredTime.txt").toFile())) {
            initOut.write("Generation time:\r\n".getBytes());
            initOut.flush();

            RdfClassHierarchy rch = StorePaths.loadRdfClassHierarchy(baseDir);
            TripleStore compactDataset = StorePaths.loadCompactDataset(baseDir);

            HierarchyBuilder builder = new HierarchyBuilder(compactDataset, rch);
            // Rebuilt from the loaded hierarchy's roots, node map and depth, then saved separately
            // from the other indices.
            RdfClassHierarchy classHierarchyWithoutInstances = new RdfClassHierarchy(rch.getRootNodes(),
                    rch.getNodesById(), rch.getHierarchyDepth());
            classHierarchyWithoutInstances.save(Paths.get(indicesDir.toString(), "rchWithoutInstances"));

            System.gc();

            ClassHierarchy propertyHierarchy = new PropertyHierarchyBuilder(compactDataset).generate();
            if (selectedIndices.isEmpty() || selectedIndices.contains(HierarchyType.BITMAP_SET_TREE)) {
                // The time measured covers both building and saving the index.
                long start = System.currentTimeMillis();
                BitmapSetHierarchy highHierarchy = (BitmapSetHierarchy) builder
                        .createHierarchy(HierarchyType.BITMAP_SET_TREE, propertyHierarchy, "http://www.vendor.example/NoClass");
                highHierarchy.save(Paths.get(indicesDir.toString(), "rchiBST"));
                initOut.write(("BitSequence Set Tree index: " + (System.currentTimeMillis() - start) + "ms\r\n")
                        .getBytes());
                initOut.flush();
                System.gc();
            }

            if (selectedIndices.isEmpty() || selectedIndices.contains(HierarchyType.ROARING_BITMAPS)) {
                long start = System.currentTimeMillis();
                RoaringHierarchy roaringHierarchy = (RoaringHierarchy) builder
                        .createHierarchy(HierarchyType.ROARING_BITMAPS, propertyHierarchy, "http://www.vendor.example/NoClass");
                roaringHierarchy.save(Paths.get(indicesDir.toString(), "rchiRoaringBitmaps"));
                initOut.write(("Roaring Bitmaps: " + (System.currentTimeMillis() - start) + "ms\r\n").getBytes());
                initOut.flush();
                System.gc();
            }
        } catch (IOException e) {
            // An I/O failure in writing timings, loading or saving is rethrown as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
