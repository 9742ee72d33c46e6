package de.cybenix.rdf.parsing.input;

import de.cybenix.rdf.util.TripleComponents;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.UnsupportedRDFormatException;

/**
 * Represents an abstract streamable source of RDF data.
 */
public abstract class RdfInput {

    protected final String id;
    /**
     * Set by subclasses during construction, through initFormat or by URL negotiation.
     */
    protected RDFFormat format;

    /**
     * Initializes a new input corresponding to some streamable RDF input source.
     *
     * @param id logical ID
     */
    public RdfInput(String id) {
        this.id = id;
    }

    /**
     * Gets the RDF serialization format of this input.
     *
     * @return the RDF format
     */
    public RDFFormat getFormat() {
        return format;
    }

    /**
     * Gets an approximate estimation of the size of streamable content.
     *
     * @return estimate
     */
    public abstract long getEstimatedSize();

    /**
     * Gets a representation of the progress of this data source in the parsing process as value in the range [0,1].
     * @return progress
     */
    public abstract double getProgressRatio();

    @Override
    public String toString() {
        return "RDFInput{" +
                "id='" + id + '\'' +
                ", rdfFormat=" + getFormat() +
                '}';
    }

    /**
     * Each call must supply a new stream that starts at the beginning of the content.
     */
    public abstract Supplier<InputStream> getStreamSupplier();

    public abstract boolean supportsTripleCounting();

    public abstract boolean isPlainFile();

    /**
     * Estimates how many triples this input will yield.
     *
     * @return number of triples estimate
     */
    public long estimateTriples() {
        // Inputs without counting support contribute 0, so they add nothing to a summed estimate.
        if (supportsTripleCounting()) {
            // The stream is opened only for sampling and closed afterwards.
            try (InputStream inputStream = getStreamSupplier().get()) {
                // errs on the safe side by multiplying the result by 1.3
                return (long) (TripleComponents.estimateTripleCount(inputStream, getEstimatedSize(), getProgressRatio()) * 1.3);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            return 0;
        }
    }

    /**
     * Initializes RDF serialization format by looking at a file name.
     *
     * @param fileName logical name of the RDF content
     */
    protected void initFormat(String fileName) {
        // Support means Rio has a parser registered for the extension, not membership in
        // SUPPORTED_FORMATS. An unsupported name throws, and a directory walk relies on that to
        // skip the file.
        if (RdfInputs.isSupportedFileName(fileName)) {
            this.format = RdfInputs.formatForFileName(fileName).orElse(RDFFormat.TURTLE);
        } else {
            throw new UnsupportedRDFormatException(fileName);
        }
    }

    public static List<RdfInput> fromPath(Path path) {
        return RdfInputs.toInputs(path);
    }

    public static List<RdfInput> fromFile(File file) {
        return RdfInputs.toInputs(file);
    }

    public static List<RdfInput> fromUrl(URL url) {
        return RdfInputs.toInputs(url);
    }

    /**
     * Returns the id of this object.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Invokes the matching visitor method for this instance.
     *
     * @param visitor the visitor
     * @param <T> the return type of the visitor
     * @return the result
     */
    public abstract <T> T accept(RdfInputVisitor<T> visitor);
}
