package de.cybenix.semspect.server.backend.rdf.store;

import de.cybenix.rdf.parsing.input.RdfInput;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helper class to manage the directory structure for storing RDF data. <br/>
 * <br/>
 * A data store directory is named after a descriptor of the data source(s) and
 * a checksum computed from the modification times of the sources.
 * <p>
 * The descriptor of a file source is its base name. The descriptor of a URL is
 * its host, followed by the base name of its path if the URL has one.
 * </p>
 */
public class StoreLayout {

    /**
     * Creates a new store path in the working directory.
     *
     * @return a path named after the current timestamp
     */
    public static Path newStorePath()  {
        // The path is relative to the process working directory. Millisecond timestamps keep
        // successive calls apart unless two calls fall in the same millisecond.
        return Path.of(System.getProperty("user.dir"), "SemStore-" + System.currentTimeMillis());
    }

    /**
     * @return the path for the main indices store
     */
    public static Path indicesDir() {
        return Path.of(System.getProperty("user.dir"), "indices");
    }

    /**
     * @return the path for the main config directory
     */
    public static Path configDir() {
        return Path.of(System.getProperty("user.dir"), "config");
    }

    public static Path facetsFile(Path rankingAndFacetIndexPath) {
        return rankingAndFacetIndexPath.resolve("facets.yaml");
    }

    public static Path dossierFile(Path rankingAndFacetIndexPath) {
        return rankingAndFacetIndexPath.resolve("dossier.yaml");
    }

    public static Path serverDataDir(Path rankingAndFacetIndexPath) {
        return rankingAndFacetIndexPath.resolve("server-data");
    }

    public static Path datasetsDir() {
        return configDir().resolve("datasets");
    }

    /**
     * Returns the directory to a data store for the provided RDF data source(s).
     * <p>
     * The directory name is built from the first source descriptor in sorted order
     * and a checksum over the modification times of all sources.
     * </p>
     *
     * @return a path in the given datasets directory
     */
    public static Path storeDirectoryFor(Path datasetsDirectory, List<RdfInput> sources) {
        // Empty lists are rejected here, so the orElseThrow below cannot fail.
        if (sources.isEmpty()) throw new IllegalArgumentException("No RDF data source provided.");

        // Sorting makes the name independent of source order. Example: "b.ttl" and "a.nt",
        // modified at 1000 and 2000, give "a-3000".
        String descriptor = sources.stream()
                .map(StoreLayout::sourceName)
                .sorted()
                .findFirst()
                .orElseThrow();

        // computed over all data sources
        long timestamp = sourceChecksum(sources);

        return datasetsDirectory.resolve(descriptor + "-" + timestamp);
    }

    private static long sourceChecksum(List<RdfInput> rdfInputs){
        // Sums the modification times. URL sources add 0, so only file changes alter the name. A
        // negative sum is negated to keep a minus sign out of the directory name.
        long timestamp = rdfInputs.stream()
                .mapToLong(StoreLayout::sourceTimestamp)
                .sum();
        if(timestamp<0)
            timestamp = timestamp * -1;
        return timestamp;
    }

    private static int fileNameHash(List<Path> files){
        // Sums the hash codes of the bare file names, ignoring directories, and negates a negative
        // sum. findStoreFiles matches entries whose names end in this number.
        int hash = files.stream()
                .mapToInt(f->f.getFileName().hashCode())
                .sum();
        if (hash < 0)
            hash = hash * -1;
        return hash;
    }

    private static String sourceName(RdfInput input) {
        return input.accept(new FileNameResolver());
    }

    private static long sourceTimestamp(RdfInput input) {
        return input.accept(new FileTimestampResolver()).longValue();
    }

    public List<Path> findStoreFiles(List<Path> files, Path storePath) {
        // The checksum is compared as decimal text against the end of each entry name in
        // storePath. Listing failures are rethrown unchecked.
        String checksum = fileNameHash(files) + "";

        try (Stream<Path> pathStream = Files.list(storePath)) {
            return pathStream
                    .filter(path -> path.toFile().getName().endsWith("-" + checksum))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    public int parseSecondToLastNumber(String fileName) {
        // Example: "store-12-34" gives 12. A name with fewer than two dash-separated parts, or a
        // non-numeric part, throws.
        String[] parts = fileName.split("-");
        return Integer.parseInt(parts[parts.length - 2]);
    }
    /**
     * Example: "store-12-34" gives 34. A non-numeric last part throws NumberFormatException.
     */
    public int parseLastNumber(String fileName) {
        String[] parts = fileName.split("-");
        return Integer.parseInt(parts[parts.length - 1]);
    }
}
