package de.cybenix.rdf.split;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.rdf4j.rio.RDFFormat;

/**
 * This interface represents a splittable source of RDF input data.
 *
 */
public interface SplittableSource {

    /**
     * Returns one supplier per split. Each call of a supplier opens a new stream positioned at
     * that split.
     */
    public List<Supplier<InputStream>> openSplits();

    public RDFFormat getFormat();

    public File getFile();

    /**
     * Indicates whether this source is splittable. Some sources must be read as a whole, so they are not splittable.
     *
     * @return whether this source can be split
     */
    public boolean isSplittable();

}
