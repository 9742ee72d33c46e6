package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.rdf.exceptions.RdfException;
import de.cybenix.rdf.parsing.input.RdfInput;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.rdf4j.rio.UnsupportedRDFormatException;

/**
 * Utility functions for handling SemSpect
 */
public class Util {

    /**
     * @param dataSource a path to an RDF source file, a directory of RDF source files, or a URL to an RDF dump file
     * @return The RDF data sources found there
     */
    public static List<RdfInput> getRDFDataSources(String dataSource) {
        // Strings are tried as URLs first. file: URLs become paths, and other protocols are read
        // as URL input.
        try {
            final URL url = new URL(dataSource);
            if (url.getProtocol().equals("file")) {
                return RdfInput.fromPath(Paths.get(url.toURI()));
            } else {
                return RdfInput.fromUrl(url);
            }
        } catch (MalformedURLException | URISyntaxException e) {
            // Source is no URL, thus it has to be a path
            try {
                return RdfInput.fromPath(Paths.get(dataSource));
            } catch (UnsupportedRDFormatException e2) {
                // An unsupported format is reported separately from an unusable path.
                throw new RdfException("Unsupported RDF format: " + dataSource, e2);
            } catch (Exception e1) {
                throw new RdfException("Provided data source is neither a path nor a usable URL (URLs must start with protocol): " + dataSource, e1);
            }
        } catch (RuntimeException r) {
            // Runtime failures on the URL route are rethrown with their message only.
            throw new RdfException("Provided URL cannot be used as data source. Reason: " + r.getMessage());
        }
    }
}
