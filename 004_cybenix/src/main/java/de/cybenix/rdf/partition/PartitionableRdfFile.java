package de.cybenix.rdf.partition;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.rdf4j.rio.RDFFormat;

/**
 * A local RDF file that can be cut into byte ranges at statement boundaries. createStreams yields
 * one stream supplier per partition.
 */
public interface PartitionableRdfFile {

    List<Supplier<InputStream>> createStreams();

    RDFFormat getFormat();

    File getFile();

    /**
     * Indicates if the file can be read in parallel.
     * We require a file to be partitioned by lines, where parallel
     * splits are possible at any line start (that is a parser can start
     * parsing at any given line and should create valid statements), such
     * that the sub files are syntactically correct.
     *
     * @return true if the file can be read in parallel, false otherwise
     */
    boolean isSplittable();
}
