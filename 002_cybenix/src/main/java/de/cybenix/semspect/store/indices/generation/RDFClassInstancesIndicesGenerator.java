package de.cybenix.semspect.store.indices.generation;

import de.cybenix.core.hierarchy.model.IndexFactory;
import de.cybenix.core.hierarchy.model.PropertyHierarchyFactory;
import de.cybenix.closure.model.ResourceRegistry;
import de.cybenix.rdf.parsing.input.RdfInput;
import de.cybenix.core.instances.BitmapSetTreeIndex;
import de.cybenix.core.instances.IndexType;
import de.cybenix.core.instances.RoaringBitmapIndex;
import de.cybenix.core.util.types.IterationMode;
import de.cybenix.core.util.types.TripleSelection;
import de.cybenix.semspect.store.exploration.StoreGenerator;
import de.cybenix.semspect.store.persistence.ExplorationStore;
import de.cybenix.semspect.store.persistence.errors.StoreException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Builds the selected class-instance indices of a store, serializes each into the
 * "instancesIndices" subdirectory, and records how long each one took in requiredTime.txt.
 */
public class RDFClassInstancesIndicesGenerator {

    private final Path baseDir;
    private Path instancesDir;
    private Path rdfPath;

    private Set<IndexType> selectedComponents;

    /**
     * Constructs a new indices generator which first creates a store from the provided RDF file and then generates all index implementation instances.
     *
     * @param rdfPath Input RDF file
     * @param baseDir Directory of the store; the serialized index objects are saved to its "instancesIndices" subdirectory.
     */
    public RDFClassInstancesIndicesGenerator(Path rdfPath, Path baseDir) {
        this.rdfPath = rdfPath;
        this.baseDir = baseDir;
        // Only this constructor creates the base directory, because the store is written into it
        // first; the other constructors expect an existing store there.
        this.baseDir.toFile().mkdirs();

        init();
    }

    /**
     * Constructs a new indices generator for an existing store which generates all index implementation instances.
     *
     * @param baseDir Directory of the store; the serialized index objects are saved to its "instancesIndices" subdirectory.
     */
    public RDFClassInstancesIndicesGenerator(Path baseDir) {
        this.baseDir = baseDir;

        init();
    }

    /**
     * Constructs a new indices generator for an existing store. If {@code selectedComponents} is empty or {@code null}, all indices are generated.
     *
     * @param baseDir            Directory of the store; the serialized index objects are saved to its "instancesIndices" subdirectory.
     * @param selectedComponents Index types for which an index object is generated and serialized.
     */
    public RDFClassInstancesIndicesGenerator(Path baseDir, Set<IndexType> selectedComponents) {
        this.baseDir = baseDir;
        this.selectedComponents = selectedComponents;

        init();
    }

    /**
     * Programmatic entrypoint for CLI.
     */
    public static void main(String[] args) {
        // The first argument is the store directory and must be present. Every further argument
        // must be an exact IndexType constant name, otherwise valueOf throws. With no further
        // arguments the set stays empty and all indices are generated.
        var componentsSet = new UnifiedSet<IndexType>();
        if (args.length > 1) {
            for (int i = 1; i < args.length; i++) {
                componentsSet.add(IndexType.valueOf(args[i]));
            }
        }
        (new RDFClassInstancesIndicesGenerator(Paths.get(args[0]), componentsSet)).generate();
    }

    private void init() {
        this.instancesDir = Paths.get(baseDir.toString(), "instancesIndices");
        this.instancesDir.toFile().mkdirs();

        // An unset selection becomes an empty set, so generate() can call isEmpty() without a null
        // check; empty means every index type.
        if (this.selectedComponents == null) {
            this.selectedComponents = Collections.emptySet();
        }
    }

    /**
     * Generates the class instances indices, creating the store first if an RDF file was given.
     */
    public void generate() {
        if (this.rdfPath != null) { // If this is null, a store already exists and shall be used.
            try {
                // The store is built in one pass over all triples; its checked StoreException is
                // rethrown unchecked.
                StoreGenerator.createStore(RdfInput.fromPath(this.rdfPath), this.baseDir, IterationMode.ONE_PASS, TripleSelection.ALL_TRIPLES);
            }
            catch (StoreException e) {
                throw new IllegalStateException(e);
            }
        }
        // Requests a collection so memory used while building the store can be reclaimed before
        // the hierarchy and dataset are loaded.
        System.gc();
        // The timing file is overwritten on each run, and every entry ends with CRLF.
        try (var timeFileStream = new FileOutputStream(Paths.get(instancesDir.toString(), "requiredTime.txt").toFile())) {
            timeFileStream.write("Generation time:\r\n".getBytes());
            timeFileStream.flush();
            var rch = ExplorationStore.loadRdfClassHierarchy(this.baseDir);
            var ontology = ExplorationStore.loadCompactDataset(this.baseDir);
            var indexFactory = new IndexFactory(ontology, rch);

            // Write RCH without instances.
            var rchWithoutInstances = new ResourceRegistry(rch.getStartIteration(), rch.getDepth(), rch.getEndIteration());
            rchWithoutInstances.saveTo(Paths.get(instancesDir.toString(), "rchWithoutInstances"));
            System.gc();

            var propertyHierarchy = new PropertyHierarchyFactory(ontology).build();

            // An index is built when nothing was selected or when its type is selected. The
            // measured time covers both creating and saving it.
            if (this.selectedComponents.isEmpty() || this.selectedComponents.contains(IndexType.BITMAP_SET_TREE)) {
                var startTime = System.currentTimeMillis();
                // The cast relies on the factory returning this implementation for
                // BITMAP_SET_TREE.
                var index = (BitmapSetTreeIndex) indexFactory.create(IndexType.BITMAP_SET_TREE, propertyHierarchy, "http://www.explorer.example/NoClass");
                index.saveTo(Paths.get(instancesDir.toString(), "rchiBST"));
                timeFileStream.write((("BitSequence Set Tree index: " + (System.currentTimeMillis() - startTime)) + "ms\r\n").getBytes());
                timeFileStream.flush();
                System.gc();
            }
            if (this.selectedComponents.isEmpty() || this.selectedComponents.contains(IndexType.ROARING_BITMAPS)) {
                var startTime = System.currentTimeMillis();
                var index = (RoaringBitmapIndex) indexFactory.create(IndexType.ROARING_BITMAPS, propertyHierarchy, "http://www.explorer.example/NoClass");
                index.saveTo(Paths.get(instancesDir.toString(), "rchiRoaringBitmaps"));
                timeFileStream.write((("Roaring Bitmaps: " + (System.currentTimeMillis() - startTime)) + "ms\r\n").getBytes());
                timeFileStream.flush();
                System.gc();
            }
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }


    }
}
