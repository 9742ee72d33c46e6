/*
 * Picks a partitionable wrapper from the RDF format that Rio derives from the file name; only
 * Turtle and N-Triples are handled. isSupported also rejects names that RDFInputs classifies as
 * compressed or archive files.
 */
package de.cybenix.rdf.partition;

import java.io.File;
import java.util.Set;

import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;

import de.cybenix.input.source.RDFInputs;

public class RdfFiles {

    private static final Set<RDFFormat> supportedFormats = Set.of(
            RDFFormat.TURTLE,
            RDFFormat.NTRIPLES
    );

    public static PartitionableRdfFile create(File file, int partitions) {

        // orElseThrow throws NoSuchElementException when Rio knows no format for the name.
        RDFFormat format = Rio.getParserFormatForFileName(file.toString()).orElseThrow();
        if (format.equals(RDFFormat.TURTLE)) {
            return new TurtleFile(file, partitions);
        } else if (format.equals(RDFFormat.NTRIPLES)) {
            return new NTriplesFile(file, partitions);
        } else {
            throw new IllegalArgumentException("Unsupported format: " + format);
        }
    }

    public static boolean isSupported(File file) {

        return !RDFInputs.isCompressedFile(file) && !RDFInputs.isArchiveFile(file)
                && Rio.getParserFormatForFileName(file.toString())
                .filter(supportedFormats::contains)
                .isPresent();
    }
}
