/*
 * Reads RDF from a URL. The constructor first negotiates a connection supplier that is known to
 * yield a byte. It then samples the stream to classify it as plain, compressed or archive, and
 * takes the format from the URL's file part, falling back to the response content type. Archives
 * are rejected, and each supplied stream is decoded according to the detected source type. Size
 * and progress are reported as -1 and triple counting is off, so estimateTriples returns 0.
 */
package de.cybenix.rdf.parsing.input;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;

/**
 * Represents an HTTP-based RDF data source.
 */
public class UrlInput extends RdfInput {

    private final URL url;
    private final Supplier<URLConnection> connectionSupplier;
    private SourceType sourceType;

    /**
     * Creates a new RDF input from an HTTP URL.
     *
     * @param url valid HTTP URL
     */
    public UrlInput(URL url) {
        // The id is the host followed by the path, so port and query are left out.
        super(url.getHost() + url.getPath());
        this.url = url;
        // Throws RdfException if none of the tried connections can be read. This must run before
        // detectFormat, which opens its connections through this supplier.
        this.connectionSupplier = RdfInputs.negotiateConnection(this.url);
        detectFormat();
    }

    private void detectFormat() {
        try {
            // Try to figure out file type and format by sampling data bytes from the connection stream
            sourceType = RdfInputs.detectSourceType(() -> {
                try {
                    // Each check in detectSourceType calls the supplier, so classification can
                    // open up to two separate connections.
                    return connectionSupplier.get().getInputStream();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            if (sourceType.equals(SourceType.ARCHIVE)) {
                throw new IllegalArgumentException("Archives not supported in case of URL data sources.");
            }
            // For a compressed source, "/data/dump.nt.gz" becomes "/data/dump.nt" and maps to
            // N-Triples. getFile includes any query string.
            String apparentFileName = sourceType == SourceType.COMPRESSED_FILE ? RdfInputs.stripExtension(url.getFile()) : url.getFile();
            Optional<RDFFormat> formatOptional = Rio.getParserFormatForFileName(apparentFileName);

            // If format is not present attempt to negotiate available format
            if (formatOptional.isPresent()) {
                this.format = formatOptional.get();
            } else {
                // A fresh connection is taken from the supplier and cast to HttpURLConnection.
                HttpURLConnection connection = (HttpURLConnection) this.connectionSupplier.get();

                try {
                    connection.setRequestMethod("GET");
                    connection.connect();
                    // The content type is matched only against SUPPORTED_FORMATS, and Turtle is
                    // used when nothing matches.
                    String contentType = connection.getContentType();
                    // negotiates rdf format
                    this.format = RDFFormat.matchMIMEType(contentType, RdfInputs.SUPPORTED_FORMATS).orElse(RDFFormat.TURTLE);
                } finally {
                    connection.disconnect();
                }
            }

        } catch (IOException e) {
            // I/O failures during detection default to Turtle, while the archive rejection above
            // still propagates out of the constructor.
            this.format = RDFFormat.TURTLE;
        }
    }

    @Override
    public long getEstimatedSize() {
        // A value of -1 marks the size as unknown.
        return -1;
    }

    @Override
    public double getProgressRatio() {
        return -1;
    }

    @Override
    public Supplier<InputStream> getStreamSupplier() {
        return () -> {
            try {
                return RdfInputs.openDecoded(sourceType, connectionSupplier.get().getInputStream());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        };
    }

    @Override
    public boolean supportsTripleCounting() {
        return false;
    }

    @Override
    public boolean isPlainFile() {
        return false;
    }

    @Override
    public <T> T accept(RdfInputVisitor<T> visitor) {
        return visitor.visitUrl(this);
    }

    /**
     * Gets the underlying URL.
     *
     * @return the HTTP URL
     */
    public URL getUrl() {
        return url;
    }

}
