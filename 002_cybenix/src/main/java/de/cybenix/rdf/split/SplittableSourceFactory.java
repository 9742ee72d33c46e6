/*
 * Picks a splittable source from a file's name. RDF4J maps the name to a format, and Turtle and
 * N-Triples each get their own source class. isSupported lets callers check a file before calling
 * create.
 */
package de.cybenix.rdf.split;

import java.io.File;
import java.util.Optional;
import java.util.Set;

import de.cybenix.rdf.parsing.input.RdfInputs;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;

public class SplittableSourceFactory {

    private final static Set<RDFFormat> supportedFormats = Set.of(RDFFormat.TURTLE, RDFFormat.NTRIPLES);

    public static SplittableSource create(File file, int splits) {
        // orElseThrow raises NoSuchElementException when no parser format matches the name, so the
        // IllegalArgumentException below is reached only for formats RDF4J knows but this factory
        // does not handle.
        RDFFormat format = Rio.getParserFormatForFileName(file.toString()).orElseThrow();
        if (format.equals(RDFFormat.TURTLE)) {
            return new TurtleSource(file, splits);
        } else if (format.equals(RDFFormat.NTRIPLES)) {
            return new NTriplesSource(file, splits);
        } else {
            throw new IllegalArgumentException("Unsupported format: " + format);
        }
    }

    public static boolean isSupported(File f) {
        // Compressed and archive files are rejected before any format detection, whatever their
        // extension.
        if (RdfInputs.isCompressedFile(f) || RdfInputs.isArchiveFile(f)) {
            return false;
        } else {
            Optional<RDFFormat> format = Rio.getParserFormatForFileName(f.toString());
            if (format.isEmpty()) {
                return false;
            }
            return supportedFormats.contains(format.orElse(null));
        }
    }

}
